package app.speech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import app.core2.AppContext;
import app.mqtt.MqttManagerTest;
import standin.StandIns;
import standin.UpdateServer;
import sk.rentario.corvus.CorvusApplication;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class VoiceCommandsTest {
	/** Says text into the recognizer that the home screen's record key started. */
	static Intent say(Activity home, String text) {
		Program.key(home, KeyEvent.KEYCODE_MEDIA_RECORD);
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		recognizer.triggerOnResults(results);
		ShadowLooper.idleMainLooper();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A speech recognition service on the device. */
	static void recognitionService(android.content.Context context) {
		ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
		shadowOf(context.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(context.getPackageManager()).addIntentFilterForService(service, new android.content.IntentFilter(RecognitionService.SERVICE_INTERFACE));
	}

	/** The program started in a fresh process on a device with a speech recognition service. */
	public static class DeviceWithRecognizer extends CorvusApplication {
		@Override
		public void onCreate() {
			recognitionService(this);
			VoiceCommands.instance = null;
			super.onCreate();
		}
	}

	@After
	public void forgetCommands() {
		VoiceCommands.instance = null;
	}

	@Test
	@Config(application = DeviceWithRecognizer.class)
	public void bundledCommandsAnswerFromAFreshStart() {
		Activity home = Program.start();
		assertEquals(118, say(home, "open the calculator").getIntExtra("cmd", 0));
		// a name that matches no entry is answered in the notice; spoken symbol names are replaced only as whole words
		assertEquals("I did not find zebra", say(home, "open zebra").getStringExtra("text"));
		assertEquals("I did not understand the command line and a dotted colonel, how are you?", say(home, "the command line and a dotted colonel comma how are you question mark").getStringExtra("text"));
	}

	@Test
	@Config(application = DeviceWithRecognizer.class)
	public void newerCommandsComeFromTheUpdaterWhenThePhoneGoesOnline() throws Exception {
		Activity home = Program.start();
		UpdateServer.register();
		UpdateServer.voiceCommands.put(java.util.Locale.getDefault().getLanguage(), "{\"v\":2,\"categories\":[\"1`Speech\"],"
				+ "\"#249\":{\"c\":\",1,\",\"cmds\":[\"what was said\"]},\"#5003\":{\"cmds\":[\"open\"]}}");
		StandIns.start();
		try {
			// the host reports a network with internet: the program asks the updater for newer commands
			MqttManagerTest.online();
			MqttManagerTest.reportNetwork(home);
			for (int i = 0; i < 300 && VoiceCommands.instance.getVersion() != 2; i++) Thread.sleep(100);
			assertEquals(249, say(home, "what was said").getIntExtra("cmd", 0));
		} finally {
			UpdateServer.voiceCommands.clear();
			StandIns.stop();
		}
	}

	@Test
	public void recognisedPhrasesRunTheMenuCommandsTheyName() throws Exception {
		// a speech recognition service on the device, and the command set as the updater stores it
		recognitionService(RuntimeEnvironment.getApplication());
		Activity home = Program.start();
		try (PrintWriter out = new PrintWriter(new File(AppContext.instance.dataDir, "voicecommands_" + java.util.Locale.getDefault().getLanguage() + ".json"))) {
			out.print("{\"v\":1,\"categories\":[\"1`Speech\"],\"errs\":[\"I did not understand %s\"],"
					+ "\"#249\":{\"c\":\",1,\",\"cmds\":[\"speech history\"],\"desc\":\"Lists what was spoken\"},"
					+ "\"#211\":{\"c\":\",1,\",\"cmds\":[\"messages\",\"message centre\"],\"desc\":\"Opens the message centre\"},"
					+ "\"#120\":{\"cmds\":[\"start\"]},\"#5003\":{\"cmds\":[\"open\"]}}");
		}
		assertTrue(VoiceCommands.getInstance(true).isReady());

		assertEquals(249, say(home, "speech history").getIntExtra("cmd", 0));
		assertEquals(211, say(home, "show me the message centre").getIntExtra("cmd", 0));
		AppContext.instance.settings.beginEdit();
		AppContext.instance.settings.setBoolean("S_10204", true);
		AppContext.instance.settings.commit();
		Program.spoken();
		assertNull(say(home, "xylophone"));
		assertTrue(Program.spoken().contains("I did not understand xylophone"));

		// the voice commands help (256) lists the category and, in it, each command's first phrase
		Activity help = Program.open(home, 256, null, null);
		assertEquals("[1`Speech]", Arrays.toString(Program.screen(help).getClass() == VoiceCommandsActivity.class ? ((VoiceCommandsActivity) Program.screen(help)).items : null));
		Program.key(help, KeyEvent.KEYCODE_ENTER);
		Activity category = Program.next(help);
		assertTrue(Arrays.asList(((VoiceCommandsActivity) Program.screen(category)).items).containsAll(Arrays.asList("249`speech history", "211`messages")));
	}
}
