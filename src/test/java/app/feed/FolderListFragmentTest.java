package app.feed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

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
import standin.FeedServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class FolderListFragmentTest {
	@Before
	public void servers() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		FolderListFragment.database = null; // each test has its own data folder
		StandIns.start();
		FeedServer.register();
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	/** Chooses command from the screen's context menu. */
	static void menu(Activity host, int command) {
		Program.key(host, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.answerLast(host, Activity.RESULT_OK, new Intent().putExtra("position", command));
	}

	static Activity start(Intent intent) {
		Activity started = Robolectric.buildActivity(UIUniversalActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return started;
	}

	/** Runs the main looper until done holds (work on other threads posts back to it). */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static boolean loaded(Activity host) {
		return !((ListScreen) Program.screen(host)).loading;
	}

	/** Adds the feed at url to the folder with the given id through FeedEditActivity. */
	static void addFeed(Activity edit, String url, int folderId) throws InterruptedException {
		if (url != null) {
			Program.key(edit, KeyEvent.KEYCODE_ENTER); // Feed address
			Program.answerLast(edit, Activity.RESULT_OK, new Intent().putExtra("text", url));
		}
		Program.key(edit, KeyEvent.KEYCODE_DPAD_DOWN); // Folder
		Program.key(edit, KeyEvent.KEYCODE_ENTER);
		Program.answerLast(edit, Activity.RESULT_OK, new Intent().putExtra("position", folderId));
		Program.key(edit, KeyEvent.KEYCODE_DPAD_DOWN); // Add
		Program.key(edit, KeyEvent.KEYCODE_ENTER);
		until(() -> edit.isFinishing());
	}

	@Test
	public void addsRefreshesReadsAndDeletesFeedMessages() throws Exception {
		Activity folders = Program.open(Program.start(), 191, null, null);
		menu(folders, 0); // New folder
		Program.answerLast(folders, Activity.RESULT_OK, new Intent().putExtra("text", "news"));
		assertTrue(Program.shown(folders).toString(), Program.shown(folders).contains("NEWS"));
		int folderId = ((FolderListFragment) Program.screen(folders)).currentItem;

		menu(folders, 10); // Add feed
		Activity edit = start(Program.lastStarted());
		addFeed(edit, "http://feeds.example/news.xml", folderId);
		assertTrue(Program.lastStarted().getStringExtra("text").startsWith("Feed added"));

		FeedServer.addItem("/news.xml", "Market on Saturday", "Fresh fruit on the square.", null);
		menu(folders, 4); // Refresh all
		until(() -> loaded(folders));
		assertEquals("Town News: 1\n", Program.lastStarted().getStringExtra("text"));

		Program.key(folders, KeyEvent.KEYCODE_ENTER);
		Activity messages = start(Program.lastStarted());
		Program.spoken();
		assertTrue(Program.shown(messages).toString(), Program.shown(messages).contains("Market on Saturday"));
		Program.key(messages, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(Program.spoken().get(0).startsWith("unread Library opens late"));
		Program.key(messages, KeyEvent.KEYCODE_ENTER); // read it
		assertTrue(Program.lastStarted().getStringExtra("text").contains("The library is open until eight on Thursdays."));
		Program.key(messages, KeyEvent.KEYCODE_DPAD_UP);
		Program.key(messages, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(Program.spoken().get(0).startsWith("Library opens late"));

		menu(messages, 513); // Delete
		Program.answerLast(messages, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		assertEquals(2, ((FeedMessageList) Program.screen(messages)).cursor.getCount());
		assertFalse(Program.shown(messages).contains("Library opens late"));

		menu(folders, 10); // a second feed into the folder
		addFeed(start(Program.lastStarted()), "http://feeds.example/garden.xml", folderId);
		assertTrue(FolderListFragment.feedExists("http://feeds.example/garden.xml"));
		menu(folders, 3); // Manage feeds: delete one
		Activity feeds = start(Program.lastStarted());
		for (int i = 0; i < 3 && !Program.shown(feeds).contains("Garden Talk"); i++) Program.key(feeds, KeyEvent.KEYCODE_DPAD_DOWN);
		menu(feeds, 1); // Delete feed
		Program.answerLast(feeds, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		assertFalse(FolderListFragment.feedExists("http://feeds.example/garden.xml"));
		assertTrue(FolderListFragment.feedExists("http://feeds.example/news.xml"));
	}

	@Test
	public void findsAPodcastAndSubscribes() throws Exception {
		Activity folders = Program.open(Program.start(), 280, null, null);
		menu(folders, 11); // Find podcast
		Activity search = Program.asked(folders);
		Program.answerLast(search, Activity.RESULT_OK, new Intent().putExtra("text", "garden"));
		until(() -> loaded(search));
		assertTrue(Program.shown(search).toString(), Program.shown(search).contains("Garden Talk\n(Eva Green)"));

		menu(search, 10); // Subscribe
		Activity edit = Program.asked(search);
		assertEquals("http://feeds.example/garden.xml", edit.getIntent().getStringExtra("url"));
		for (int i = 0; i < 2; i++) Program.key(edit, KeyEvent.KEYCODE_DPAD_DOWN); // Add, into the new folder
		Program.key(edit, KeyEvent.KEYCODE_ENTER);
		until(() -> edit.isFinishing());
		Program.returned(edit);
		Program.returned(search);
		assertTrue(Program.shown(folders).toString(), Program.shown(folders).contains("Garden Talk"));

		Program.key(folders, KeyEvent.KEYCODE_ENTER);
		Activity messages = start(Program.lastStarted());
		assertTrue(Program.shown(messages).contains("Planting tomatoes"));
		assertEquals("http://feeds.example/audio/tomatoes.mp3", ((FeedMessageList) Program.screen(messages)).attachmentUrl);
	}
	@Test
	public void aRefreshKeepsWhatIsStoredAndAddsOnlyTheNewMessages() throws Exception {
		FeedServer.feed("/weather.xml", "Weather", "Forecasts for the town.", "Weather Desk", "News");
		FeedServer.addItem("/weather.xml", "Rain on Monday", "Take an umbrella.", null);
		FeedServer.feed("/empty.xml", "Nothing yet", "No messages.", "Nobody", "News");
		try {
			Activity folders = Program.open(Program.start(), 191, null, null);
			menu(folders, 0); // New folder
			Program.answerLast(folders, Activity.RESULT_OK, new Intent().putExtra("text", "weather"));
			int folderId = ((FolderListFragment) Program.screen(folders)).currentItem;

			menu(folders, 10); // a feed without any message is refused
			Activity edit = start(Program.lastStarted());
			Program.key(edit, KeyEvent.KEYCODE_ENTER);
			Program.answerLast(edit, Activity.RESULT_OK, new Intent().putExtra("text", "http://feeds.example/empty.xml"));
			Program.key(edit, KeyEvent.KEYCODE_DPAD_DOWN); // Folder
			Program.key(edit, KeyEvent.KEYCODE_ENTER);
			Program.answerLast(edit, Activity.RESULT_OK, new Intent().putExtra("position", folderId));
			Program.key(edit, KeyEvent.KEYCODE_DPAD_DOWN); // Add
			Program.key(edit, KeyEvent.KEYCODE_ENTER);
			until(() -> !((ListScreen) Program.screen(edit)).loading);
			assertEquals("This address is not a valid feed", Program.lastStarted().getStringExtra("text"));
			assertFalse(edit.isFinishing());
			assertFalse(FolderListFragment.feedExists("http://feeds.example/empty.xml"));

			menu(folders, 10);
			addFeed(start(Program.lastStarted()), "http://feeds.example/weather.xml", folderId);
			assertEquals("Feed added New messages: 1", Program.lastStarted().getStringExtra("text"));

			menu(folders, 4); // Refresh all: nothing new, nothing stored twice
			until(() -> loaded(folders));
			assertEquals("Nothing found", Program.lastStarted().getStringExtra("text"));

			FeedServer.addItem("/weather.xml", "Sun on Tuesday", "Warm and dry.", null);
			FeedServer.addItem("/weather.xml", "Wind on Wednesday", "Hold on to your hat.", null);
			menu(folders, 4);
			until(() -> loaded(folders));
			assertEquals("Weather: 2\n", Program.lastStarted().getStringExtra("text"));

			FeedServer.feeds.remove("/weather.xml"); // the site is gone: an error, the messages stay
			menu(folders, 4);
			until(() -> loaded(folders));
			assertEquals("Weather: Error\n", Program.lastStarted().getStringExtra("text"));

			Program.spoken();
			Program.key(folders, KeyEvent.KEYCODE_ENTER);
			Activity messages = start(Program.lastStarted());
			assertEquals(3, ((FeedMessageList) Program.screen(messages)).cursor.getCount());
			assertTrue(Program.shown(messages).toString(), Program.shown(messages).toString().contains("Wind on Wednesday")); // newest first
		} finally {
			FeedServer.feeds.remove("/weather.xml");
			FeedServer.feeds.remove("/empty.xml");
		}
	}

	@Test
	public void aMessageWithoutAudioKeepsNoAttachmentOfTheMessageBeforeIt() throws Exception {
		FeedServer.feed("/talks.xml", "Talks", "Talks from the town hall.", "Town Hall", "News");
		FeedServer.addItem("/talks.xml", "Opening notes", "No recording this time.", null);
		FeedServer.addItem("/talks.xml", "The mayor on the park", "A talk about the new park.", "http://feeds.example/audio/park.mp3");
		try {
			Program.start();
			assertTrue(FolderListFragment.openDatabase());
			assertEquals(2, new FeedLoader().fetchNewItems("http://feeds.example/talks.xml", 1));
			android.database.Cursor stored = FolderListFragment.database.rawQuery("select attachmenturl from messages where title=?", new String[] {"Opening notes"});
			stored.moveToFirst();
			assertEquals("", stored.getString(0)); // not the park talk's audio, which comes first in the feed
			stored.close();
		} finally {
			FeedServer.feeds.remove("/talks.xml");
		}
	}

	@Test
	public void aPodcastSearchWithoutResultsAsksAgainAndACancelledSubscriptionLeavesNoFolder() throws Exception {
		Activity folders = Program.open(Program.start(), 280, null, null);
		menu(folders, 11); // Find podcast
		Activity search = Program.asked(folders);
		Program.answerLast(search, Activity.RESULT_OK, new Intent().putExtra("text", "knitting"));
		until(() -> loaded(search));
		assertEquals("No results", Program.lastStarted().getStringExtra("text"));
		boolean askedAgain = false; // the search text is asked for again
		for (org.robolectric.shadows.ShadowActivity.IntentForResult next; (next = shadowOf(search).getNextStartedActivityForResult()) != null; )
			askedAgain |= next.requestCode == 523;
		assertTrue(askedAgain);

		shadowOf(search).callOnActivityResult(523, Activity.RESULT_OK, new Intent().putExtra("text", "eva green"));
		until(() -> loaded(search));
		assertTrue(Program.shown(search).toString(), Program.shown(search).contains("Garden Talk\n(Eva Green)"));
		menu(search, 10); // Subscribe, then leave the feed editor without adding
		assertTrue(FolderListFragment.folderExists("Garden Talk"));
		Program.answerLast(search, Activity.RESULT_CANCELED, null);
		assertFalse(FolderListFragment.folderExists("Garden Talk"));
		assertFalse(search.isFinishing()); // back in the results
	}
}
