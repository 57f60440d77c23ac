/*
 * Drives one node through a fixed GATT sequence. Once connected it discovers services and writes a
 * fixed payload to a vendor characteristic. When that write succeeds it becomes ready (state 4),
 * then reads the pairing status if unsaved or enables notifications if saved. Pairing status
 * reaches the list screen as a broadcast, notifications become injected key events, and any drop
 * not requested through disconnect reconnects at once.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

import app.core2.AppContext;
import app.core2.AppUtils;

public class NodeConnection extends BaseConnection {
	/**
	 * True for nodes saved in the database. Freshly found nodes start false until the list screen
	 * saves them.
	 */
	public boolean pairing = false;
	public int batteryLevel = -1;
	public long lastBatteryTime = 0;
    public static final byte payload[] = new byte[]{-95, -94, -93, -92};
	
	public NodeConnection(Context context, BluetoothDevice device, boolean setPairing) {
		super(context, device);	
		pairing = setPairing;
		connect(true);
	}
	
	public boolean readPairingStatus() {
		BluetoothGattCharacteristic readCharacteristic = findCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb", "0000fff5-0000-1000-8000-00805f9b34fb");
		if(readCharacteristic == null || !gatt.readCharacteristic(readCharacteristic)) return false;
		return true;
	}
	
	public int getBatteryLevel() {
		//if cache > 10min
		if(batteryLevel == -1 || System.currentTimeMillis() - lastBatteryTime > 10*60*1000) {
			lastBatteryTime = System.currentTimeMillis();
			readBatteryLevel();
		}
		
		return batteryLevel;
	}
	
	public boolean isPairing() {
		return pairing;
	}
	
	public boolean enableNotifications() {
		BluetoothGattCharacteristic readCharacteristic = findCharacteristic("0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb");
		if(readCharacteristic == null || !gatt.setCharacteristicNotification(readCharacteristic, true)) return false;
		// 0x2902 is the standard client characteristic configuration descriptor. Writing the
		// enable value to it makes the peripheral actually send notifications.
		BluetoothGattDescriptor descriptor = readCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
		if(descriptor == null) return false;
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		return gatt.writeDescriptor(descriptor);	
	}
	
	public boolean readBatteryLevel() {
		BluetoothGattCharacteristic readCharacteristic = findCharacteristic("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb");
		if(readCharacteristic == null || !gatt.readCharacteristic(readCharacteristic)) return false;
		return true;
	}
	
	public void broadcastPairing(String macAddress, boolean isPairing) {
		Intent i = new Intent("sk.rentario.corvus.beenodepairing");
		i.setPackage(context.getPackageName());
		i.putExtra("macaddress", macAddress);
		i.putExtra("ispairing", isPairing);
		context.sendBroadcast(i);			
	}
	
	public boolean sendPairingCommand() {
		BluetoothGattCharacteristic readCharacteristic = findCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb", "0000fff4-0000-1000-8000-00805f9b34fb");
		if(readCharacteristic == null || !readCharacteristic.setValue(payload) || !gatt.writeCharacteristic(readCharacteristic)) return false;
		return true;		
	}
	
	public void setPairing(boolean set) {
		pairing = set;
	}
	
	public boolean toggleAlarm() {
		// Only a ready (4) or ringing (6) node can toggle. It writes 2 when ready and 0 when
		// ringing, and flips state only when the write is started, so state 4 writes 2 and becomes
		// 6.
		if(state != 4 && state != 6) return false;
		BluetoothGattCharacteristic readCharacteristic = findCharacteristic("00001802-0000-1000-8000-00805f9b34fb", "00002a06-0000-1000-8000-00805f9b34fb");
		boolean result = readCharacteristic != null && readCharacteristic.setValue(new byte[]{(byte)(state == 4 ? 2 : 0)}) && gatt.writeCharacteristic(readCharacteristic);
		if(result) state = (state == 4 ? 6 : 4);
		return result;
	}
		
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		if("0000ffe1-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
			final int first = characteristic.getIntValue(android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			// a button press on the node is passed on as key 21
			AppUtils.injectKey(21, false);
			// A first byte of 2 gives three injected keys in total, and any other value gives one.
			if(first == 2) {
				AppUtils.injectKey(21, false);
				AppUtils.injectKey(21, false);
			}
		}
		super.onCharacteristicChanged(gatt, characteristic);
	}
	
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if(status != BluetoothGatt.GATT_SUCCESS) return;
		
		if(characteristic != null && "00002a19-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
			batteryLevel = characteristic.getIntValue(android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT8, 0);		
		}else if(characteristic != null && "0000fff5-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString()) && !pairing) {
			// A first byte of 1 means pairing. Any other value is broadcast as not pairing, which
			// makes the list screen drop the node.
			boolean ispairing = characteristic.getIntValue(android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT8, 0) == 1;
			broadcastPairing(gatt.getDevice().getAddress(), ispairing);
			if(ispairing) enableNotifications();
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if(status != BluetoothGatt.GATT_SUCCESS) return;
		
		if(characteristic != null && "0000fff4-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
			state = 4;
			if(!pairing) readPairingStatus();
			else enableNotifications();
		}else if(characteristic != null && "0000ffe1-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
			AppUtils.logDebug("NodeConnection", "notifikacie zapnute");
		}
	}
	
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if(newState == BluetoothGatt.STATE_CONNECTED) {
			if(!gatt.discoverServices()) {
				disconnect();
				// An unsaved node reports failure, so the list screen removes it.
				if(!pairing) broadcastPairing(device.getAddress(), false);
			} else state = 2;
		}else if(newState == BluetoothGatt.STATE_DISCONNECTED) {
			// State 5 marks a requested disconnect, so the client is closed and state is reset.
			// Any other drop triggers a reconnect.
			if(state == 5) {
				state = 0;
				if(gatt != null) gatt.close();
			} else connect(true);
		}
	}
	
	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if(status != BluetoothGatt.GATT_SUCCESS) {
			disconnect();
			if(!pairing) broadcastPairing(device.getAddress(), false);
		} else sendPairingCommand();
	}
    
}
