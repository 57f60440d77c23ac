package app.hrm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;

import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import sk.rentario.corvus.Program;
import sk.rentario.corvus.SensorsService;

@RunWith(RobolectricTestRunner.class)
public class HrmScreenTest {
	/** One 60-byte packet of the Zephyr HxM belt: battery at byte 11, heart rate at byte 12. */
	static byte[] packet(int battery, int heartRate) {
		byte[] data = new byte[60];
		data[11] = (byte) battery;
		data[12] = (byte) heartRate;
		return data;
	}

	@Before
	@After
	public void freshProcess() {
		SensorsService.instance = null;
		SensorsService.locationListeners.clear();
	}

	@Test
	public void aWorkoutWithTheBeltCountsLapsAndSplitGoalsAndShowsTheHeartRateStatistics() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BODY_SENSORS, Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice belt = adapter.getRemoteDevice("00:07:80:12:34:56");
		shadowOf(belt).setName("HXM012345");
		shadowOf(adapter).setBondedDevices(Set.of(belt));

		Activity sports = Program.open(Program.start(), 164, null, null);
		HrmScreen screen = (HrmScreen) Program.screen(sports);

		Program.key(sports, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(sports, Activity.RESULT_OK, new Intent().putExtra("position", 517));  // settings
		Activity settings = Program.next(sports);
		Program.key(settings, KeyEvent.KEYCODE_DPAD_DOWN);  // lap length
		Program.key(settings, KeyEvent.KEYCODE_DPAD_CENTER);
		Program.reply(settings, Activity.RESULT_OK, new Intent().putExtra("text", "5"));  // under 10 s
		assertTrue(Program.lastStarted().getStringExtra("text").contains("3600"));
		Program.key(settings, KeyEvent.KEYCODE_DPAD_CENTER);
		Program.reply(settings, Activity.RESULT_OK, new Intent().putExtra("text", "30"));
		assertEquals(30, screen.settings.getInt("S_2", 0));
		Program.key(settings, KeyEvent.KEYCODE_DPAD_DOWN);  // split distance: the goal
		Program.key(settings, KeyEvent.KEYCODE_DPAD_CENTER);
		Program.reply(settings, Activity.RESULT_OK, new Intent().putExtra("text", "100"));
		assertEquals(100, screen.settings.getInt("S_3", 0));
		settings.finish();

		Program.key(sports, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(sports, Activity.RESULT_OK, new Intent().putExtra("position", 8));  // edit a screen
		Program.reply(sports, Activity.RESULT_OK, new Intent().putExtra("position", 4));  // screen 5, spoken at each split
		for (int i = 0; i < 12; i++) Program.key(sports, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(sports, KeyEvent.KEYCODE_DPAD_RIGHT);  // last split
		Program.key(sports, KeyEvent.KEYCODE_DPAD_LEFT);  // save
		assertArrayEquals(new int[] {13}, screen.screenItems[4]);
		Program.key(sports, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(sports, Activity.RESULT_OK, new Intent().putExtra("position", 5));  // GPS
		Intent service;
		while (!(service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName().equals(SensorsService.class.getName())) ;
		Robolectric.buildService(SensorsService.class, service).create().startCommand(0, 1);

		Program.key(sports, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(sports, Activity.RESULT_OK, new Intent().putExtra("position", 4));  // connect the belt
		assertTrue(screen.hrmSource instanceof HrmSensor);
		assertTrue(screen.hrmSource.isConnected());
		Program.key(sports, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(sports, Activity.RESULT_OK, new Intent().putExtra("position", 1));  // start
		assertTrue(screen.workoutMode.isRunning());

		OutputStream belt0 = shadowOf(((HrmSensor) screen.hrmSource).socket).getInputStreamFeeder();
		byte[] two = new byte[120];
		System.arraycopy(packet(90, 120), 0, two, 0, 60);
		System.arraycopy(packet(90, 140), 0, two, 60, 60);
		belt0.write(two);  // two packets at once
		belt0.flush();
		for (int i = 0; i < 100 && screen.hrmStats.sampleCount < 2; i++) Thread.sleep(20);
		assertEquals(140, screen.hrmStats.heartRate);

		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);  // one 30 s lap
		assertEquals(2, screen.lapCount);

		Program.spoken();
		LocationManager gps = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		int samples = 0;
		for (double latitude : new double[] {48.1400, 48.1414}) {  // 156 m north: past the 100 m goal
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(latitude);
			fix.setLongitude(17.1);
			fix.setTime(System.currentTimeMillis());
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);  // one fix a second
			fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
			shadowOf(gps).simulateLocation(fix);
			samples++;
			for (int i = 0; i < 100 && screen.gpsTracker.sampleCount < samples; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
		}
		assertEquals(2, screen.splitCount);
		assertEquals(100, screen.gpsTracker.goalRemaining, 0);  // the next split's goal is set
		String said = String.join("|", Program.spoken());
		assertTrue(said, said.contains("Last split:#1, "));
		Program.key(sports, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(sports, Activity.RESULT_OK, new Intent().putExtra("position", 1));  // stop
		assertFalse(screen.workoutMode.isRunning());
		Program.key(sports, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(sports, Activity.RESULT_OK, new Intent().putExtra("position", 7));  // statistics
		String stats = Program.lastStarted().getStringExtra("text");
		assertTrue(stats, stats.contains(" 120<br/>") && stats.contains(" 140<br/>") && stats.contains("130") && stats.contains("(156 m)"));

		screen.finishActivity();  // closes the belt's connection
		assertFalse(screen.hrmSource.isConnected());
		assertTrue(SensorsService.locationListeners.isEmpty());
	}
}
