package app.musicplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.core2.AppContext;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.UIUniversalActivity;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {
	File album;

	@Before
	public void music() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Every file plays for a minute and is ready at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Program.start();
		album = new File(AppContext.instance.dataDir, "music/Album");
		album.mkdirs();
		Files.write(new File(album, "one.mp3").toPath(), new byte[64]);
		Files.write(new File(album, "two.mp3").toPath(), new byte[64]);
		AppContext.instance.settings.beginEdit();
		AppContext.instance.settings.setString("S_10070", album.getParent());
		AppContext.instance.settings.commit();
	}

	static Activity start(Intent intent) {
		Activity started = Robolectric.buildActivity(UIUniversalActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return started;
	}

	/** The player screen gets the window focus (back from a dialog), which (re)starts playing. */
	static AudioPlayerActivity focused(Activity host) {
		host.onWindowFocusChanged(true);
		ShadowLooper.idleMainLooper();
		return (AudioPlayerActivity) Program.screen(host);
	}

	static void menu(Activity host, int command) {
		Program.key(host, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.answerLast(host, Activity.RESULT_OK, new Intent().putExtra("position", command));
	}

	/** Presses down in the list until the spoken item holds text. */
	static void downTo(Activity host, String text) {
		for (int i = 0; i < 6; i++) {
			Program.key(host, KeyEvent.KEYCODE_DPAD_DOWN);
			if (Program.spoken().toString().contains(text)) return;
		}
		fail(text + " not found");
	}

	@Test
	public void playsAFileSavesABookmarkAndReopensIt() {
		Activity menu = Program.open(Program.start(), 156, null, null);
		downTo(menu, "Browse music");
		Program.key(menu, KeyEvent.KEYCODE_ENTER);
		Activity browser = start(Program.lastStarted());
		downTo(browser, "Album");
		Program.key(browser, KeyEvent.KEYCODE_ENTER);
		downTo(browser, "two.mp3");
		Program.key(browser, KeyEvent.KEYCODE_ENTER);
		Activity host = start(Program.lastStarted());
		AudioPlayerActivity player = focused(host);
		MediaPlayer media = player.exoPlayer.mediaPlayer;
		assertTrue(media.isPlaying());
		assertTrue(AudioPlayerActivity.isPlaying());
		assertEquals(new File(album, "two.mp3").getAbsolutePath(), player.playlist[player.playlistIndex]);
		assertEquals(2, player.playlist.length);

		ShadowLooper.idleMainLooper(7, java.util.concurrent.TimeUnit.SECONDS);
		menu(host, 0); // Save bookmark: opening the menu pauses at 7 s
		assertFalse(media.isPlaying());
		File marks = new File(album.getParentFile(), "Album.amark");
		assertEquals(new File(album, "two.mp3").getAbsolutePath() + ";7000;0;1.0;1.0;", BookmarksActivity.readBookmarks(marks).getFirst().toString());
		player = focused(host);
		assertEquals(7000, player.exoPlayer.getCurrentPosition());
		player.finishActivity();

		Program.open(Program.start(), 262, null, null); // Recent bookmarks
		Activity bookmarks = start(Program.lastStarted());
		assertTrue(Program.shown(bookmarks).toString(), Program.shown(bookmarks).contains("two.mp3\n00:07"));
		Program.key(bookmarks, KeyEvent.KEYCODE_ENTER);
		player = focused(start(Program.lastStarted()));
		assertTrue(player.exoPlayer.mediaPlayer.isPlaying());
		assertEquals(7000, player.exoPlayer.getCurrentPosition());
		player.finishActivity();
	}

	@Test
	public void changesTheSpeedAndResumesTheLastPlayback() {
		Intent play = new Intent(RuntimeEnvironment.getApplication(), UIUniversalActivity.class)
				.putExtra("filetoplay", new File(album, "one.mp3").getAbsolutePath())
				.putExtra("uiclassname", AudioPlayerActivity.class.getCanonicalName());
		Activity host = start(play);
		focused(host);
		menu(host, 4); // Speed
		AudioPlayerActivity player = focused(host);
		Program.spoken();
		Program.key(host, KeyEvent.KEYCODE_DPAD_UP); // 110 %
		assertTrue(Program.spoken().toString().contains("110"));
		assertEquals(1.1f, player.exoPlayer.getPlaybackParameters().speed, 0.001f);
		Program.key(host, KeyEvent.KEYCODE_ENTER); // keep it
		assertEquals(1.1f, player.playbackSpeed, 0.001f);
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		player.finishActivity(); // the last playback is kept with its speed

		Program.open(Program.start(), 239, null, null); // Resume playback
		player = focused(start(Program.lastStarted()));
		assertEquals(new File(album, "one.mp3").getAbsolutePath(), player.playlist[player.playlistIndex]);
		assertEquals(1.1f, player.exoPlayer.getPlaybackParameters().speed, 0.001f);
		assertTrue(player.exoPlayer.getCurrentPosition() >= 3000);
		player.finishActivity();
	}
	/** Holds a key for one repeat step of the device profile, then lets it go. */
	static void hold(Activity host, int keyCode) {
		int step = AppContext.instance.deviceProfile.getScanSpeed();
		for (KeyEvent event : new KeyEvent[] {new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0),
				new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, step), new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0)}) {
			host.dispatchKeyEvent(event);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void seeksWithTheTrackKeysWithinTheFileAndJumpsToATime() {
		Intent play = new Intent(RuntimeEnvironment.getApplication(), UIUniversalActivity.class)
				.putExtra("filetoplay", new File(album, "one.mp3").getAbsolutePath())
				.putExtra("uiclassname", AudioPlayerActivity.class.getCanonicalName());
		Activity host = start(play);
		AudioPlayerActivity player = focused(host);
		ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
		hold(host, KeyEvent.KEYCODE_MEDIA_NEXT); // 5 s forward at the repeat and 5 s more on release
		assertEquals(20000, player.exoPlayer.getCurrentPosition());
		for (int i = 0; i < 3; i++) hold(host, KeyEvent.KEYCODE_MEDIA_PREVIOUS); // not before the start
		assertEquals(0, player.exoPlayer.getCurrentPosition());
		assertEquals(new File(album, "one.mp3").getAbsolutePath(), player.playlist[player.playlistIndex]); // still the same file

		menu(host, 3); // Jump to time: asked from where it is
		org.robolectric.shadows.ShadowActivity.IntentForResult ask = Program.lastAsk(host);
		assertEquals(1447887600000L, ask.intent.getLongExtra("datetime", -1));
		shadowOf(host).callOnActivityResult(ask.requestCode, Activity.RESULT_OK, new Intent().putExtra("datetime", 1447887600000L + 57000));
		player = focused(host);
		assertEquals(57000, player.exoPlayer.getCurrentPosition());
		hold(host, KeyEvent.KEYCODE_MEDIA_NEXT); // to the end of the file: the next one of the folder plays
		assertEquals(new File(album, "two.mp3").getAbsolutePath(), player.playlist[player.playlistIndex]);
		assertTrue(player.exoPlayer.mediaPlayer.isPlaying());
		player.finishActivity();
	}

	@Test
	public void tellsWhenAFileOfThePlaylistCannotBeRead() throws Exception {
		File gone = new File(album, "three.mp3");
		Files.write(gone.toPath(), new byte[64]);
		ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				android.net.Uri.fromFile(gone)), new java.io.IOException("unreadable")); // the player cannot read it
		Intent play = new Intent(RuntimeEnvironment.getApplication(), UIUniversalActivity.class)
				.putExtra("filestoplay", new String[] {new File(album, "one.mp3").getAbsolutePath(), gone.getAbsolutePath()})
				.putExtra("uiclassname", AudioPlayerActivity.class.getCanonicalName());
		Activity host = start(play);
		AudioPlayerActivity player = focused(host);
		ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS); // one.mp3 ends
		assertEquals(gone.getAbsolutePath(), player.playlist[player.playlistIndex]);
		Intent notice = Program.lastStarted();
		assertNotNull(notice);
		assertEquals("Unable to play file: " + gone.getAbsolutePath(), notice.getStringExtra("text"));
		assertFalse(player.loading);
	}

	@Test
	public void aPodcastBehindAnEncodedSlashIsSavedUnderItsOwnName() {
		assertEquals("episode.mp3", AudioPlayerActivity.extractFileName("https://cdn.example/podcasts/show%2Fepisode.mp3"));
	}

	@Test
	public void aBookmarkWithAnEmptySpeedLeavesTheSpeedUnset() {
		Bookmark b = new Bookmark();
		assertTrue(b.parse("/music/a.mp3;5000;;1.5;;x"));  // a further field keeps the empty speed field
		assertFalse(b.hasSpeed());
	}
}
