package app.mappings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.core2.AppContext;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class MappingsScreenTest {
	static void tap(Activity activity, float x, float y) {
		activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	static void choose(Activity list, int downs) {
		for (int i = 0; i < downs; i++) Program.key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(list, KeyEvent.KEYCODE_ENTER);
	}

	@Test
	public void aCalibratedPointMappedToAKeyActsAsThatKeyInLists() {
		Activity home = Program.start();
		// the service code typed in the dialer opens the touch mappings
		Activity dialer = Program.open(home, 106, "*##*53922542#", null);
		Program.key(dialer, KeyEvent.KEYCODE_CALL);
		Activity mappings = Program.next(dialer);
		MappingsScreen screen = (MappingsScreen) Program.screen(mappings);
		int points = screen.overlay.buttons.length();

		// calibrate: a tap adds a point; volume up goes back to the list
		choose(mappings, 2);
		tap(mappings, 600, 900);
		assertEquals(points + 1, screen.overlay.buttons.length());
		Program.key(mappings, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0, screen.mode);
		// map keys: tapping the point asks for the module (lists) and then the key (down)
		choose(mappings, 2);
		tap(mappings, 600, 900);
		Program.reply(mappings, Activity.RESULT_OK, new Intent().putExtra("position", 0));
		Program.reply(mappings, Activity.RESULT_OK, new Intent().putExtra("position", KeyEvent.KEYCODE_DPAD_DOWN));
		Program.key(mappings, KeyEvent.KEYCODE_VOLUME_UP);
		// switch the mappings on, and leave
		choose(mappings, 2);
		assertTrue(AppContext.instance.deviceProfile.hasActiveMappings());
		Program.key(mappings, KeyEvent.KEYCODE_BACK);
		assertTrue(AppContext.instance.settings.getString("S_10129", ""), AppContext.instance.settings.getString("S_10129", "").contains("\"k2\":20"));

		// in a list, a tap on the point moves like the down key
		AppContext.instance.speech.speak("First line");
		AppContext.instance.speech.speak("Second line");
		Activity history = Program.open(home, 249, null, null);
		Program.spoken();
		tap(history, 600, 900);
		String viaTap = String.join(" ", Program.spoken());
		Program.key(history, KeyEvent.KEYCODE_DPAD_UP);
		Program.spoken();
		Program.key(history, KeyEvent.KEYCODE_DPAD_DOWN);
		assertFalse(viaTap.isEmpty());
		assertEquals(String.join(" ", Program.spoken()), viaTap);
	}
}
