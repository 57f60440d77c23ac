package app.settings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core2.AppContext;
import sk.rentario.corvus.Program;

/** Speech settings (command 102): the volume and rate rows open VoiceSettings, which changes the value and stores it when chosen. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSettingsTest {
	Activity home;
	AudioManager audio;

	@Before
	public void startProgram() {
		home = Program.start();
		while (Program.next(home) != null) ;
		audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
	}

	/** Opens the row of the speech settings and returns the VoiceSettings screen it started. */
	Activity open(int row) {
		Activity speech = Program.open(home, 102, null, null);
		SettingsActivityTest.moveTo(speech, row);
		Program.key(speech, KeyEvent.KEYCODE_ENTER);
		Activity dialog = Program.next(speech);
		assertTrue(Program.screen(dialog) instanceof VoiceSettings);
		Program.spoken();
		return dialog;
	}

	@Test
	public void speechVolumeStepsOnItsStreamStopsAtTheTopAndIsStoredWhenChosen() {
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		AppContext.instance.settings.setInt("speech_volume", max - 1);
		Activity dialog = open(10009);
		VoiceSettings screen = (VoiceSettings) Program.screen(dialog);
		assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		Program.key(dialog, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(String.valueOf(max), screen.bodyView.getText().toString());
		assertEquals(View.VISIBLE, screen.borderTopView.getVisibility());
		Program.key(dialog, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		Program.spoken();
		Program.key(dialog, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(dialog, KeyEvent.KEYCODE_DPAD_DOWN);
		java.util.List<String> said = Program.spoken();
		assertTrue(said.toString(), said.contains(String.valueOf(max - 1)) && said.contains(String.valueOf(max - 2)));
		Program.key(dialog, KeyEvent.KEYCODE_ENTER);
		assertTrue(dialog.isFinishing());
		assertEquals(max - 2, AppContext.instance.settings.getInt("speech_volume", 7));
	}

	@Test
	public void rateIsSetOnTheSpeechAndStoredWhenChosen() {
		float before = AppContext.instance.speech.getSpeechParam(10165);
		Activity dialog = open(10165);
		Program.key(dialog, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(String.valueOf((int) ((before + 0.2F) * 10F)), Program.spoken().get(0));
		Program.key(dialog, KeyEvent.KEYCODE_ENTER);
		assertTrue(dialog.isFinishing());
		assertEquals(before + 0.2F, AppContext.instance.settings.getFloat("S_10165", 0), 0.001);
	}
}
