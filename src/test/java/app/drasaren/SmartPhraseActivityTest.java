package app.drasaren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.KioskActivity;
import app.core2.AppContext;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class SmartPhraseActivityTest {
	static void answer(Activity screen, Intent data) {
		Program.answer(screen, Activity.RESULT_OK, data);
	}

	@Test
	public void storedPhraseReplacesTheTypedKey() {
		SmartPhraseStore._instance = null; // phrases of an earlier test's settings
		app.notepad.NotepadActivity.db = null;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity home = Program.start();
		Activity phrases = Program.open(home, 283, null, null);
		Program.key(phrases, KeyEvent.KEYCODE_SOFT_LEFT);
		answer(phrases, new Intent().putExtra("position", 1));
		answer(phrases, new Intent().putExtra("text", "brb"));
		answer(phrases, new Intent().putExtra("text", "Back soon"));
		answer(phrases, new Intent().putExtra("position", 1));
		Program.spoken();
		answer(phrases, new Intent().putExtra("text", "be right back").putExtra("cursorposition", 13));
		System.out.println("SAVED said " + Program.spoken());
		assertTrue(Program.shown(phrases).toString(), Program.shown(phrases).toString().contains("Back soon"));

		// typed in lower case, the key is found before the cursor and replaced by the phrase
		AppContext.instance.settings.setBoolean("S_10079", false);
		Activity notepad = Program.open(home, 241, null, null);
		Activity editor = Program.next(notepad);
		Program.keypad(editor, "22", "777", "22");
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		((KioskActivity) Program.screen(editor)).onTouch(1536, 0);
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		Activity chooser = Program.next(editor);
		System.out.println("CHOOSER said " + Program.spoken());
		Program.key(chooser, KeyEvent.KEYCODE_ENTER);
		Program.back(editor, chooser);
		Program.key(editor, KeyEvent.KEYCODE_ENTER);
		assertEquals("be right back", shadowOf(editor).getResultIntent().getStringExtra("text"));
	}
}
