package app.recorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

import app.core2.AppContext;
import app.musicplayer.AudioPlayerActivity;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {
	File recordings;

	@Before
	public void microphone() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
		Program.start();
		recordings = new File(AppContext.instance.dataDir, "recordings");
	}

	static ShadowMediaRecorder recorder(Activity host) {
		RecorderActivity screen = (RecorderActivity) Program.screen(host);
		return screen.recorder == null ? null : shadowOf(screen.recorder);
	}

	/** What the microphone gives while recording: the device writes it to the recorder's file. */
	static void speak(ShadowMediaRecorder recorder) throws Exception {
		Files.write(Paths.get(recorder.getOutputPath()), new byte[256]);
	}

	@Test
	public void recordsUnderAChosenNameAndPlaysItBack() throws Exception {
		recordings.mkdirs(); // the recordings folder of the program's data
		Activity host = Program.open(Program.start(), 159, null, null);
		RecorderActivity screen = (RecorderActivity) Program.screen(host);
		Program.key(host, KeyEvent.KEYCODE_DPAD_DOWN); // File name
		Program.key(host, KeyEvent.KEYCODE_ENTER);
		Program.answerLast(host, Activity.RESULT_OK, new Intent().putExtra("text", "my talk!"));
		assertEquals("Error ", Program.lastStarted().getStringExtra("title")); // refused
		Program.key(host, KeyEvent.KEYCODE_ENTER);
		Program.answerLast(host, Activity.RESULT_OK, new Intent().putExtra("text", "interview.mp4"));
		assertTrue(Program.spoken().toString(), Program.shown(host).contains("File name\ninterview.mp4"));

		Program.key(host, KeyEvent.KEYCODE_DPAD_UP);
		Program.key(host, KeyEvent.KEYCODE_ENTER); // Start recording
		ShadowMediaRecorder recording = recorder(host);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
		assertEquals(new File(recordings, "interview.mp4").getPath(), new File(recording.getOutputPath()).getPath());
		assertEquals(44100, recording.getAudioSamplingRate());
		speak(recording);
		assertTrue(Program.shown(host).toString(), Program.shown(host).toString().contains("Stop recording"));
		Program.key(host, KeyEvent.KEYCODE_ENTER); // Stop
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
		assertNull(screen.recorder);

		for (int i = 0; i < 3; i++) Program.key(host, KeyEvent.KEYCODE_DPAD_DOWN); // Play the recording
		Program.key(host, KeyEvent.KEYCODE_ENTER);
		Intent play = Program.lastStarted();
		assertEquals(AudioPlayerActivity.class.getCanonicalName(), play.getStringExtra("uiclassname"));
		assertEquals(new File(recordings, "interview.mp4").getPath(), new File(play.getStringArrayExtra("filestoplay")[0]).getPath());
	}

	@Test
	public void recordingAgainAfterTheMenuKeepsTheEarlierRecording() throws Exception {
		recordings.mkdirs();
		Activity host = Program.open(Program.start(), 159, null, null);
		Program.key(host, KeyEvent.KEYCODE_DPAD_DOWN); // File name
		Program.key(host, KeyEvent.KEYCODE_ENTER);
		Program.answerLast(host, Activity.RESULT_OK, new Intent().putExtra("text", "interview.mp4"));
		Program.key(host, KeyEvent.KEYCODE_DPAD_UP);
		Program.key(host, KeyEvent.KEYCODE_ENTER); // Start recording
		speak(recorder(host));
		Program.key(host, KeyEvent.KEYCODE_ENTER); // Stop
		for (int i = 0; i < 4; i++) Program.key(host, KeyEvent.KEYCODE_DPAD_DOWN); // Menu
		Program.key(host, KeyEvent.KEYCODE_ENTER);
		Program.lastStarted(); // the main menu, left again
		for (int i = 0; i < 4; i++) Program.key(host, KeyEvent.KEYCODE_DPAD_UP); // a new file name is shown
		Program.key(host, KeyEvent.KEYCODE_ENTER); // Start recording
		assertNotEquals(new File(recordings, "interview.mp4").getPath(), new File(recorder(host).getOutputPath()).getPath());
	}

	@Test
	public void startsAtOnceForTheShortcutAndClosesAfterStopping() throws Exception {
		Activity host = Program.open(Program.start(), 242, null, null);
		assertTrue(host.isFinishing()); // no recordings folder yet: nothing to record into
		Program.lastStarted();

		recordings.mkdirs();
		host = Program.open(Program.start(), 242, null, null);
		Thread.sleep(400);
		ShadowLooper.idleMainLooper();
		ShadowMediaRecorder recording = recorder(host);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
		assertTrue(new File(recording.getOutputPath()).getName().matches("\\d{14}\\.mp4"));
		speak(recording);
		Program.key(host, KeyEvent.KEYCODE_ENTER); // Stop
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
		assertTrue(host.isFinishing());
		assertEquals(1, recordings.list().length);
	}

	@Test
	public void closesTheShortcutRecordingWhenTheRecorderFails() throws Exception {
		recordings.mkdirs();
		Activity host = Program.open(Program.start(), 242, null, null);
		Thread.sleep(400);
		ShadowLooper.idleMainLooper();
		RecorderActivity screen = (RecorderActivity) Program.screen(host);
		ShadowMediaRecorder recording = recorder(host);
		screen.onError(screen.recorder, android.media.MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0); // the recorder reports an error
		ShadowLooper.idleMainLooper();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
		assertTrue(host.isFinishing());
	}
}
