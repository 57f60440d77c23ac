package app.notes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core2.AppContext;
import app.editor.NoteEditor;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {
	@Test
	public void createsANamedNoteSavesItsTextAndOpensItOnlyWithALicence() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity notes = Program.open(Program.start(), 150, null, null);
		Program.key(notes, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.answer(notes, Activity.RESULT_OK, new Intent().putExtra("position", 11));
		Activity title = Program.next(notes);

		Program.keypad(title, "2");
		Program.key(title, KeyEvent.KEYCODE_ENTER);
		Program.back(notes, title);

		Activity note = Program.next(notes);
		assertEquals(NoteEditor.class.getCanonicalName(), note.getIntent().getStringExtra("uiclassname"));
		Program.keypad(note, "44", "444");
		Program.key(note, KeyEvent.KEYCODE_ENTER);
		File file = new File(AppContext.instance.dataDir, "notes/A.note");
		assertEquals("Hi", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		// opening a saved note from the list needs a licence: without one it is not opened
		Program.key(notes, KeyEvent.KEYCODE_ENTER);
		Activity refused = Program.next(notes);
		assertNotEquals(NoteEditor.class.getCanonicalName(), refused.getIntent().getStringExtra("uiclassname"));
		assertTrue(Program.shown(refused).contains("Unknown file type"));
	}
}
