package sk.rentario.corvus.bluetoothmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Set;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;

/**
 * Aktivita - rozhranie na pripájanie bluetooth zariadení
 */
public class BluetoothManagerActivity extends ListActivity {

	/**
	 * Android BluetoothManager
	 */
	public static BluetoothManager bluetoothManager = null;

	/**
	 * Android BluetoothAdapter
	 */
	public static BluetoothAdapter bluetoothAdapter = null;

	/**
	 * Táto funkcia je predpísaná pre inicializáciu aktivity
	 * 
	 * @param savedInstanceState
	 *            - uložená inštancia okna
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title and string resources are placed on the intent before super.onCreate so they
		// are present when the base screen starts.
		blocked = true;
		Intent intent = getIntent();
		intent.putExtra("strings", new int[] { R.array.nostrings });
		intent.putExtra("title",
				getStringResource("title_bluetoothmanager"));
		setIntent(intent);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDefaultHelp() {
		Intent intent = new Intent(this, ListActivity.class);
		intent.putExtra("strings", new int[] { R.array.bluetoothmanagercontextstr });
		intent.putExtra("title", getStringResource("title_menu"));
		startActivityForResult(intent, 103);
	}

	/**
	 * Táto funkcia je predpísaná pre načítaanie referenčných vlastností
	 * aktivity
	 * 
	 * @param extras
	 *            - vstupné parametre aktivity
	 */
	@Override
	protected void readExtras(Bundle extras) {
		// The screen closes when the device has no Bluetooth service or adapter.
		if (!initBluetooth())
			this.finish();
		else {
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter
					.getBondedDevices();
			// With no paired devices, items keep their previous value and the view is not
			// refreshed.
			if (pairedDevices.size() != 0) {
				items = new String[pairedDevices.size()];
				int i = 0;
				AppContext.instance.feedback.vibrate(1500.0, 300);
				for (BluetoothDevice device : pairedDevices) {
					// Rows use the form "index`name" in the iteration order of the bonded set.
					items[i] = i + "`" + device.getName();
					i++;
				}
				updateView(0);
			}
		}
	}

	/**
	 * Táto funkcia je predpísaná pre spracovanie príkazov akcií zastupovaných
	 * akčnými tlačítkami alebo Action Item
	 * 
	 * @param index
	 *            - číselné poradové číslo (index) príkazu v aktívnom menu
	 */
	@Override
	protected void handleCommand(int index) {
		switch (index) {
		case 0:
			// Command 0 opens the scan for new devices.
			startActivity(new Intent(this, BluetoothDiscoveryActivity.class));
			break;
		}
	}

	/**
	 * Funkcia na získanie BluetoothManager a BluetoothAdapter a kontrolu, či
	 * Bluetooth je podporované
	 */
	public static boolean initBluetooth() {
		// The adapter is cached in static fields shared with the discovery screen, so the system
		// service is queried only until an adapter has been obtained. The method returns false
		// when either the manager or the adapter is missing.
		boolean result = bluetoothAdapter != null;
		if (!result) {
			bluetoothManager = (BluetoothManager) AppContext.instance.context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager != null)
				bluetoothAdapter = bluetoothManager.getAdapter();
			result = bluetoothManager != null && bluetoothAdapter != null;
		}
		return result;
	}

}
