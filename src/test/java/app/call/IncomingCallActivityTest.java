package app.call;

import static org.junit.Assert.*;
import static app.mqtt.MqttManagerTest.hear;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.KeyEvent;

import io.moquette.broker.Server;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.corvus.social.FriendsActivityTest;
import app.incall.IncomingCallScreen;
import app.mqtt.MqttManagerTest;
import sk.rentario.corvus.Program;

/**
 * A friend's internet call (Moquette broker on mqtt.example:1883; the friend is a plain MQTT client):
 * the invite rings on IncomingCallActivity, and rejecting it tells the friend and ends the call.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallActivityTest {
	Server broker;
	MqttClient friend;
	final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

	@Before
	public void setUp() throws Exception {
		broker = MqttManagerTest.broker();
		Activity home = Program.start();
		FriendsActivityTest.myProfile();
		MqttManagerTest.connectCalls(home, broker);
		friend = MqttManagerTest.friend("users/peter@example.org/CALLME/#", heard);
		// the phone's ring tone (raw/ringtone)
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("android.resource://sk.rentario.corvus/2131755012")),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	@After
	public void tearDown() throws Exception {
		IncomingCallScreen.instance = null;
		friend.disconnect();
		MqttManagerTest.stop(broker);
	}

	@Test
	public void aFriendsInviteRingsAndRejectingEndsTheCall() throws Exception {
		friend.publish("users/me@example.org/CALLME/peter@example.org/ring",
				"cr{\"name\":\"Adams Peter\",\"id\":\"peter@example.org\",\"video\":true}".getBytes(), 0, false);
		assertEquals("users/peter@example.org/CALLME/me@example.org/ring rgme@example.org", hear(heard)); // it rings here
		for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) Thread.sleep(50);
		Activity ringing = Program.next(null);
		IncomingCallActivity screen = (IncomingCallActivity) Program.screen(ringing);
		ringing.onWindowFocusChanged(true); // its window comes to the front
		assertTrue(String.join("|", Program.shown(ringing)), Program.shown(ringing).contains("Incoming call from Adams Peter"));
		assertTrue(screen.player.isPlaying());

		// rejects: volume up held and a swipe left
		ringing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		Program.key(ringing, KeyEvent.KEYCODE_DPAD_LEFT);
		ringing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertNull(screen.player); // the ringing stopped
		assertEquals("users/peter@example.org/CALLME/me@example.org/ring chme@example.org", hear(heard));
		assertTrue(ringing.isFinishing());
		assertFalse(CallManager.getInstance().isInCall());
	}

	@Test
	public void anInviteWithoutANameLeavesTheLineFree() {
		// a friend without a display name: the invite has no "name"
		CallManager.getInstance().onIncomingCall("cr{\"id\":\"peter@example.org\",\"video\":true}");
		assertFalse(CallManager.getInstance().isInCall());
	}
}
