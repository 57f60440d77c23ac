/*
 * Lists the paired Bluetooth devices and opens the discovery screen from its menu. ensureAdapter
 * caches the manager and adapter in static fields that BluetoothDiscovery also reads, so whichever
 * screen calls it first does the lookup.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Set;

import app.core.ListScreen;
import app.core2.AppContext;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class BluetoothManagerScreen extends ListScreen
{

	public static BluetoothManager manager;
	public static BluetoothAdapter adapter;


	/**
	 * Returns true when a cached or newly looked-up adapter exists; on failure adapter stays null,
	 * so the next call looks it up again.
	 */
	public static boolean ensureAdapter()
	{
		if(adapter != null)return true;

		manager = (BluetoothManager)AppContext.instance.context.getSystemService(Context.BLUETOOTH_SERVICE);
		if(manager != null) adapter = manager.getAdapter();

		return manager != null && adapter != null;
	}


	@Override
	public boolean canHandleIntent(Intent intent)
	{
		if(activity == null)return false;
		hasCodes = true;

		intent.putExtra("strings", new int[]{R.array.nostrings});
		intent.putExtra("title", translate("title_bluetoothmanager"));

		return super.canHandleIntent(intent);
	}


	@Override
	public boolean handleMenuAction(int action)
	{
		switch(action){
			// Action 0 opens BluetoothDiscovery in the generic activity, passing the screen class
			// name in the uiclassname extra.
			case 0:
				Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("uiclassname", BluetoothDiscovery.class.getCanonicalName());
				startActivityHost(intent);
				return true;
		}

		return super.handleMenuAction(action);
	}


	@Override
	public void onKeyActionS1(){
		// Opens a plain ListScreen showing the context menu strings, started for a result under
		// request code 103.
		Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("strings", new int[]{R.array.bluetoothmanagercontextstr});
		intent.putExtra("title", translate("title_menu"));
		intent.putExtra("uiclassname", ListScreen.class.getCanonicalName());
		startActivityForResultHost(intent, 103);
	}


	@Override
	public void onArgumentsLoaded(Bundle arguments)
	{
		// Without an adapter the screen closes at once.
		if(!ensureAdapter())
		{
			finishActivity();
			return;
		}

		//bonded devices
		Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
		// With no paired devices the items stay as they were.
		if(bondedDevices.size() == 0) return;

		items = new String[bondedDevices.size()];

		AppContext.instance.tones.queueSilence(1500.0, 300);

		int i = 0;
		for(BluetoothDevice device : bondedDevices)
		{
			// Each label is prefixed with its position in iteration order, giving ids 0 to n-1.
			items[i] = i + "`" + device.getName();
			i += 1;
		}
		updateItem(0, false);
	}


}
