package app.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerScreenTest {
	@Test
	public void theBondedDevicesAreListedAndAFoundDeviceIsBonded() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
		BluetoothManagerScreen.adapter = null;
		BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
		Set<BluetoothDevice> bonded = new LinkedHashSet<>();
		for (String[] d : new String[][] {{"00:11:22:33:44:55", "Headset"}, {"00:11:22:33:44:66", "Car kit"}}) {
			BluetoothDevice device = adapter.getRemoteDevice(d[0]);
			shadowOf(device).setName(d[1]);
			bonded.add(device);
		}
		shadowOf(adapter).setBondedDevices(bonded);

		Program.start();
		Program.spoken();
		Activity list = Program.open(Program.start(), 163, null, null);
		BluetoothManagerScreen screen = (BluetoothManagerScreen) Program.screen(list);
		assertArrayEquals(new String[] {"0`Headset", "1`Car kit"}, screen.items);
		assertTrue(String.join("|", Program.spoken()).contains("Headset"));
		Program.key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(String.join("|", Program.spoken()).contains("Car kit"));

		Program.key(list, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 0));  // discover devices
		Activity discovery = Program.next(list);
		BluetoothDiscovery found = (BluetoothDiscovery) Program.screen(discovery);
		assertTrue(adapter.isDiscovering());

		BluetoothDevice speaker = adapter.getRemoteDevice("00:11:22:33:44:77");
		shadowOf(speaker).setName("Speaker");
		shadowOf(bonded.iterator().next()).setBondState(BluetoothDevice.BOND_BONDED);
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		for (BluetoothDevice d : new BluetoothDevice[] {speaker, bonded.iterator().next(), speaker})  // a bonded one is left out, a repeat kept once
			app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new String[] {"0`Speaker"}, found.items);

		shadowOf(speaker).setCreatedBond(true);
		Program.key(discovery, KeyEvent.KEYCODE_DPAD_CENTER);  // bond it
		assertTrue(found.bonding);
		Program.lastStarted();
		shadowOf(speaker).setBondState(BluetoothDevice.BOND_BONDED);
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
		ShadowLooper.idleMainLooper();
		assertFalse(found.bonding);
		assertEquals(app.getString(sk.rentario.corvus.R.string.msg_deviceadded), Program.lastStarted().getStringExtra("text"));
	}
}
