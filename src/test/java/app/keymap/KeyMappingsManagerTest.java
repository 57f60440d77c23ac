package app.keymap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core2.AppContext;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class KeyMappingsManagerTest {
	static void pick(Activity editor, int moves, int answer) {
		for (int i = 0; i < Math.abs(moves); i++) Program.key(editor, moves > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
		Program.key(editor, KeyEvent.KEYCODE_ENTER);
		if (answer >= 0) Program.reply(editor, Activity.RESULT_OK, new Intent().putExtra("position", answer));
	}

	@Test
	public void aKeyRemappedForListsActsAsItsTarget() {
		Activity home = Program.start();
		// the service code typed in the dialer opens the key remapper
		Activity dialer = Program.open(home, 106, "*##*53973627#", null);
		Program.key(dialer, KeyEvent.KEYCODE_CALL);
		Activity list = Program.next(dialer);
		assertTrue(Program.screen(list) instanceof KeyMappingsManager);
		Program.key(list, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 0));
		Activity editor = Program.next(list);
		pick(editor, 0, KeyEvent.KEYCODE_F1);
		// save stays unavailable until both keys are chosen
		pick(editor, 3, -1);
		assertFalse(editor.isFinishing());
		pick(editor, -2, KeyEvent.KEYCODE_DPAD_DOWN);
		pick(editor, 1, 2);
		pick(editor, 1, -1);
		assertTrue(editor.isFinishing());
		// the remapper asked for the editor's result as request 106
		shadowOf(list).callOnActivityResult(106, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("20131`20", AppContext.instance.settings.getString("S_10094", ""));

		// in a list, F1 now moves like the down key
		AppContext.instance.speech.speak("First line");
		AppContext.instance.speech.speak("Second line");
		Activity history = Program.open(home, 249, null, null);
		Program.spoken();
		Program.key(history, KeyEvent.KEYCODE_F1);
		String viaF1 = String.join(" ", Program.spoken());
		Program.key(history, KeyEvent.KEYCODE_DPAD_UP);
		Program.spoken();
		Program.key(history, KeyEvent.KEYCODE_DPAD_DOWN);
		assertFalse(viaF1.isEmpty());
		assertEquals(String.join(" ", Program.spoken()), viaF1);
	}
}
