/*
 * Lets the user scan for nearby Bluetooth devices that are not yet paired and start pairing with
 * the chosen one. readExtras registers a receiver for discovery events and starts a scan. Events
 * delivered to handleBluetoothEvent collect unbonded devices, and when the scan finishes the found
 * devices fill the list. Choosing an item registers a second receiver and calls createBond, and
 * onBondStateChanged reports the outcome. The bonding flag records whether the bond receiver is
 * registered, so closeScreen and the bond handlers unregister it only once.
 */
package sk.rentario.corvus.bluetoothmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.LinkedHashSet;
import java.util.Set;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;

/**
 * Aktivita - rozhranie na inštaláciu nového bluetooth zariadenia
 */
public class BluetoothDiscoveryActivity extends ListActivity {

	/**
	 * Android BluetoothAdapter
	 */
	protected BluetoothAdapter adapter;

	/**
	 * Príznak, že prebieha vyhľadávanie zariadení
	 */
	protected boolean discovering = false;

	/**
	 * Príznak, že nastavuje nové zariadenie
	 */
	protected boolean bonding = false;

	/**
	 * Kolekcia nájdených zariadení
	 */
	protected Set foundDevices = new LinkedHashSet();

	/**
	 * Pole nájdených zariadení
	 */
	protected BluetoothDevice[] devices = null;

	/**
	 * BroadcastReceiver pre vyhľadávanie zariadení
	 */
	protected BroadcastReceiver discoveryReceiver = new DiscoveryReceiver(this);

	/**
	 * Bond BroadcastReceiver
	 */
	protected BroadcastReceiver bondReceiver = new BondReceiver(this);

	@Override
	protected void closeScreen() {
		// adapter is set only in readExtras, so the check covers a screen closed before that
		// point.
		if (adapter != null)
			adapter.cancelDiscovery();
		// The discovery receiver is already unregistered once discovery has finished, and
		// unregistering it again throws, so that exception is swallowed.
		try {
			unregisterReceiver(discoveryReceiver);
		} catch (Exception e) {
		}
		if (bonding) {
			unregisterReceiver(bondReceiver);
			bonding = false;
		}
		super.closeScreen();
	}

	@Override
	protected boolean isItemDisabled(int index) {
		// Items are disabled while the list is empty or still shows the wait message (devices is
		// null), and for devices that are already bonded.
		return items == null
				|| items.length == 0
				|| devices == null
				|| devices[index].getBondState() == BluetoothDevice.BOND_BONDED;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		intent.putExtra("strings", new int[] { R.array.nostrings });
		intent.putExtra("title", getStringResource("title_bluetoothdiscovery"));
		setIntent(intent);
		super.onCreate(savedInstanceState);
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
		BluetoothManagerActivity.initBluetooth();
		adapter = BluetoothManagerActivity.bluetoothAdapter;
		IntentFilter broadcastFilter = new IntentFilter(
				BluetoothDevice.ACTION_FOUND);
		broadcastFilter
				.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		broadcastFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		registerReceiver(discoveryReceiver, broadcastFilter);
		// Placeholder item in the "index`label" form, shown while the scan runs.
		items = new String[] { "0`" + getStringResource("msg_wait") };
		updateView(0);
		// Cancelling first means a scan already in progress is restarted.
		adapter.cancelDiscovery();
		adapter.startDiscovery();
	}

	/**
	 * Spustí párovanie s vybraným zariadením
	 */
	@Override
	protected void returnResult(int resultCode) {
		// Requires a real device list and no pairing already under way.
		if (!bonding && devices != null && items != null && items.length != 0) {
			IntentFilter broadcastFilter = new IntentFilter(
					BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			broadcastFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
			// The receiver is registered before createBond so that no state change is missed.
			registerReceiver(bondReceiver, broadcastFilter);
			// createBond returns false when pairing cannot start, and the receiver is then removed
			// at once.
			bonding = devices[position].createBond();
			if (!bonding) {
				unregisterReceiver(bondReceiver);
				showStaticMessage(1, "",
						"chyba");
			}
		}
	}

	/**
	 * Táto funkcia zisťuje stav vyhľadávania zariadení
	 * 
	 * @param intent
	 *            - Intent s akciou
	 * 
	 */
	protected void handleBluetoothEvent(Intent intent) {
		String action = intent.getAction();
		if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			// The discovering flag ensures the receiver is unregistered once, and a finish with no
			// prior start is ignored.
			if (discovering) {
				discovering = false;
				unregisterReceiver(discoveryReceiver);
				showFoundDevices();
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
			discovering = true;
		} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Only devices with no bond are kept, and the set drops repeated reports of the same
			// device.
			if (device != null
					&& device.getBondState() == BluetoothDevice.BOND_NONE)
				foundDevices.add(device);
		}
	}

	/**
	 * Táto funkcia zisťuje stav prihlasovacieho procesu
	 * 
	 * @param intent
	 *            - Intent s akciou
	 * 
	 */
	protected void onBondStateChanged(Intent intent) {
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			// The -1 default, used when the extra is missing, matches neither branch, and
			// intermediate states such as BOND_BONDING are also ignored.
			int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
			if (BluetoothDevice.BOND_BONDED == bondState) {
				unregisterReceiver(bondReceiver);
				showStaticMessage(4,
						"", getStringResource("msg_deviceadded"));
				bonding = false;
			} else if (BluetoothDevice.BOND_NONE == bondState && bonding) {
				unregisterReceiver(bondReceiver);
				showStaticMessage(1, "", "chyba");
				bonding = false;
			}
		}
	}

	/**
	 * Zobrazí zoznam nájdených zariadení, alebo oznámi, že sa žiadne nenašlo
	 */
	protected void showFoundDevices() {
		if (foundDevices.size() != 0) {
			// The array keeps discovery order, so item i matches devices[i], which isItemDisabled
			// and returnResult read through position.
			devices = new BluetoothDevice[foundDevices.size()];
			foundDevices.toArray(devices);
			items = new String[devices.length];
			for (int i = 0; i < devices.length; i++)
				items[i] = i + "`" + devices[i].getName();
			position = 0;
			updateView(0);
		} else {
			items = new String[0];
			position = 0;
			showStaticMessage(4, "",
					getStringResource("msg_nobtdevicesfound"));
			// When nothing was found, the screen closes after the message.
			finish();
		}
	}

}
