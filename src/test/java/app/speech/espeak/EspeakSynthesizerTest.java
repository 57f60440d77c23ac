package app.speech.espeak;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.core2.AppContext;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class EspeakSynthesizerTest {
	static void pause() {
		try { Thread.sleep(50); } catch (InterruptedException e) { }
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the eSpeak engine has been asked to synthesize a text containing part. */
	static String synthesized(String part) {
		ShadowTextToSpeech engine = shadowOf(EspeakSynthesizer.getInstance().synthesizer.tts);
		for (int i = 0; i < 240 && !String.valueOf(engine.getLastSynthesizeToFileText()).contains(part); i++) pause();
		return engine.getLastSynthesizeToFileText();
	}

	private final EspeakSynthesizer before = EspeakSynthesizer.instance;

	/** Later test classes keep the engine they had, not this test's (whose voice data is ready). */
	@After
	public void restoreEngine() {
		EspeakSynthesizer.instance = before;
	}

	@Test
	public void useEspeakSendsTheSpeechToTheEspeakEngine() {
		// Robolectric's TTS ends each utterance the moment it starts, which the controller takes for a
		// broken engine after three (error -9: speech moves to eSpeak); that check is switched off here.
		AppContext.instance.settings.setBoolean("S_10217", false);
		// a fresh process: the speech controller creates the eSpeak engine (the tests share one JVM)
		EspeakSynthesizer.instance = null;
		AppContext.instance.speech = new app.core2.SpeechController(AppContext.instance.context);
		Activity home = Program.start();
		// both engines are bound (the system's TTS service and eSpeak's, once its data is unpacked)
		ShadowTextToSpeech system = shadowOf(AppContext.instance.speech.tts);
		system.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		EspeakSynthesizer espeak = EspeakSynthesizer.getInstance();
		for (int i = 0; i < 200 && espeak.state != 2; i++) pause();
		shadowOf(espeak.synthesizer.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		Activity settings = Program.open(home, 272, null, null);
		// "Use eSpeak" is the first row: switch it on, then move on to the voice variant row
		Program.key(settings, KeyEvent.KEYCODE_ENTER);
		assertTrue(AppContext.instance.settings.getBoolean("S_10210", false));
		system.clearLastSpokenText();
		Program.key(settings, KeyEvent.KEYCODE_DPAD_DOWN);
		String said = synthesized("Voice variant");
		assertTrue(said, String.valueOf(said).contains("Voice variant"));
		assertNull(system.getLastSpokenText());

		// switched off again, the system engine speaks
		Program.key(settings, KeyEvent.KEYCODE_DPAD_UP);
		Program.key(settings, KeyEvent.KEYCODE_ENTER);
		assertFalse(AppContext.instance.settings.getBoolean("S_10210", true));
		assertFalse(AppContext.instance.speech.isUsingBackend());
		assertTrue(String.valueOf(system.getLastSpokenText()), String.valueOf(system.getLastSpokenText()).startsWith("Use eSpeak"));
	}
}
