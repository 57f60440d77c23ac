/*
 * Wraps one Bluetooth LE device and its GATT client, and acts as its own GATT callback, so
 * subclasses override the callback methods. The int state is changed by connect, disconnect and
 * subclasses.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.UUID;

public class BaseConnection extends BluetoothGattCallback {
	public Context context = null;
	public BluetoothGatt gatt = null;
	public BluetoothDevice device = null;
	public int state = 0;
	//0 unknown 1 trying connect 2 connected 4 fully ready 5 disconnecting 6 ringing
		
	public BaseConnection(Context mContext, BluetoothDevice mDevice) {
		context = mContext;
		device = mDevice;	
	}
	
	/**
	 * An existing GATT client is reconnected, and state becomes 1 only if that call succeeds.
	 * Otherwise a new client is opened with this object receiving its callbacks.
	 */
	public void connect(boolean autoConnect) {
		if(gatt != null) {
			if(gatt.connect()) state = 1;
		}else {
			gatt = device.connectGatt(context, !autoConnect, this);
			state = 1;
		}
	}
	
	public void disconnect() {
		if(gatt == null) return;
		state = 5;
		gatt.disconnect();
	}
	
	/**
	 * Returns null when the service is absent. It needs gatt to be non-null.
	 */
	public BluetoothGattCharacteristic findCharacteristic(String serviceUuid, String characteristicUuid) {
		BluetoothGattService srv = gatt.getService(UUID.fromString(serviceUuid));
		return srv == null ? null : srv.getCharacteristic(UUID.fromString(characteristicUuid));
	}
	
	public BluetoothDevice getDevice() {
		return device;
	}
	
	public int getState() {
		return state;
	}
}
