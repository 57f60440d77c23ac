package app.ble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core2.AppContext;
import sk.rentario.corvus.Program;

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
}
