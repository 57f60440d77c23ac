package app.corvus.social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import io.moquette.broker.Server;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core2.AppContext;
import app.mqtt.MqttManager;
import app.mqtt.MqttManagerTest;
import app.notepad.NotepadActivity;
import app.profile.ProfileManager;
import sk.rentario.corvus.Program;
import standin.ProfileServer;
import standin.StandIns;

/** The friends list (menu 269, My friends) and friend requests through the profile server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {
	static final String MINE = "Pw3nT7qLx0aZ9mB2cD4e";
	Activity home;
	Server broker;
	MqttClient friend;

	/** Stores a verified profile of me@example.org with two friends: Eva (level 0) and Peter (calls allowed), listed by name. */
	public static void myProfile() {
		AppContext.instance.settings.beginEdit();
		AppContext.instance.settings.setString("S_10206", "{\"1\":\"\",\"5\":\"Jan\",\"6\":\"Mrkva\",\"2\":\"me@example.org\",\"4\":\"" + MINE + "\",\"3\":{"
				+ "\"eva@example.org\":{\"1\":\"\",\"5\":\"Eva\",\"6\":\"Lipova\",\"3\":0},"
				+ "\"peter@example.org\":{\"1\":\"\",\"5\":\"Peter\",\"6\":\"Adams\",\"3\":1}}}");
		AppContext.instance.settings.commit();
		ProfileManager.instance = null;
	}

	/** Texts of the notices and dialogs started since the last call. */
	static String notices(Activity from) {
		StringBuilder texts = new StringBuilder();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null || (i = shadowOf(from).getNextStartedActivity()) != null; )
			texts.append(i.getStringExtra("text")).append('|');
		return texts.toString();
	}

	/** Waits (up to 5 s) for a notice with that text, shown from the request's worker thread. */
	static boolean awaitNotice(Activity from, String text) throws InterruptedException {
		String seen = "";
		for (int i = 0; i < 100 && !seen.contains(text); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			seen += notices(from);
		}
		return seen.contains(text);
	}

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		ProfileServer.register();
		ProfileServer.profiles.put("me@example.org", MINE);
		ProfileServer.profiles.put("anna@example.org", "Qa8sW2eD4rF6tG8yH0uJ");
		home = Program.start();
		myProfile();
	}

	@After
	public void tearDown() throws Exception {
		if (broker != null) {
			friend.disconnect();
			MqttManagerTest.stop(broker);
		}
		NotepadActivity.db = null;
		ProfileManager.instance = null;
		ProfileServer.clear();
		StandIns.stop();
	}

	/** My friends, from MyCorvus (269). */
	public static Activity friends(Activity home) {
		Activity myCorvus = Program.open(home, 269, null, null);
		Program.key(myCorvus, KeyEvent.KEYCODE_ENTER); // My friends
		return Program.next(myCorvus);
	}

	@Test
	public void listsFriendsByName() {
		Activity friends = friends(home);
		Program.spoken();
		assertTrue(Program.shown(friends).contains("Adams Peter"));
		Program.key(friends, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(String.join("|", Program.spoken()).contains("Lipova Eva"));
	}

	@Test
	public void clearingASearchThatFoundNobodyListsTheFriendsAgain() {
		Activity friends = friends(home);
		FriendsActivity screen = (FriendsActivity) Program.screen(friends);
		shadowOf(friends).callOnActivityResult(111, Activity.RESULT_OK, new Intent().putExtra("text", "zzz"));
		ShadowLooper.idleMainLooper();
		assertEquals(0, screen.items.length);
		shadowOf(friends).callOnActivityResult(111, Activity.RESULT_OK, new Intent().putExtra("text", ""));
		ShadowLooper.idleMainLooper();
		assertEquals(2, screen.items.length);
	}

	@Test
	public void friendRequestGoesOnlyToAValidRegisteredAddress() throws Exception {
		Activity friends = friends(home);
		FriendsActivity screen = (FriendsActivity) Program.screen(friends);
		screen.onKeyActionS1();
		Program.reply(friends, Activity.RESULT_OK, new Intent().putExtra("position", 521));
		notices(friends);
		Program.reply(friends, Activity.RESULT_OK, new Intent().putExtra("text", "anna"));
		org.robolectric.shadows.ShadowActivity.IntentForResult input = null;
		String asked = "";
		for (org.robolectric.shadows.ShadowActivity.IntentForResult next; (next = shadowOf(friends).getNextStartedActivityForResult()) != null; ) {
			asked += next.intent.getStringExtra("text") + "|";
			if ("anna".equals(next.intent.getStringExtra("text"))) input = next; // the address is asked again
		}
		assertTrue(asked, asked.contains("Wrong input"));
		shadowOf(friends).callOnActivityResult(input.requestCode, Activity.RESULT_OK, new Intent().putExtra("text", "Anna@Example.org"));
		for (int i = 0; i < 100 && ProfileServer.received("anna@example.org").isEmpty(); i++) Thread.sleep(50);
		ProfileServer.Request sent = ProfileServer.received("anna@example.org").get(0);
		assertEquals("me@example.org", sent.from);
		assertTrue(sent.request, sent.request.startsWith("pr") && sent.request.contains("\"5\":\"Jan\"") && sent.request.contains("\"3\":1"));
		assertTrue(awaitNotice(friends, "The permission request was sent"));

		screen.onKeyActionS1();
		Program.reply(friends, Activity.RESULT_OK, new Intent().putExtra("position", 521));
		Program.reply(friends, Activity.RESULT_OK, new Intent().putExtra("text", "nobody@example.org"));
		assertTrue(awaitNotice(friends, "The user is not registered"));
		assertTrue(ProfileServer.received("nobody@example.org").isEmpty());
	}

	@Test
	public void profileCardShowsTheFriendAndDeletingAskedFirstDropsTheFriendship() throws Exception {
		ProfileServer.profiles.put("peter@example.org", "Zx9cV7bN5mL3kJ1hG2fD");
		ProfileServer.profiles.put("eva@example.org", "Mn5bV3cX1zL9kJ7hG5fD");
		Activity friends = friends(home);
		FriendsActivity screen = (FriendsActivity) Program.screen(friends);
		screen.onKeyActionS1(); // on Adams Peter
		Program.reply(friends, Activity.RESULT_OK, new Intent().putExtra("position", 516));
		String card = notices(friends).replaceAll("<[^>]*>", "");
		assertTrue(card, card.contains("Full name Peter Adams") && card.contains("Nickname: Undefined") && card.contains("Name: peter@example.org"));

		screen.onKeyActionS1();
		Program.reply(friends, Activity.RESULT_OK, new Intent().putExtra("position", 513)); // Delete
		Program.reply(friends, Activity.RESULT_OK, new Intent().putExtra("position", 501)); // Cancel
		assertEquals(1, ProfileManager.getInstance().getPermissionLevel("peter@example.org"));

		screen.onKeyActionU1(); // the delete gesture
		Program.reply(friends, Activity.RESULT_OK, new Intent().putExtra("position", 500)); // OK
		for (int i = 0; i < 100 && ProfileServer.received("peter@example.org").isEmpty(); i++) Thread.sleep(50);
		ProfileServer.Request dropped = ProfileServer.received("peter@example.org").get(0);
		assertTrue(dropped.request, dropped.grant && dropped.request.startsWith("pg") && dropped.request.contains("\"3\":0"));
		assertFalse(AppContext.instance.settings.getString("S_10206", "").contains("peter@example.org"));
		for (int i = 0; i < 20; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
		assertTrue(Program.shown(friends).contains("Lipova Eva"));
		assertFalse(Program.shown(friends).contains("Adams Peter"));

		screen.onKeyActionU1(); // Eva, who has not granted anything: no request goes out
		Program.reply(friends, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		for (int i = 0; i < 100 && ProfileManager.getInstance().getPermissionLevel("eva@example.org") >= 0; i++) Thread.sleep(50);
		Thread.sleep(800);
		ShadowLooper.idleMainLooper();
		assertEquals(-1, ProfileManager.getInstance().getPermissionLevel("eva@example.org"));
		assertTrue(ProfileServer.received("eva@example.org").isEmpty());
	}

	@Test
	public void aNoteSentToAFriendChosenFromTheListGoesOverMqttOnTheFriendsTopic() throws Exception {
		broker = MqttManagerTest.broker();
		MqttManagerTest.online();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MqttManager.instance = null;
		assertTrue(MqttManager.getInstance().connect());
		for (int i = 0; i < 100 && !MqttManager.getInstance().isConnected(); i++) Thread.sleep(50);
		BlockingQueue<String> heard = new LinkedBlockingQueue<>();
		friend = MqttManagerTest.friend("users/peter@example.org/CALLME/#", heard);

		NotepadActivity.db = null; // the notes database of an earlier test's files
		Activity notepad = Program.open(home, 219, null, null);
		Program.key(notepad, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.answer(notepad, Activity.RESULT_OK, new Intent().putExtra("position", 11)); // New note
		Program.reply(notepad, Activity.RESULT_OK, new Intent().putExtra("text", "Meet at six"));
		Program.key(notepad, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.answer(notepad, Activity.RESULT_OK, new Intent().putExtra("position", 269)); // Send the note
		Activity composer = Program.next(notepad);
		Activity chooser = Program.asked(composer); // the recipient is chosen from the friends list
		assertTrue(Program.shown(chooser).contains("Adams Peter"));
		Program.key(chooser, KeyEvent.KEYCODE_ENTER);
		Program.returned(chooser);
		Intent text = Program.reply(composer, Activity.RESULT_OK, new Intent().putExtra("text", "Meet at six, Peter"));
		assertEquals("Meet at six", text.getStringExtra("text"));

		String message = MqttManagerTest.hear(heard);
		assertNotNull(message);
		assertTrue(message, message.startsWith("users/peter@example.org/CALLME/me@example.org/"));
		JSONObject sent = new JSONObject(message.substring(message.indexOf(" no") + 3));
		assertEquals("peter@example.org", sent.getString("recipient"));
		assertEquals("Mrkva Jan", sent.getString("sender"));
		assertEquals("Meet at six, Peter", sent.getString("body"));
		assertTrue(composer.isFinishing());
	}

	@Test
	public void aNoteForSeveralFriendsGoesToEachOfThem() throws Exception {
		broker = MqttManagerTest.broker();
		MqttManagerTest.online();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
		MqttManager.instance = null;
		assertTrue(MqttManager.getInstance().connect());
		for (int i = 0; i < 100 && !MqttManager.getInstance().isConnected(); i++) Thread.sleep(50);
		BlockingQueue<String> heard = new LinkedBlockingQueue<>();
		friend = MqttManagerTest.friend("users/+/CALLME/#", heard);

		SmsActivity.launchSmsComposer(home, "peter@example.org,eva@example.org", "Meet at six", "");
		Program.next(home);
		String both = MqttManagerTest.hear(heard) + "|" + MqttManagerTest.hear(heard);
		assertTrue(both, both.contains("users/peter@example.org/CALLME/me@example.org/") && both.contains("users/eva@example.org/CALLME/me@example.org/"));
	}
}
