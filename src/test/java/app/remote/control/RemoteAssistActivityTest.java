package app.remote.control;

import static org.junit.Assert.*;
import static app.mqtt.MqttManagerTest.hear;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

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
import org.robolectric.shadows.ShadowLooper;

import app.corvus.social.FriendsActivity;
import app.corvus.social.FriendsActivityTest;
import app.mqtt.MqttManager;
import app.mqtt.MqttManagerTest;
import sk.rentario.corvus.Program;

/**
 * Asking a friend for help (My friends, menu 269): the invitation goes to the friend over MQTT
 * (Moquette broker on mqtt.example:1883) and the remote assistance session starts; the friend's
 * side is played by a plain MQTT client.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAssistActivityTest {
	Server broker;
	MqttClient friend;
	final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
	Activity home;

	@Before
	public void setUp() throws Exception {
		broker = MqttManagerTest.broker();
		home = Program.start();
		FriendsActivityTest.myProfile();
		MqttManagerTest.online();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
		MqttManager.instance = null;
		RemoteInputController.instance = null;
		assertTrue(MqttManager.getInstance().connect());
		for (int i = 0; i < 100 && !MqttManager.getInstance().isConnected(); i++) Thread.sleep(50);
		friend = MqttManagerTest.friend("users/peter@example.org/CALLME/#", heard);
	}

	@After
	public void tearDown() throws Exception {
		if (RemoteInputController.instance != null && RemoteInputController.instance.isConnected()) RemoteInputController.instance.disconnect();
		RemoteInputController.instance = null;
		RemoteAssistActivity.instance = null;
		friend.disconnect();
		MqttManagerTest.stop(broker);
	}

	@Test
	public void askingAFriendForHelpSendsTheInvitationAndStartsTheSession() throws Exception {
		Activity friends = FriendsActivityTest.friends(home);
		((FriendsActivity) Program.screen(friends)).onKeyActionS1(); // on Adams Peter
		Program.reply(friends, Activity.RESULT_OK, new Intent().putExtra("position", 265));
		Activity composer = Program.next(friends); // has its recipient and text: sends at once
		String invitation = hear(heard);
		assertNotNull(invitation);
		assertTrue(invitation, invitation.startsWith("users/peter@example.org/CALLME/me@example.org/"));
		org.json.JSONObject message = new org.json.JSONObject(invitation.substring(invitation.indexOf(" no") + 3));
		assertEquals("Jan Mrkva asks you for help", message.getString("body").replace("Mrkva Jan", "Jan Mrkva").replaceAll(" \\(.*\\)", ""));
		String key = message.getString("attachment").substring("remotehelp://ha".length());
		assertTrue(composer.isFinishing());

		Thread.sleep(1200); // the session screen opens a second after the composer
		Activity assist = Program.next(friends);
		assertTrue(Program.screen(assist) instanceof RemoteAssistActivity);
		Thread.sleep(500); // the subscription reaches the broker
		assertTrue(RemoteAssistActivity.isSessionActive());

		friend.subscribe("assist/" + key + "/state", (topic, m) -> heard.add(topic + " " + new String(m.getPayload())));
		friend.publish("assist/" + key + "/control", "cm1".getBytes(), 0, false); // the helper takes control
		String answer;
		do answer = hear(heard); while (answer != null && answer.contains(" me,")); // pointer reports of the helped phone
		assertEquals("assist/" + key + "/state cm,", answer);
		friend.publish("assist/" + key + "/control", "es".getBytes(), 0, false); // and ends the session
		for (int i = 0; i < 100 && RemoteAssistActivity.isSessionActive(); i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
		assertFalse(RemoteAssistActivity.isSessionActive());
	}
}
