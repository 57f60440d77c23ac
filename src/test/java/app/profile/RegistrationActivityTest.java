package app.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.mqtt.MqttManager;
import app.mqtt.MqttManagerTest;
import io.moquette.broker.Server;
import org.eclipse.paho.android.service.MqttAndroidClient;
import sk.rentario.corvus.Program;
import standin.ProfileServer;
import standin.StandIns;

/**
 * User registration (command 244): the e-mail address is checked, then the profile server sends its
 * verification; following its link makes the server publish the password on MQTT (Moquette broker).
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
	Server broker;

	@Before
	public void startServers() throws Exception {
		StandIns.start();
		ProfileServer.register();
		broker = MqttManagerTest.broker();
		ProfileManager.instance = null;
		MqttManager.instance = null;
	}

	@After
	public void stopServers() {
		MqttManagerTest.stop(broker);
		ProfileServer.clear();
		StandIns.stop();
	}

	/** Answers the e-mail input (request 5) the form asked for last with text; returns the intent that asked. */
	static Intent answer(Activity form, String text) {
		ShadowActivity.IntentForResult ask = null;
		for (ShadowActivity.IntentForResult next; (next = shadowOf(form).getNextStartedActivityForResult()) != null; )
			if (ask == null && next.requestCode >= 0) ask = next;
		assertEquals(5, ask.requestCode);
		shadowOf(form).callOnActivityResult(ask.requestCode, Activity.RESULT_OK, new Intent().putExtra("text", text));
		ShadowLooper.idleMainLooper();
		return ask.intent;
	}

	@Test
	public void aValidAddressIsVerifiedThroughTheMailLinkAWrongOneIsAskedAgain() throws Exception {
		Activity home = Program.start();
		AppContext.instance.settings.setString("mqttserver", "tcp://mqtt.example:1883");
		ProfileServer.broker = "tcp://mqtt.example:1883";
		while (Program.next(home) != null) ;
		Activity form = Program.open(home, 244, null, null);
		assertTrue(Program.screen(form) instanceof RegistrationActivity);
		// it asks for the e-mail address first; an address that is not one is asked again
		Intent asked = answer(form, "jan at example");
		assertEquals(AppUtils.getLocalizedString("title_enter_email"), asked.getStringExtra("title"));
		asked = answer(form, "Jan@Example.org");
		assertEquals("jan at example", asked.getStringExtra("text"));
		for (int i = 0; i < 100 && !form.isFinishing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(form.isFinishing());
		assertEquals(1, ProfileServer.pending.size());
		String token = ProfileServer.pending.keySet().iterator().next();
		assertEquals("jan@example.org", ProfileServer.pending.get(token));
		ProfileManager profile = ProfileManager.getInstance();
		assertEquals("_" + token, profile.getProfileField("4"));
		assertEquals("jan@example.org", profile.getProfileField("2"));
		assertFalse(profile.isVerified());
		assertEquals(AppUtils.getLocalizedString("msg_verifyemailinprogress"), Program.lastStarted().getStringExtra("text"));

		// the user follows the mail's link later: the server publishes the password on the token's topic
		for (int i = 0; i < 100 && !MqttManager.getInstance().isConnected(); i++) Thread.sleep(50);
		Thread.sleep(500); // the app's subscription reaches the broker
		MqttAndroidClient waiting = MqttManager.getInstance().client;
		String password = ProfileServer.confirm(token);
		Intent notice = null;
		for (int i = 0; i < 100 && notice == null; i++) {
			Thread.sleep(50);
			notice = Program.lastStarted();
		}
		assertTrue(profile.isVerified());
		assertEquals(password, profile.getProfileField("4"));
		assertEquals(AppUtils.getLocalizedString("msg_verifymailsuccess"), notice.getStringExtra("text"));
		// it connects again with its password; the connection that waited for it is closed
		for (int i = 0; i < 600 && !(MqttManager.getInstance().isConnected() && !waiting.isConnected()); i++) Thread.sleep(50);
		assertTrue(MqttManager.getInstance().isConnected());
		assertNotSame(waiting, MqttManager.getInstance().client);
		assertFalse(waiting.isConnected());
	}
}
