package app.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerScreenTest {
	@Test
	public void theBondedDevicesAreListedAndDiscoveryOpensFromTheMenu() {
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
		assertTrue(Program.screen(discovery) instanceof BluetoothDiscovery);
	}
}
