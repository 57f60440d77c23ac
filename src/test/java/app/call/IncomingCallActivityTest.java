package app.call;

import static org.junit.Assert.*;
import static app.mqtt.MqttManagerTest.hear;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.corvus.social.FriendsActivityTest;
import app.incall.IncomingCallScreen;
import app.mqtt.MqttManager;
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
		BlockingQueue<String> subscribed = new LinkedBlockingQueue<>();
		broker.addInterceptHandler(new AbstractInterceptHandler() {
			public String getID() { return "subscriptions"; }
			public void onSessionLoopError(Throwable error) {}
			public void onSubscribe(InterceptSubscribeMessage message) { subscribed.add(message.getTopicFilter()); }
		});
		Activity home = Program.start();
		FriendsActivityTest.myProfile();
		MqttManagerTest.online();
		MqttManager.instance = null;
		CallManager.instance = null;
		// the host reports the network: the program connects to the broker and subscribes its calls
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
		ShadowLooper.idleMainLooper();
		String topic;
		do topic = subscribed.poll(10, TimeUnit.SECONDS); while (topic != null && !topic.equals("users/me@example.org/CALLME/#"));
		assertNotNull("the program subscribes its calls", topic);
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
}
