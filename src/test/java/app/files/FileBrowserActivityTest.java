package app.files;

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
import app.musicplayer.AudioPlayerActivity;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {
	@Test
	public void opensByTypeAndRefusesTheTextViewerWithoutALicence() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity home = Program.start();
		File dir = AppContext.instance.dataDir;
		Files.write(new File(dir, "a-notes.txt").toPath(), "Shopping list".getBytes());
		Files.write(new File(dir, "b-song.mp3").toPath(), new byte[16]);
		Activity browser = Program.open(home, 115, null, null);
		Program.spoken();
		Program.key(browser, KeyEvent.KEYCODE_DPAD_DOWN); // past "Go back"
		assertTrue(Program.spoken().toString().contains("a-notes.txt"));

		Program.key(browser, KeyEvent.KEYCODE_ENTER); // a-notes.txt: no licence, so no TextViewer
		Intent asked = shadowOf(browser).getNextStartedActivity();
		assertTrue(String.valueOf(asked), asked == null || !"app.editor.TextViewer".equals(asked.getStringExtra("uiclassname")));

		Program.key(browser, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(browser, KeyEvent.KEYCODE_ENTER); // b-song.mp3 always opens in the player
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (play == null) play = shadowOf(browser).getNextStartedActivity();
		assertEquals(AudioPlayerActivity.class.getCanonicalName(), play.getStringExtra("uiclassname"));
		assertEquals(new File(dir, "b-song.mp3").getAbsolutePath(), play.getStringExtra("filetoplay"));
	}
}
