package app.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.ListScreen;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.UIUniversalActivity;
import standin.LibraryServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LibrariesScreenTest {
	@Before
	public void servers() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		StandIns.start();
		LibraryServer.register();
		DownloadQueue.instance = null; // its DownloadManager and receiver belong to an earlier test's application
		LibrarySettingsFragment.prefs = null; // kept with an earlier test's data folder
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	/**
	 * Runs the main looper until the screen shows its catalogue page (fetched on a worker thread, which
	 * clears loading before it posts the drawing), up to 30 s for a loaded machine.
	 */
	static void loaded(Activity host) throws InterruptedException {
		ListScreen screen = (ListScreen) Program.screen(host);
		String wait = screen.translate("msg_wait");
		for (int i = 0; i < 600 && (screen.loading || Program.shown(host).contains(wait)); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
		assertFalse("still loading: " + Program.shown(host), screen.loading || Program.shown(host).contains(wait));
	}

	/** The answer a dialog started for request gives back to the screen. */
	static void answer(Activity host, int request, Intent data) {
		Program.screen(host).onActivityResultHost(request, Activity.RESULT_OK, data);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void choosesActiveLibraries() {
		Activity libs = Program.open(Program.start(), 181, null, null);
		LibrariesScreen screen = (LibrariesScreen) Program.screen(libs);
		assertTrue(Program.shown(libs).contains("SKN - Slovak library for the blind"));
		answer(libs, 103, new Intent().putExtra("position", 517)); // context menu: Active libraries
		Activity dialog = Program.next(libs);
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8}, dialog.getIntent().getIntArrayExtra("multiselecteditems"));
		answer(libs, 0x205, new Intent().putExtra("multiselecteditems", new int[] {2, 6}));
		screen.onStopHost();
		assertEquals("2,6", LibrariesScreen.getActiveLibraryIds(libs));
		assertEquals(Arrays.asList("2`DKZP - Digital library", "6`Other sources", "243`Find in all libraries", "-1`Favourite books of all libraries"),
				Arrays.asList(screen.items));
	}

	@Test
	public void browsesAuthorsAndKeepsAFavourite() throws Exception {
		Activity libs = Program.open(Program.start(), 181, null, null);
		Program.key(libs, KeyEvent.KEYCODE_DPAD_DOWN); // DKZP
		Program.key(libs, KeyEvent.KEYCODE_ENTER);
		Activity library = Program.next(libs);
		Program.key(library, KeyEvent.KEYCODE_DPAD_DOWN); // Authors
		Program.key(library, KeyEvent.KEYCODE_ENTER);
		Activity authors = Program.next(library);
		loaded(authors);
		assertTrue(Program.shown(authors).toString(), Program.shown(authors).toString().contains("Anna Novak"));
		Program.key(authors, KeyEvent.KEYCODE_ENTER);
		Activity books = Program.next(authors);
		loaded(books);
		assertEquals(2, ((BookListActivity) Program.screen(books)).books.length());
		Program.spoken();
		Program.key(books, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(Program.spoken().toString().contains("Lake Stories"));
		answer(books, 103, new Intent().putExtra("position", 2)); // Add to favourites

		Activity favourites = Program.open(Program.start(), 181, null, null);
		Program.screen(favourites).onStopHost(); // as when it was left for another screen: the list gains "Favourite books"
		for (int i = 0; i < 12 && !Program.shown(favourites).toString().contains("Favourite books of all libraries"); i++) Program.key(favourites, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(favourites, KeyEvent.KEYCODE_ENTER);
		Activity favouriteList = Program.next(favourites);
		loaded(favouriteList);
		assertTrue(Program.shown(favouriteList).toString(), Program.shown(favouriteList).toString().contains("Lake Stories"));
		answer(favouriteList, 103, new Intent().putExtra("position", 0x201)); // Delete
		answer(favouriteList, 0x2c, new Intent().putExtra("position", 500)); // OK
		assertEquals(0, FavoritesDatabase.getInstance().getFavorites("", 1, 0, 100).length());
	}

	@Test
	public void browsesBooksByGenre() throws Exception {
		Activity libs = Program.open(Program.start(), 181, null, null);
		Program.key(libs, KeyEvent.KEYCODE_DPAD_DOWN); // DKZP
		Program.key(libs, KeyEvent.KEYCODE_ENTER);
		Activity library = Program.next(libs);
		Program.key(library, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(library, KeyEvent.KEYCODE_DPAD_DOWN); // Genres
		Program.key(library, KeyEvent.KEYCODE_ENTER);
		Activity genres = Program.next(library);
		loaded(genres);
		Program.spoken();
		for (int i = 0; i < 4 && !Program.spoken().toString().contains("Short stories"); i++) Program.key(genres, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(Program.shown(genres).toString(), Program.shown(genres).toString().contains("Short stories"));
		Program.key(genres, KeyEvent.KEYCODE_ENTER);
		Activity books = Program.next(genres);
		loaded(books);
		assertEquals(1, ((BookListActivity) Program.screen(books)).books.length());
		assertEquals("Lake Stories", ((BookListActivity) Program.screen(books)).books.getJSONObject(0).getString("title"));
	}

	@Test
	public void filtersTheGenresThatArriveAfterAFilterTypedWhileLoading() throws Exception {
		java.util.concurrent.CountDownLatch catalogue = new java.util.concurrent.CountDownLatch(1);
		StandIns.register("api.bookservice.example", exchange -> { // the genres come late
			try {
				catalogue.await(30, java.util.concurrent.TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			StandIns.reply(exchange, 200, "application/json", "{\"Adventure\":1,\"Novel\":1,\"Short stories\":1}");
		});
		Activity libs = Program.open(Program.start(), 181, null, null);
		Program.key(libs, KeyEvent.KEYCODE_DPAD_DOWN); // DKZP
		Program.key(libs, KeyEvent.KEYCODE_ENTER);
		Activity library = Program.next(libs);
		Program.key(library, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(library, KeyEvent.KEYCODE_DPAD_DOWN); // Genres
		Program.key(library, KeyEvent.KEYCODE_ENTER);
		Activity genres = Program.next(library);
		answer(genres, 54, new Intent().putExtra("text", "novel")); // Find, while the list still loads
		catalogue.countDown();
		loaded(genres);
		answer(genres, 54, new Intent().putExtra("text", "novel")); // Find again, in the loaded list
		assertEquals(Arrays.asList("1`Novel"), Arrays.asList(((GenreList) Program.screen(genres)).items));
	}

	@Test
	public void searchesTheFullTextOfActiveLibraries() throws Exception {
		Activity search = Program.open(Program.start(), 243, null, null);
		answer(search, 3, new Intent().putExtra("text", "lake")); // description
		for (int i = 0; i < 4; i++) Program.key(search, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(search, KeyEvent.KEYCODE_ENTER); // Search
		Activity books = Program.next(search);
		loaded(books);
		assertEquals("The Silent Lake", ((BookListActivity) Program.screen(books)).books.getJSONObject(0).getString("title"));
		assertEquals(1, ((BookListActivity) Program.screen(books)).books.length());
	}

	@Test
	public void downloadsABookAndListsItInDownloads() throws Exception {
		Activity libs = Program.open(Program.start(), 181, null, null);
		for (int i = 0; i < 5; i++) Program.key(libs, KeyEvent.KEYCODE_DPAD_DOWN); // Other sources
		Program.key(libs, KeyEvent.KEYCODE_ENTER);
		Activity library = Program.next(libs);
		Program.key(library, KeyEvent.KEYCODE_ENTER); // All books
		Activity books = Program.next(library);
		loaded(books);
		answer(books, 103, new Intent().putExtra("position", 1)); // Download
		DownloadManager manager = (DownloadManager) libs.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor queued = null;
		for (int i = 0; i < 100 && (queued == null || queued.getCount() == 0); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			queued = manager.query(new DownloadManager.Query());
		}
		assertEquals(1, queued.getCount());
		queued.moveToFirst();
		assertEquals("http://api.bookcatalog.example/files/old-mill.txt", queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
		// Saved under the library folder with one extra last character, cut off when the download completes.
		assertTrue(android.net.Uri.parse(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath().endsWith("/library/old-mill.txtt"));
		// The device finishes the download: the file is there and DownloadManager says so.
		java.io.File saved = new java.io.File(android.net.Uri.parse(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
		java.nio.file.Files.write(saved.toPath(), LibraryServer.files.get("old-mill.txt").getBytes());
		long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
		DownloadManager.Request request = shadowOf(manager).getRequest(id);
		((org.robolectric.shadows.ShadowDownloadManager.ShadowRequest) org.robolectric.shadow.api.Shadow.extract(request)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		request.setDestinationUri(android.net.Uri.fromFile(saved)); // reported as DownloadManager does: file:///path
		libs.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		ShadowLooper.idleMainLooper();
		assertTrue(new java.io.File(saved.getParentFile(), "old-mill.txt").isFile()); // its real name now
		Program.key(library, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(library, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(library, KeyEvent.KEYCODE_DPAD_DOWN); // Downloaded files
		Program.key(library, KeyEvent.KEYCODE_ENTER);
		Activity downloaded = Program.next(library);
		Program.spoken();
		Program.key(downloaded, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(Program.shown(downloaded).toString(), Program.spoken().toString().contains("old-mill.txt"));
		// DownloadsScreen (context menu: Downloads) walks DownloadManager's cursor with move(), which Robolectric's cursor lacks.
	}

	@Test
	public void aDigibooksBookWithoutFileTypesIsNotQueued() {
		Program.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIUniversalActivity.class)
				.putExtra("uiclassname", BookListActivity.class.getCanonicalName())
				.putExtra("jsondata", "[{\"id\":\"501\",\"library\":\"5\",\"title\":\"Night Train\"}]");
		Activity books = Robolectric.buildActivity(UIUniversalActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		answer(books, 103, new Intent().putExtra("position", 1)); // Download: there is no file type to choose
		assertFalse(books.isFinishing());
		assertEquals(0, ((DownloadManager) books.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query()).getCount());
	}

	@Test
	public void keepsTheLoginAndShowsAnEmptyOneAsUndefined() {
		Activity libs = Program.open(Program.start(), 181, null, null);
		Program.key(libs, KeyEvent.KEYCODE_DPAD_DOWN); // DKZP
		Program.key(libs, KeyEvent.KEYCODE_ENTER);
		Activity library = Program.next(libs);
		((LibraryScreen) Program.screen(library)).onKeyActionS1();
		Program.answerLast(library, Activity.RESULT_OK, new Intent().putExtra("position", 517)); // Library settings
		Activity settings = Program.next(library);
		for (int i = 0; i < 4 && !String.join("|", Program.shown(settings)).contains("Login name"); i++) Program.key(settings, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(settings, KeyEvent.KEYCODE_ENTER);
		Program.answerLast(settings, Activity.RESULT_OK, new Intent().putExtra("text", "reader7"));
		assertTrue(String.join("|", Program.shown(settings)), Program.shown(settings).contains("Login name\nreader7"));
		assertEquals("reader7", new app.settings.PrefsBackup("corvus.books", "books").getString("S_2_51", null)); // saved
		Program.key(settings, KeyEvent.KEYCODE_ENTER);
		Program.answerLast(settings, Activity.RESULT_OK, new Intent().putExtra("text", ""));
		assertTrue(String.join("|", Program.shown(settings)), Program.shown(settings).contains("Login name\nUndefined"));
	}

	@Test
	public void opensTheMagazinesOfTheSknLibrary() {
		Activity libs = Program.open(Program.start(), 181, null, null);
		Program.key(libs, KeyEvent.KEYCODE_ENTER); // SKN: its magazines
		Activity magazines = Program.next(libs);
		assertFalse(magazines.isFinishing());
		assertEquals(1, ((LibraryActivity) Program.screen(magazines)).libraryId);
		assertTrue(Program.shown(magazines).toString(), Program.shown(magazines).contains("Articles"));
		Program.key(magazines, KeyEvent.KEYCODE_ENTER);
		Intent articles = Program.lastStarted();
		assertEquals(MagazineArticlesActivity.class.getCanonicalName(), articles.getStringExtra("uiclassname"));
		assertEquals("1", articles.getStringExtra("libraryid"));
	}
}
