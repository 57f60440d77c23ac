package app.mqtt;

import static org.junit.Assert.*;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

	@Before
	public void setUp() throws Exception {
		broker = broker();
		Program.start();
		MqttManager.instance = null;
	}

	@After
	public void tearDown() {
		MqttManager.getInstance().disconnect();
		app.call.CallManager.instance = null; // connect makes it to subscribe the calls
		broker.stopServer();
	}

	@Test
	public void connectsThroughTheSettingAndHearsItsTopic() throws Exception {
		AppContext.instance.settings.setString("mqttserver", "tcp://mqtt.example:1883");
		MqttManager mqtt = MqttManager.getInstance();
		assertTrue(mqtt.connect());
		for (int i = 0; i < 100 && mqtt.isConnecting(); i++) Thread.sleep(50); // until the client's connectComplete
		assertTrue(mqtt.isConnected());
		BlockingQueue<String> heard = new ArrayBlockingQueue<>(4);
		mqtt.publishAsync("users/anna/CALLME", 0, (topic, message) -> heard.add(topic + " " + new String(message.c())));
		for (int i = 0; i < 100 && mqtt.queue.isEmpty(); i++) Thread.sleep(50);
		Thread.sleep(300); // the subscription reaches the broker
		assertTrue(mqtt.publish("users/anna/CALLME", "cr peter"));
		assertEquals("users/anna/CALLME cr peter", heard.poll(5, TimeUnit.SECONDS));
	}
}
