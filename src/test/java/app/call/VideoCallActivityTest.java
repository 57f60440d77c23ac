package app.call;

import static org.junit.Assert.*;
import static app.mqtt.MqttManagerTest.hear;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import io.moquette.broker.Server;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.corvus.social.FriendsActivity;
import app.corvus.social.FriendsActivityTest;
import app.mqtt.MqttManagerTest;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.videocall.DuringVideoCallActivity;
import standin.StandIns;
import standin.VideoTokenServer;

/**
 * A video call to a friend (My friends, menu 269): the invitation goes over MQTT (Moquette broker on
 * mqtt.example:1883), the friend's side (a plain MQTT client) rings and picks up, and the call screen
 * fetches its access token (VideoTokenServer) and joins the room (Twilio stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallActivityTest {
	static final String RING = "users/me@example.org/CALLME/peter@example.org/ring";
	Server broker;
	MqttClient friend;
	final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
	Activity home;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		VideoTokenServer.register();
		broker = MqttManagerTest.broker();
		home = Program.start();
		FriendsActivityTest.myProfile();
		MqttManagerTest.connectCalls(home, broker);
		friend = MqttManagerTest.friend("users/peter@example.org/CALLME/#", heard);
	}

	@After
	public void tearDown() throws Exception {
		VideoCallActivity.hangUpActive();
		VideoCallActivity.current = null;
		VideoCallActivity.audioDevices = null;
		VideoTokenServer.issued.clear();
		friend.disconnect();
		MqttManagerTest.stop(broker);
		StandIns.stop();
	}

	@Test
	public void videoCallRingsTheFriendAndJoinsTheRoomWhenTheFriendPicksUp() throws Exception {
		Activity friends = FriendsActivityTest.friends(home);
		((FriendsActivity) Program.screen(friends)).onKeyActionS1(); // on Adams Peter
		Program.reply(friends, Activity.RESULT_OK, new Intent().putExtra("position", 529)); // Video call
		String invite = hear(heard);
		assertNotNull(invite);
		assertTrue(invite, invite.startsWith("users/peter@example.org/CALLME/me@example.org/ring cr"));
		JSONObject invitation = new JSONObject(invite.substring(invite.indexOf(" cr") + 3));
		assertEquals("me@example.org", invitation.getString("id"));
		assertEquals("Mrkva Jan", invitation.getString("name"));
		assertTrue(invitation.getBoolean("video"));
		assertFalse(invitation.has("token"));

		shadowOf(friends).clearNextStartedActivities(); // the screens started so far: the wait sees only what the ring starts
		friend.publish(RING, "rgpeter@example.org".getBytes(), 0, false); // the friend's phone rings
		await(() -> shadowOf(friends).peekNextStartedActivity() != null);
		assertEquals(DuringVideoCallActivity.class.getName(), shadowOf(friends).peekNextStartedActivity().getComponent().getClassName());
		Activity during = Program.next(friends);
		VideoCallActivity screen = (VideoCallActivity) Program.screen(during);
		assertTrue(String.join("|", Program.shown(during)), String.join("|", Program.shown(during)).contains("Adams Peter:\nCalling"));

		friend.publish(RING, "cr{\"name\":\"Adams Peter\",\"id\":\"peter@example.org\",\"token\":\"Rk4mT8qZ2w\",\"video\":true}".getBytes(), 0, false); // picks up
		await(() -> screen.room != null);
		assertEquals("Rk4mT8qZ2w", screen.room.getName());
		assertEquals("meaexampledorg", VideoTokenServer.issued.get(screen.accessToken));
		assertTrue(screen.room.connected);
		assertTrue(VideoCallActivity.isMicEnabled());

		Program.key(during, KeyEvent.KEYCODE_BACK); // hangs up
		assertFalse(screen.room.connected);
		assertFalse(VideoCallActivity.isActive());
		assertFalse(CallManager.getInstance().isInCall());
		assertEquals("users/peter@example.org/CALLME/me@example.org/ring chme@example.org", hear(heard));
	}

	/** Runs the main looper until done holds (up to 30 s, for a loaded machine); fails if it never does. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Texts of the notices started from the friends list until one contains text (up to 30 s). */
	static String awaitNotice(Activity from, String text) throws InterruptedException {
		String seen = "";
		for (long end = System.currentTimeMillis() + 30000; !seen.contains(text) && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			for (Intent n; (n = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null || (n = shadowOf(from).getNextStartedActivity()) != null; )
				seen += n.getStringExtra("text") + "|";
		}
		return seen;
	}

	@Test
	public void aCallTheFriendDeclinesOrNeverAnswersEndsWithANotice() throws Exception {
		Activity friends = FriendsActivityTest.friends(home);
		FriendsActivity screen = (FriendsActivity) Program.screen(friends);
		screen.onKeyActionS1();
		Program.reply(friends, Activity.RESULT_OK, new Intent().putExtra("position", 530)); // Call, without video
		String invite = hear(heard);
		assertFalse(invite, new JSONObject(invite.substring(invite.indexOf(" cr") + 3)).getBoolean("video"));
		assertTrue(CallManager.getInstance().isInCall());
		friend.publish(RING, "chpeter@example.org".getBytes(), 0, false); // declined
		String seen = awaitNotice(friends, "disconnected");
		assertTrue(seen, seen.contains("disconnected"));
		assertFalse(CallManager.getInstance().isInCall());

		screen.onKeyActionS1();
		Program.reply(friends, Activity.RESULT_OK, new Intent().putExtra("position", 529));
		assertNotNull(hear(heard));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // nobody answers
		seen = awaitNotice(friends, "Net connection error");
		assertTrue(seen, seen.contains("Net connection error"));
		assertFalse(CallManager.getInstance().isInCall());
	}
}
