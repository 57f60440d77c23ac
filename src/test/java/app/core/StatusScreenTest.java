package app.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.location.LocatorActivity;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.R;

@RunWith(RobolectricTestRunner.class)
public class StatusScreenTest {
	@Test
	public void eachItemOpensItsModule() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		Activity status = Program.open(Program.start(), 221, null, null);
		Program.key(status, KeyEvent.KEYCODE_DPAD_CENTER);  // time: time and calendar
		assertArrayEquals(new int[] {R.array.timecalendarstr}, Program.lastStarted().getIntArrayExtra("strings"));
		Program.key(status, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(status, KeyEvent.KEYCODE_DPAD_CENTER);  // battery: only read out
		assertNull(Program.lastStarted());
		Program.key(status, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(status, KeyEvent.KEYCODE_DPAD_CENTER);  // signal: wireless settings
		assertArrayEquals(new int[] {R.array.wirelessstr}, Program.lastStarted().getIntArrayExtra("strings"));
		Program.key(status, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(status, KeyEvent.KEYCODE_DPAD_CENTER);  // location: the locator
		assertEquals(LocatorActivity.class.getCanonicalName(), Program.lastStarted().getStringExtra("uiclassname"));
	}
}
