package app.files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core2.AppContext;
import app.musicplayer.AudioPlayerActivity;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {
	/**
	 * FileProvider keeps the folders it resolved in a static cache that outlives a test, while each
	 * test has its own data folder: a file of this test would be looked up under an earlier one's.
	 */
	@Before
	public void forgetResolvedFolders() throws Exception {
		java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	@Test
	public void opensByTypeAndRefusesTheTextViewerWithoutALicence() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity home = Program.start();
		File dir = AppContext.instance.dataDir;
		Files.write(new File(dir, "a-notes.txt").toPath(), "Shopping list".getBytes());
		Files.write(new File(dir, "b-song.mp3").toPath(), new byte[16]);
		Files.write(new File(dir, "c-paper.pdf").toPath(), "%PDF-1.4".getBytes());
		Activity browser = Program.open(home, 115, null, null);
		assertEquals(8, Program.lastAsk(browser).requestCode); // from "/" in the Corvus folder the storage chooser opens first
		Program.lastStarted(); // left unanswered: the browser stays in the Corvus folder
		Program.spoken();
		Program.key(browser, KeyEvent.KEYCODE_DPAD_DOWN); // past "Go back"
		assertTrue(Program.spoken().toString().contains("a-notes.txt"));

		Program.key(browser, KeyEvent.KEYCODE_ENTER); // a-notes.txt: no licence, so no TextViewer
		Intent asked = app.extract.TextExtractActivityTest.waitForStart(); // but an outside viewer, started from a thread of the browser
		assertEquals(Intent.ACTION_VIEW, asked.getAction());
		assertEquals("a-notes.txt", asked.getData().getLastPathSegment());

		Program.key(browser, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(browser, KeyEvent.KEYCODE_ENTER); // b-song.mp3 always opens in the player
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (play == null) play = shadowOf(browser).getNextStartedActivity();
		assertEquals(AudioPlayerActivity.class.getCanonicalName(), play.getStringExtra("uiclassname"));
		assertEquals(new File(dir, "b-song.mp3").getAbsolutePath(), play.getStringExtra("filetoplay"));

		Program.key(browser, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.lastStarted();
		Program.lastAsk(browser);
		Program.key(browser, KeyEvent.KEYCODE_ENTER); // c-paper.pdf: no licence, so no text extraction
		org.robolectric.shadows.ShadowActivity.IntentForResult ask = Program.lastAsk(browser);
		assertTrue(ask == null || ask.requestCode != 108);
		Intent viewer = app.extract.TextExtractActivityTest.waitForStart(); // an outside viewer is offered instead, from a thread of the browser
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("c-paper.pdf", viewer.getData().getLastPathSegment());
	}

	/** Unzips as the licence check of openFile hands a licensed user over to: into the first folder offered, the archive's name. */
	static void unzipIntoTheOfferedFolder(Activity browser, File archive) throws Exception {
		Intent unzip = new Intent(browser, sk.rentario.corvus.UIUniversalActivity.class).putExtra("zipfile", archive.getAbsolutePath())
				.putExtra("uiclassname", ZipExtractTask.class.getCanonicalName());
		Program.screen(browser).startActivityForResultHost(unzip, 104);
		Activity task = Program.asked(browser);
		Activity where = Program.asked(task);               // extract to: the archive's name or the current folder
		Program.key(where, KeyEvent.KEYCODE_ENTER);
		Program.returned(where);
		for (int i = 0; i < 250 && !task.isFinishing(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		Program.returned(task);
	}

	static void menu(Activity browser, int command) {
		Program.key(browser, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.answerLast(browser, Activity.RESULT_OK, new Intent().putExtra("position", command));
	}

	/** Moves down (or up) until the spoken item starts with name. */
	public static void go(Activity browser, int key, String name) {
		Program.spoken();
		for (int i = 0; i < 10; i++) {
			Program.key(browser, key);
			List<String> said = Program.spoken();
			if (!said.isEmpty() && said.get(said.size() - 1).contains(name)) return;
		}
		fail(name + " not found");
	}

	@Test
	public void makesAFolderRenamesCopiesAndDeletesButUnzipsOnlyWithALicence() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity home = Program.start();
		File dir = AppContext.instance.dataDir;
		Files.write(new File(dir, "a-notes.txt").toPath(), "Shopping list".getBytes());
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new File(dir, "c-pack.zip")))) {
			zip.putNextEntry(new java.util.zip.ZipEntry("inside.txt"));
			zip.write("packed".getBytes());
		}
		Activity browser = Program.open(home, 115, null, null);

		menu(browser, 5); // New folder
		Program.answerLast(browser, Activity.RESULT_OK, new Intent().putExtra("text", "box"));
		assertTrue(new File(dir, "box").isDirectory());

		go(browser, KeyEvent.KEYCODE_DPAD_DOWN, "a-notes.txt");
		menu(browser, 3); // Rename
		Program.answerLast(browser, Activity.RESULT_OK, new Intent().putExtra("text", "list.txt"));
		assertFalse(new File(dir, "a-notes.txt").exists());
		assertTrue(new File(dir, "list.txt").isFile());

		menu(browser, 511); // Copy list.txt
		go(browser, KeyEvent.KEYCODE_DPAD_UP, "box");
		Program.key(browser, KeyEvent.KEYCODE_ENTER);
		menu(browser, 510); // Paste into box
		Activity copying = Program.asked(browser);
		for (int i = 0; i < 100 && !copying.isFinishing(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		Program.returned(copying);
		assertEquals("Shopping list", new String(Files.readAllBytes(new File(dir, "box/list.txt").toPath())));
		assertTrue(new File(dir, "list.txt").isFile()); // a copy keeps the original

		Program.key(browser, KeyEvent.KEYCODE_ESCAPE); // back up
		go(browser, KeyEvent.KEYCODE_DPAD_DOWN, "list.txt");
		menu(browser, 513); // Delete
		Program.answerLast(browser, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		assertFalse(new File(dir, "list.txt").exists());

		go(browser, KeyEvent.KEYCODE_DPAD_DOWN, "c-pack.zip");
		Program.lastStarted();
		Program.key(browser, KeyEvent.KEYCODE_ENTER); // no licence: no unzipping
		Intent asked = app.extract.TextExtractActivityTest.waitForStart(); // an outside viewer is offered instead, from a thread of the browser
		assertEquals(Intent.ACTION_VIEW, asked.getAction());
		assertEquals("c-pack.zip", asked.getData().getLastPathSegment());
	}

	@Test
	public void unzipsWithItsFoldersIntoTheChosenFolder() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity home = Program.start();
		File dir = AppContext.instance.dataDir;
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new File(dir, "pack.zip")))) {
			zip.putNextEntry(new java.util.zip.ZipEntry("empty/"));
			zip.putNextEntry(new java.util.zip.ZipEntry("letters/"));
			zip.putNextEntry(new java.util.zip.ZipEntry("letters/eva.txt"));
			zip.write("Dear Eva".getBytes());
		}
		Activity browser = Program.open(home, 115, null, null);
		go(browser, KeyEvent.KEYCODE_DPAD_DOWN, "pack.zip");
		unzipIntoTheOfferedFolder(browser, new File(dir, "pack.zip"));   // "pack"
		assertTrue(new File(dir, "pack/empty").isDirectory());
		assertEquals("Dear Eva", new String(Files.readAllBytes(new File(dir, "pack/letters/eva.txt").toPath())));
	}

	@Test
	public void deletingAFolderKeepsWhatALinkInItPointsTo() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity home = Program.start();
		File dir = AppContext.instance.dataDir;
		new File(dir, "keep").mkdirs();
		Files.write(new File(dir, "keep/letter.txt").toPath(), "Dear Eva".getBytes());
		new File(dir, "box").mkdirs();
		Files.createSymbolicLink(new File(dir, "box/link").toPath(), new File(dir, "keep").toPath());
		Activity browser = Program.open(home, 115, null, null);
		go(browser, KeyEvent.KEYCODE_DPAD_DOWN, "box");
		menu(browser, 513); // Delete
		Program.answerLast(browser, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		assertFalse(new File(dir, "box").exists());
		assertEquals("Dear Eva", new String(Files.readAllBytes(new File(dir, "keep/letter.txt").toPath())));
	}

	@Test
	public void unzipsAnArchiveWhoseNameHasNoDot() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity home = Program.start();
		File dir = AppContext.instance.dataDir;
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new File(dir, "packzip")))) {
			zip.putNextEntry(new java.util.zip.ZipEntry("eva.txt"));
			zip.write("Dear Eva".getBytes());
		}
		Activity browser = Program.open(home, 115, null, null);
		go(browser, KeyEvent.KEYCODE_DPAD_DOWN, "packzip");
		unzipIntoTheOfferedFolder(browser, new File(dir, "packzip"));    // "packzip1", as the archive holds "packzip"
		assertEquals("Dear Eva", new String(Files.readAllBytes(new File(dir, "packzip1/eva.txt").toPath())));
	}

	@Test
	public void movesAFileIntoAFolder() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity home = Program.start();
		File dir = AppContext.instance.dataDir;
		new File(dir, "box").mkdirs();
		Files.write(new File(dir, "letter.txt").toPath(), "Dear Eva".getBytes());
		Activity browser = Program.open(home, 115, null, null);
		go(browser, KeyEvent.KEYCODE_DPAD_DOWN, "letter.txt");
		menu(browser, 1); // Cut
		go(browser, KeyEvent.KEYCODE_DPAD_UP, "box");
		Program.key(browser, KeyEvent.KEYCODE_ENTER);
		menu(browser, 510); // Paste into box
		assertFalse(new File(dir, "letter.txt").exists());
		assertEquals("Dear Eva", new String(Files.readAllBytes(new File(dir, "box/letter.txt").toPath())));
	}

	@Test
	public void refusesToMoveAFolderIntoItself() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity home = Program.start();
		File dir = AppContext.instance.dataDir;
		new File(dir, "box").mkdirs();
		Files.write(new File(dir, "box/letter.txt").toPath(), "Dear Eva".getBytes());
		Activity browser = Program.open(home, 115, null, null);
		go(browser, KeyEvent.KEYCODE_DPAD_DOWN, "box");
		menu(browser, 1); // Cut
		Program.key(browser, KeyEvent.KEYCODE_ENTER);
		Program.lastStarted();
		menu(browser, 510); // Paste into box itself
		org.robolectric.shadows.ShadowActivity.IntentForResult ask = Program.lastAsk(browser);
		assertTrue(ask == null || ask.requestCode != 58); // no copying, which would delete the box after
		assertEquals(AppContext.instance.context.getString(sk.rentario.corvus.R.string.msg_canot_cut_to_subdirectory), Program.lastStarted().getStringExtra("text"));
		assertEquals("Dear Eva", new String(Files.readAllBytes(new File(dir, "box/letter.txt").toPath())));
	}

	@Test
	public void aMoveOntoAFileOfTheSameNameDoesNotReplaceItUnasked() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity home = Program.start();
		File dir = AppContext.instance.dataDir;
		new File(dir, "box").mkdirs();
		Files.write(new File(dir, "box/letter.txt").toPath(), "Dear Eva".getBytes());
		Files.write(new File(dir, "letter.txt").toPath(), "Dear Ann".getBytes());
		Activity browser = Program.open(home, 115, null, null);
		go(browser, KeyEvent.KEYCODE_DPAD_DOWN, "letter.txt");
		menu(browser, 1); // Cut
		go(browser, KeyEvent.KEYCODE_DPAD_UP, "box");
		Program.key(browser, KeyEvent.KEYCODE_ENTER);
		menu(browser, 510); // Paste into box
		assertEquals("Dear Eva", new String(Files.readAllBytes(new File(dir, "box/letter.txt").toPath())));
		assertEquals(58, Program.lastAsk(browser).requestCode); // the copying, which asks before it overwrites
		assertTrue(new File(dir, "letter.txt").isFile());
	}

	@Test
	public void picksTheFolderTheRecorderRecordsInto() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_MICROPHONE, true);
		Program.start();
		File lectures = new File(AppContext.instance.dataDir, "recordings/lectures");
		lectures.mkdirs();
		new File(lectures.getParentFile(), "talks").mkdirs();
		Files.write(new File(lectures.getParentFile(), "old.mp4").toPath(), new byte[8]);
		Activity recorder = Program.open(Program.start(), 159, null, null);
		Program.key(recorder, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(recorder, KeyEvent.KEYCODE_DPAD_DOWN); // Folder
		Program.key(recorder, KeyEvent.KEYCODE_ENTER);
		Activity browser = Program.asked(recorder);
		assertTrue(((FileBrowserActivity) Program.screen(browser)).directoryBrowserMode);
		assertTrue(Program.spoken().toString().contains("lectures , Folder, 1 Of2")); // only folders are listed
		Program.key(browser, KeyEvent.KEYCODE_ENTER); // into it
		menu(browser, 500); // OK: this folder
		assertTrue(browser.isFinishing());
		Program.returned(browser);

		Program.key(recorder, KeyEvent.KEYCODE_DPAD_UP);
		Program.key(recorder, KeyEvent.KEYCODE_DPAD_UP);
		Program.key(recorder, KeyEvent.KEYCODE_ENTER); // Start recording
		android.media.MediaRecorder microphone = ((app.recorder.RecorderActivity) Program.screen(recorder)).recorder;
		assertEquals(lectures.getPath(), new File(shadowOf(microphone).getOutputPath()).getParent());
		Program.key(recorder, KeyEvent.KEYCODE_ENTER); // Stop
	}

	@Test
	public void aCopyStartedWithoutAPathListJustCloses() {
		Activity home = Program.start();
		Intent copy = new Intent(home, sk.rentario.corvus.UIUniversalActivity.class).putExtra("title", "Copying").putExtra("position", 0)
				.putExtra("strings", new int[]{sk.rentario.corvus.R.array.copyingstr}).putExtra("source", "/a").putExtra("destination", "/b")
				.putExtra("uiclassname", FileCopyTask.class.getCanonicalName()); // no "pathes"
		Activity task = org.robolectric.Robolectric.buildActivity(sk.rentario.corvus.UIUniversalActivity.class, copy).setup().get();
		assertTrue(task.isFinishing());
	}
}
