package app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.core.MainMenuActivity;
import app.core2.AppContext;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	static final int[] COMMANDS = {100, 101, 102, 103, 107, 108, 117, 119, 139, 152, 155, 157, 160, 162, 176, 194, 200, 201, 202, 208, 212, 218, 226, 227, 238, 250, 253, 270, 272, 273, 277, 281, 282};
	Activity home;

	@Before
	public void startProgram() {
		// 139 (wireless) asks for location permissions first; the user has granted them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		// The braille tables' engine is kept for the process; an earlier test's lives in a folder that is gone.
		app.editor.BrailleKeyboard.louis = null;
		app.editor.BrailleKeyboard.sortedTables = null;
		home = Program.start();
		while (Program.next(home) != null) ;
		Program.spoken();
	}

	/** Moves down the list until the row with this id is current; returns what was spoken. */
	static String moveTo(Activity a, int id) {
		SettingsActivity s = (SettingsActivity) Program.screen(a);
		for (int i = 0; i < s.items.length && s.currentItem != id; i++) Program.key(a, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(id, s.currentItem);
		return Program.spoken().toString();
	}

	@Test
	public void eachSettingsCommandOpensItsListAndEveryRowShowsItsValue() {
		for (int command : COMMANDS) {
			Activity a = Program.open(home, command, null, null);
			assertNotNull("command " + command, a);
			SettingsActivity s = (SettingsActivity) Program.screen(a);
			if (s.items.length == 0) {
				// Without a licence the demo profile hides these modules' settings.
				assertTrue("command " + command, Program.spoken().toString().contains(s.translate("msg_empty_list")));
				a.finish();
				continue;
			}
			Program.spoken();
			for (int i = 0; i < s.items.length; i++) {
				if (i > 0) Program.key(a, KeyEvent.KEYCODE_DPAD_DOWN);
				assertEquals(i, s.itemIndex);
				String[] row = s.bodyView.getText().toString().split("\n");
				String label = s.items[i].split("`")[1];
				assertEquals("command " + command + " row " + s.currentItem, label, row[0]);
				// stored settings show their value on a second line; rows below 10000 and the
				// granularity lists (10222, 10223) open something
				if (s.currentItem >= 10000 && s.currentItem != 10222 && s.currentItem != 10223) assertTrue("command " + command + " row " + s.currentItem, row.length == 2 && row[1].trim().length() > 0);
			}
			a.finish();
		}
	}

	@Test
	public void togglesAndOptionListsStoreTheirSettingAndTheRowShowsIt() {
		SettingsStore settings = AppContext.instance.settings;
		Activity environment = Program.open(home, 100, null, null);
		String said = moveTo(environment, 10063);
		assertTrue(said, said.contains("Context menu button:Off"));
		Program.key(environment, KeyEvent.KEYCODE_ENTER);
		assertTrue(settings.getBoolean("S_10063", false));
		said = Program.spoken().toString();
		assertTrue(said, said.contains("Context menu button:On"));

		Activity speech = Program.open(home, 102, null, null);
		said = moveTo(speech, 10104);
		assertTrue(said, said.contains("Verbosity:Full"));
		Program.key(speech, KeyEvent.KEYCODE_ENTER);
		ShadowActivity.IntentForResult asked = shadowOf(speech).peekNextStartedActivityForResult();
		assertEquals(10104, asked.requestCode);
		Activity options = Program.next(speech);
		Program.key(options, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(options, KeyEvent.KEYCODE_ENTER);
		assertTrue(options.isFinishing());
		shadowOf(speech).receiveResult(asked.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
		assertEquals(1, settings.getInt("S_10104", 0));
		assertTrue(((SettingsActivity) Program.screen(speech)).bodyView.getText().toString().endsWith("Brief"));
	}

	@Test
	public void aRowBelow10000RunsItsCommand() {
		Activity environment = Program.open(home, 100, null, null);
		moveTo(environment, 204);
		Program.key(environment, KeyEvent.KEYCODE_ENTER);
		// 204 goes through the main menu, which runs the command without showing itself
		Activity menu = Program.next(environment);
		assertTrue(Program.screen(menu) instanceof MainMenuActivity);
		Activity verbosity = Program.next(menu);
		assertTrue(Program.screen(verbosity) instanceof VerbosityActivity);
	}
}
