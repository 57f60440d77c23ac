package app.ble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import app.core2.AppContext;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.UIUniversalActivity;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPolicyTest {
	@After
	public void freshProcess() {
		BluetoothPolicy.connectedNodes.clear();
		if (BluetoothPolicy.database != null) BluetoothPolicy.database.close();
		BluetoothPolicy.database = null;
	}

	@Test
	public void theSavedTagsAreReconnectedWhenBluetoothComesOnAndDroppedWhenItGoesOff() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		Program.start();
		File folder = new File(AppContext.instance.dataDir + "/thingslocator");
		folder.mkdirs();
		SQLiteDatabase saved = SQLiteDatabase.openOrCreateDatabase(new File(folder, ".metadata"), null);
		saved.execSQL("CREATE TABLE nodes(mac VARCHAR,description VARCHAR);");
		saved.execSQL("INSERT INTO nodes VALUES('D0:39:72:AA:BB:CC','Keys');");
		saved.close();

		shadowOf(adapter).setEnabled(true);
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		ShadowLooper.idleMainLooper();
		NodeConnection keys = BluetoothPolicy.connectedNodes.get("D0:39:72:AA:BB:CC");
		assertNotNull(keys.gatt);  // connectGatt was called
		assertEquals(1, keys.getState());
		assertTrue(keys.isPairing());

		shadowOf(adapter).setEnabled(false);
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		ShadowLooper.idleMainLooper();
		assertTrue(BluetoothPolicy.connectedNodes.isEmpty());
		assertEquals(5, keys.getState());  // disconnecting
	}

	/** A tag's GATT service with the given characteristics (readable, writable, notifying, each with its 2902 descriptor). */
	static BluetoothGattService service(String uuid, String... characteristics) {
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid + "-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (String id : characteristics) {
			BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(id + "-0000-1000-8000-00805f9b34fb"), 2 | 8 | 16, 0);  // read, write, notify
			c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
			service.addCharacteristic(c);
		}
		return service;
	}

	/** The Bluetooth stack answers a GATT call later on, as Android does (the shadow answers inside the call). */
	static BluetoothGattCallback later(BluetoothGattCallback node) {
		Handler main = new Handler(Looper.getMainLooper());
		return new BluetoothGattCallback() {
			@Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { main.post(() -> node.onConnectionStateChange(g, status, state)); }
			@Override public void onServicesDiscovered(BluetoothGatt g, int status) { main.post(() -> node.onServicesDiscovered(g, status)); }
			@Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { main.post(() -> node.onCharacteristicWrite(g, c, status)); }
			@Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { main.post(() -> node.onCharacteristicRead(g, c, status)); }
		};
	}

	@Test
	public void aTagFoundByTheScanIsPairedNamedSavedAndRung() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice tag = adapter.getRemoteDevice("D0:39:72:AA:BB:CC");
		shadowOf(tag).setName("BeeNode");
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(tag, null, -60, 0));  // the tag is in range
		Program.start();
		Intent open = new Intent(app, UIUniversalActivity.class).putExtra("uiclassname", "app.ble.BluetoothPolicy");
		Activity host = Robolectric.buildActivity(UIUniversalActivity.class, open).setup().get();
		ShadowLooper.idleMainLooper();

		Program.key(host, KeyEvent.KEYCODE_SOFT_LEFT);  // the menu
		Program.answerLast(host, Activity.RESULT_OK, new Intent().putExtra("position", 0));  // Pair a new tag: the scan finds it
		NodeConnection node = BluetoothPolicy.connectedNodes.get("D0:39:72:AA:BB:CC");
		ShadowBluetoothGatt gatt = shadowOf(node.gatt);
		gatt.setGattCallback(later(node));
		BluetoothGattService pairing = service("0000fff0", "0000fff4", "0000fff5"), buttons = service("0000ffe0", "0000ffe1"), alert = service("00001802", "00002a06");
		for (BluetoothGattService s : new BluetoothGattService[] {pairing, buttons, alert}) gatt.addDiscoverableService(s);
		gatt.allowCharacteristicNotification(buttons.getCharacteristics().get(0));
		gatt.notifyConnection("D0:39:72:AA:BB:CC");
		ShadowLooper.idleMainLooper();
		assertEquals(4, node.getState());  // services found and the pairing command written
		assertArrayEquals(NodeConnection.payload, pairing.getCharacteristics().get(0).getValue());
		pairing.getCharacteristics().get(1).setValue(new byte[] {1});
		gatt.readIncomingCharacteristic(pairing.getCharacteristics().get(1));  // the tag says it is pairing
		ShadowLooper.idleMainLooper();

		Program.answerLast(host, Activity.RESULT_OK, new Intent().putExtra("text", "Keys"));  // its description
		Cursor saved = BluetoothPolicy.database.rawQuery("select * from nodes;", null);
		assertTrue(saved.moveToFirst());
		assertEquals("D0:39:72:AA:BB:CC Keys", saved.getString(0) + " " + saved.getString(1));
		saved.close();
		assertTrue(node.isPairing());
		java.util.List<String> said = Program.spoken();
		assertTrue(String.valueOf(said), said.stream().anyMatch(text -> text.startsWith("Keys")));

		Program.key(host, KeyEvent.KEYCODE_ENTER);  // ring
		assertArrayEquals(new byte[] {2}, gatt.getLatestWrittenBytes());  // high alert, to the Alert Level characteristic
		assertArrayEquals(new byte[] {2}, alert.getCharacteristics().get(0).getValue());
		assertEquals(6, node.getState());
	}

	@Test
	public void aTagThatLeavesPairingWhileItIsBeingNamedIsNotSaved() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice tag = adapter.getRemoteDevice("D0:39:72:AA:BB:CC");
		shadowOf(tag).setName("BeeNode");
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(tag, null, -60, 0));
		Program.start();
		Intent open = new Intent(app, UIUniversalActivity.class).putExtra("uiclassname", "app.ble.BluetoothPolicy");
		Activity host = Robolectric.buildActivity(UIUniversalActivity.class, open).setup().get();
		ShadowLooper.idleMainLooper();

		Program.key(host, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.answerLast(host, Activity.RESULT_OK, new Intent().putExtra("position", 0));  // Pair a new tag
		NodeConnection node = BluetoothPolicy.connectedNodes.get("D0:39:72:AA:BB:CC");
		ShadowBluetoothGatt gatt = shadowOf(node.gatt);
		gatt.setGattCallback(later(node));
		BluetoothGattService pairing = service("0000fff0", "0000fff4", "0000fff5"), buttons = service("0000ffe0", "0000ffe1");
		for (BluetoothGattService s : new BluetoothGattService[] {pairing, buttons}) gatt.addDiscoverableService(s);
		gatt.allowCharacteristicNotification(buttons.getCharacteristics().get(0));
		gatt.notifyConnection("D0:39:72:AA:BB:CC");
		ShadowLooper.idleMainLooper();
		pairing.getCharacteristics().get(1).setValue(new byte[] {1});
		gatt.readIncomingCharacteristic(pairing.getCharacteristics().get(1));  // pairing: its description is asked for
		ShadowLooper.idleMainLooper();
		pairing.getCharacteristics().get(1).setValue(new byte[] {0});
		gatt.readIncomingCharacteristic(pairing.getCharacteristics().get(1));  // it leaves pairing meanwhile and is dropped
		ShadowLooper.idleMainLooper();
		assertNull(BluetoothPolicy.connectedNodes.get("D0:39:72:AA:BB:CC"));

		Program.answerLast(host, Activity.RESULT_OK, new Intent().putExtra("text", "Keys"));  // its description
		Cursor saved = BluetoothPolicy.database.rawQuery("select * from nodes;", null);
		assertEquals(0, saved.getCount());
		saved.close();
	}
}
