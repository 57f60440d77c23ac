package app.mqtt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.core2.AppContext;
import sk.rentario.corvus.Program;

/** MqttManager against a Moquette broker on mqtt.example:1883 (loopback through the hosts file). */
@RunWith(RobolectricTestRunner.class)
public class MqttManagerTest {
	Server broker;

	/** A Moquette broker on mqtt.example:1883 (loopback through the hosts file), for the MQTT jobs' tests. */
	public static Server broker() throws Exception {
		Properties config = new Properties();
		config.setProperty("host", "mqtt.example");
		config.setProperty("port", "1883");
		config.setProperty("websocket_port", "disabled");
		config.setProperty("persistence_enabled", "false");
		config.setProperty("allow_anonymous", "true");
		config.setProperty("allow_zero_byte_client_id", "true");
		config.setProperty("telemetry_enabled", "false");
		Server broker = new Server();
		broker.startServer(new MemoryConfig(config));
		return broker;
	}

	/** Puts the program online for that broker: its setting "mqttserver" and a network with internet. */
	public static void online() {
		AppContext.instance.settings.setString("mqttserver", "tcp://mqtt.example:1883");
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
		shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
	}

	/** The host reports a connected Wi-Fi network to the program's receivers. */
	public static void reportNetwork(Activity home) {
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Puts the program online for broker and reports the network: the program connects and subscribes the
	 * user's calls (users/me@example.org/CALLME/#), which this waits for (up to 30 s).
	 */
	public static void connectCalls(Activity home, Server broker) throws InterruptedException {
		BlockingQueue<String> subscribed = new LinkedBlockingQueue<>();
		broker.addInterceptHandler(new AbstractInterceptHandler() {
			@Override public String getID() { return "subscriptions"; }
			@Override public void onSessionLoopError(Throwable error) {}
			@Override public void onSubscribe(InterceptSubscribeMessage message) { subscribed.add(message.getTopicFilter()); }
		});
		online();
		MqttManager.instance = null;
		app.call.CallManager.instance = null;
		reportNetwork(home);
		String topic;
		do topic = subscribed.poll(30, TimeUnit.SECONDS); while (topic != null && !topic.equals("users/me@example.org/CALLME/#"));
		assertNotNull("the program subscribes its calls", topic);
	}

	/** A friend's phone on that broker: a plain MQTT client subscribed to topic, adding what arrives to heard as "topic payload". */
	public static MqttClient friend(String topic, BlockingQueue<String> heard) throws MqttException {
		MqttClient friend = new MqttClient("tcp://mqtt.example:1883", MqttClient.generateClientId(), new MemoryPersistence());
		friend.connect();
		friend.subscribe(topic, (t, message) -> heard.add(t + " " + new String(message.getPayload())));
		return friend;
	}

	/** What the friend hears next, waiting up to 30 s and running the program's main thread meanwhile; null when nothing came. */
	public static String hear(BlockingQueue<String> heard) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			String next = heard.poll(50, TimeUnit.MILLISECONDS);
			if (next != null) return next;
		}
		return null;
	}

	/** Disconnects the program from broker and stops it; the MQTT, call and profile managers start anew in the next test. */
	public static void stop(Server broker) {
		MqttManager.getInstance().disconnect();
		MqttManager.instance = null;
		app.call.CallManager.instance = null; // connect makes it to subscribe the calls
		app.profile.ProfileManager.instance = null;
		broker.stopServer();
	}

	@Before
	public void setUp() throws Exception {
		broker = broker();
		Program.start();
		MqttManager.instance = null;
	}

	@After
	public void tearDown() {
		stop(broker);
	}

	@Test
	public void connectsThroughTheSettingAndHearsItsTopic() throws Exception {
		AppContext.instance.settings.setString("mqttserver", "tcp://mqtt.example:1883");
		MqttManager mqtt = MqttManager.getInstance();
		assertTrue(mqtt.connect());
		for (int i = 0; i < 100 && mqtt.isConnecting(); i++) Thread.sleep(50); // until the client's connectComplete
		assertTrue(mqtt.isConnected());
		BlockingQueue<String> heard = new ArrayBlockingQueue<>(4);
		mqtt.subscribeAsync("users/anna/CALLME", 0, (topic, message) -> heard.add(topic + " " + new String(message.getPayload())));
		for (int i = 0; i < 100 && mqtt.queue.isEmpty(); i++) Thread.sleep(50);
		Thread.sleep(300); // the subscription reaches the broker
		assertTrue(mqtt.publish("users/anna/CALLME", "cr peter"));
		assertEquals("users/anna/CALLME cr peter", heard.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void connectsAgainAfterTheServerWasUnreachable() throws Exception {
		broker.stopServer();
		AppContext.instance.settings.setString("mqttserver", "tcp://mqtt.example:1883");
		MqttManager mqtt = MqttManager.getInstance();
		assertTrue(mqtt.connect());
		for (int i = 0; i < 200 && mqtt.isConnecting(); i++) Thread.sleep(50); // until the attempt fails
		broker = broker();
		assertTrue(mqtt.connect());
		for (int i = 0; i < 200 && !mqtt.isConnected(); i++) Thread.sleep(50); // until the client's connectComplete
		assertTrue(mqtt.isConnected());
	}
}
