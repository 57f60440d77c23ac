package app.notepad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class NotepadActivityTest {
	static void menu(Activity notepad, int command) {
		Program.key(notepad, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.answer(notepad, Activity.RESULT_OK, new Intent().putExtra("position", command));
	}

	@Test
	public void addsEditsAndDeletesANote() {
		NotepadActivity.db = null; // the notes database of an earlier test's files
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity notepad = Program.open(Program.start(), 219, null, null);
		assertTrue(Program.spoken().toString().contains("Empty list"));

		menu(notepad, 11);
		Activity editor = Program.next(notepad);
		Program.keypad(editor, "44", "444");
		Program.key(editor, KeyEvent.KEYCODE_ENTER);
		Program.spoken();
		Program.back(notepad, editor);
		List<String> said = Program.spoken();
		assertTrue(said.toString(), said.get(0).startsWith("Hi "));

		menu(notepad, 521);
		editor = Program.next(notepad);
		Program.key(editor, KeyEvent.KEYCODE_DEL);
		Program.key(editor, KeyEvent.KEYCODE_ENTER);
		Program.spoken();
		Program.back(notepad, editor);
		said = Program.spoken();
		assertTrue(said.toString(), said.get(0).startsWith("H "));
		assertFalse(notepad.isFinishing());

		menu(notepad, 513);
		Program.answer(notepad, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		assertTrue(Program.spoken().contains("Empty list"));
	}
}
