package app.settings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core2.AppContext;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class VerbosityActivityTest {

	@Test
	public void aCustomProfileTakesTheToggledFlagAndListsStopSayingThePosition() {
		Activity home = Program.start();
		while (Program.next(home) != null) ;
		// Speech settings (102), row "Verbosity": the custom profile
		Activity speech = Program.open(home, 102, null, null);
		SettingsActivityTest.moveTo(speech, 10104);
		Program.key(speech, KeyEvent.KEYCODE_ENTER);
		Activity profiles = Program.asked(speech);
		Program.key(profiles, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(profiles, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(profiles, KeyEvent.KEYCODE_ENTER);
		Program.returned(profiles);
		SettingsStore settings = AppContext.instance.settings;
		assertEquals(2, settings.getInt("S_10104", 0));

		Activity verbosity = Program.open(home, 204, null, null);
		assertTrue(Program.screen(verbosity) instanceof VerbosityActivity);
		Program.spoken();
		Program.key(verbosity, KeyEvent.KEYCODE_DPAD_DOWN);  // 2 position in the list
		String said = Program.spoken().toString();
		assertTrue(said, said.contains("Position in the listOn. 2 Of 6"));
		Program.key(verbosity, KeyEvent.KEYCODE_ENTER);
		assertEquals(511 - 2, settings.getInt("S_10102", 0));
		assertEquals(511 - 2, settings.getInt("S_10103", 0));
		assertTrue(Program.spoken().toString().contains("Position in the listOff"));
		Program.key(verbosity, KeyEvent.KEYCODE_DPAD_DOWN);  // the next row no longer says its position
		said = Program.spoken().toString();
		assertTrue(said, said.contains("Opening soundOn") && !said.contains("Of 6"));
	}
}
