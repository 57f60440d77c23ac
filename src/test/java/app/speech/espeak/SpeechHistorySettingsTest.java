package app.speech.espeak;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core2.AppContext;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class SpeechHistorySettingsTest {
	@Test
	public void listsWhatWasSpokenAndOpensAnItemInTheEditor() {
		Activity home = Program.start();
		Program.spoken();
		AppContext.instance.speech.speak("Door open");
		AppContext.instance.speech.speak("Battery low");
		Activity history = Program.open(home, 249, null, null);
		assertTrue(Program.shown(history).toString(), Program.shown(history).contains("Battery low"));
		// newest first: moving down replays the one before
		Program.spoken();
		Program.key(history, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(String.join(" ", Program.spoken()).contains("Door open"));
		Program.key(history, KeyEvent.KEYCODE_ENTER);
		Activity editor = Program.next(history);
		assertEquals("app.editor.EditorActivity", editor.getIntent().getStringExtra("uiclassname"));
		assertEquals("Door open", editor.getIntent().getStringExtra("text"));
		// the main menu's speech recorder opens the same list
		assertTrue(Program.screen(Program.open(home, 205, null, null)) instanceof SpeechHistorySettings);
	}
}
