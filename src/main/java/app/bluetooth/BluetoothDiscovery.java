/*
 * Scans for nearby unpaired Bluetooth devices and pairs with the one the user picks from the list.
 * Loading arguments registers the discovery receiver and starts a scan. Found devices collect in a
 * set until the finish broadcast, which unregisters that receiver and turns the set into the
 * devices array and the list items. Picking an item registers the bond receiver and starts
 * bonding. The bonding flag, shared by selectItem, onBondStateChanged and finishActivity, allows
 * one attempt at a time and tells finishActivity whether the bond receiver still needs removing.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.LinkedHashSet;
import java.util.Set;

import app.core.ListScreen;

import sk.rentario.corvus.R;

public class BluetoothDiscovery extends ListScreen
{
	public BluetoothAdapter adapter;

	//bluetooth
	public boolean discovering = false, bonding = false;
	/**
	 * Insertion order fixes the list order, and repeat reports of the same device collapse into
	 * one entry.
	 */
	public Set<BluetoothDevice> foundDevices = new LinkedHashSet<BluetoothDevice>();
	/**
	 * Snapshot of foundDevices built when discovery ends; list items index into it, so it stays
	 * null until then.
	 */
	public BluetoothDevice[] devices = null;

	public BroadcastReceiver discoveryReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onDiscoveryEvent(intent);
		}
	};

	public BroadcastReceiver bondReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onBondStateChanged(intent);
		}
	};


	@Override
	public boolean canHandleIntent(Intent intent)
	{
		if(activity == null)return false;

		intent.putExtra("strings", new int[]{R.array.nostrings});
		intent.putExtra("title", translate("title_bluetoothdiscovery"));

		return super.canHandleIntent(intent);
	}


	@Override
	public void selectItem(int itemid)
	{
		// Only one bond attempt runs at a time. The flag clears when a BOND_BONDED or BOND_NONE
		// broadcast arrives.
		if(bonding)return;
		// The bond target is the device at itemIndex; nothing happens before the device list
		// exists.
		if(devices == null || items == null || items.length == 0)return;

		// The receiver is registered before createBond so no state broadcast is missed; if
		// createBond reports failure it is removed again at once.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		registerReceiverHost(bondReceiver, filter);

		bonding = devices[itemIndex].createBond();
		if(!bonding)
		{
			unregisterReceiverHost(bondReceiver);
			showNotice(1, "", "chyba");
		}
	}


	@Override
	public boolean isDisabled(int itemid)
	{
		if(devices == null || items == null || items.length == 0)return true;

		// Devices in the list were unpaired when found, so this disables only those paired since
		// the list was built.
		return devices[itemIndex].getBondState() == BluetoothDevice.BOND_BONDED;
	}


	@Override
	public void onArgumentsLoaded(Bundle arguments)
	{
		BluetoothManagerScreen.ensureAdapter();
		adapter = BluetoothManagerScreen.adapter;

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		registerReceiverHost(discoveryReceiver, filter);

		// A placeholder item with id 0 shows while the scan runs; items use the form id`label.
		items = new String[]{"0`" + translate("msg_wait")};
		updateItem(0, false);

		// Cancelling first stops any scan already running, so startDiscovery begins a fresh one.
		adapter.cancelDiscovery();
		adapter.startDiscovery();
	}


	public void showFoundDevices()
	{
		// With no unpaired device, the screen closes through the base finishActivity, skipping
		// this class's override; the caller has already unregistered the discovery receiver.
		if(foundDevices.size() == 0)
		{
			items = new String[]{};
			itemIndex = 0;
			showNotice(4, "", translate("msg_nobtdevicesfound"));
			super.finishActivity();
			return;
		}

		devices = new BluetoothDevice[foundDevices.size()];
		// Each label is prefixed with its array position, e.g. the third device becomes 2`name.
		foundDevices.toArray(devices);

		items = new String[devices.length];
		for(int i=0;i<devices.length;i++)
			items[i] = i + "`" + devices[i].getName();

		itemIndex = 0;
		updateItem(0, false);
	}


	public void onBondStateChanged(Intent intent)
	{
		// The pairing-request action shares this receiver but is ignored here.
		if(!BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) return;
		// The default of -1 marks a missing extra and matches no bond state, so it falls through
		// both branches.
		int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
		if(BluetoothDevice.BOND_BONDED == state)
		{
			unregisterReceiverHost(bondReceiver);
			showNotice(4, "", translate("msg_deviceadded"));
			bonding = false;
		}
		else if(BluetoothDevice.BOND_NONE == state && bonding)
		{
			// BOND_NONE counts as failure only while this screen's attempt is running; otherwise
			// it is ignored.
			unregisterReceiverHost(bondReceiver);
			showNotice(1, "", "chyba");
			bonding = false;
		}
	}


	public void onDiscoveryEvent(Intent intent)
	{
		String action = intent.getAction();
		if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
		{
			// A finish broadcast without a preceding started broadcast is ignored, so the list is
			// built at most once per scan that actually started.
			if(!discovering) return;
			discovering = false;

			unregisterReceiverHost(discoveryReceiver);
			showFoundDevices();
		}
		else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))
		{
			discovering = true;
		}
		else if(BluetoothDevice.ACTION_FOUND.equals(action))
		{
			BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Only unpaired devices are collected, since paired ones are listed by the manager
			// screen.
			if(device == null || device.getBondState() != BluetoothDevice.BOND_NONE) return;
			foundDevices.add(device);
		}
	}


	@Override
	public void finishActivity()
	{
		if(adapter != null)adapter.cancelDiscovery();

		// The discovery receiver may already be gone after the finish broadcast; the catch absorbs
		// the failure of removing it twice.
		try{
			unregisterReceiverHost(discoveryReceiver);
		}catch(Exception e){}

		// The bond receiver is registered only while bonding is true, so the flag decides whether
		// to remove it.
		if(bonding)
		{
			unregisterReceiverHost(bondReceiver);
			bonding = false;
		}

		super.finishActivity();
	}


}
