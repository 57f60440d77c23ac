package app.settings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core2.AppContext;
import app.speech.espeak.EspeakSynthesizer;
import sk.rentario.corvus.Program;

/** eSpeak settings (command 272), row Voice variant: EspeakActivity lists the variants and stores the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class EspeakActivityTest {
	private final EspeakSynthesizer before = EspeakSynthesizer.instance;

	/** Later test classes keep the engine they had. */
	@After
	public void restoreEngine() {
		EspeakSynthesizer.instance = before;
	}

	/** Opens the voice variant row of the eSpeak settings; returns the variant list it started. */
	static Activity variants(Activity home) {
		Activity espeak = Program.open(home, 272, null, null);
		SettingsActivityTest.moveTo(espeak, 10211);
		Program.key(espeak, KeyEvent.KEYCODE_ENTER);
		Activity list = Program.next(espeak);
		assertTrue(Program.screen(list) instanceof EspeakActivity);
		return list;
	}

	@Test
	public void theChosenVariantIsStoredAndBackLeavesIt() {
		Activity home = Program.start();
		while (Program.next(home) != null) ;
		Activity list = variants(home);
		EspeakActivity screen = (EspeakActivity) Program.screen(list);
		assertEquals("Espeak:", screen.titleView.getText().toString());
		assertEquals("default", screen.bodyView.getText().toString());
		Program.key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("m1", screen.bodyView.getText().toString());
		assertEquals("default", AppContext.instance.settings.getString("S_10211", "default"));
		Program.key(list, KeyEvent.KEYCODE_ENTER);
		assertTrue(list.isFinishing());
		assertEquals("m1", AppContext.instance.settings.getString("S_10211", null));

		// opened again it starts at the stored variant; leaving with back keeps it
		list = variants(home);
		screen = (EspeakActivity) Program.screen(list);
		assertEquals("m1", screen.bodyView.getText().toString());
		Program.key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(list, KeyEvent.KEYCODE_BACK);
		assertTrue(list.isFinishing());
		assertEquals("m1", AppContext.instance.settings.getString("S_10211", null));
	}
}
