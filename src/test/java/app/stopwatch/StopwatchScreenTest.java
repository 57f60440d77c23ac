package app.stopwatch;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core2.AppContext;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class StopwatchScreenTest {
	private static void menu(Activity watch, int command) {
		Program.key(watch, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(watch, Activity.RESULT_OK, new Intent().putExtra("position", command));
	}

	@Test
	public void startSplitLapStopAndExport() throws Exception {
		StopwatchScreen.entries = null;
		Activity watch = Program.open(Program.start(), 251, null, null);
		Program.key(watch, KeyEvent.KEYCODE_DPAD_CENTER);  // start
		assertTrue(StopwatchScreen.isRunning());
		menu(watch, 2);  // split
		menu(watch, 3);  // lap opens
		Program.spoken();
		menu(watch, 3);  // lap closes
		assertTrue(String.join("|", Program.spoken()).startsWith("Lap 1"));
		Program.key(watch, KeyEvent.KEYCODE_DPAD_CENTER);  // stop
		assertFalse(StopwatchScreen.isRunning());
		assertEquals(3, StopwatchScreen.entries.length());
		long elapsed = StopwatchScreen.entries.optJSONObject(0).optLong("t");
		assertTrue(elapsed >= 0 && elapsed < 60000);

		menu(watch, 525);  // export to notes
		File[] notes = new File(AppContext.instance.dataDir + "/notes/stopwatch").listFiles();
		assertEquals(1, notes.length);
		String note = new String(Files.readAllBytes(notes[0].toPath()));
		assertTrue(note, note.contains("Split 1 00:00:") && note.contains("Lap 1 00:00:") && note.contains("stopped"));
	}

	@Test
	public void aDamagedStoredListClosesTheStopwatch() {
		StopwatchScreen.entries = null;
		Activity home = Program.start();
		AppContext.instance.settings.beginEdit();
		AppContext.instance.settings.setString("S_10169", "damaged");
		AppContext.instance.settings.commit();
		Activity watch = Program.open(home, 251, null, null);
		assertTrue(watch.isFinishing());
	}
}
