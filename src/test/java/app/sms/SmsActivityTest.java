package app.sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import app.core2.AppContext;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.Providers;
import sk.rentario.corvus.sms.SMSSenderService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SmsActivityTest.CopiedServiceStarts.class, SmsActivityTest.SplittingSmsManager.class})
public class SmsActivityTest {
	/** Android hands a service a copy of each start intent; Robolectric keeps the caller's object, so copy it as Android does. */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class CopiedServiceStarts extends ShadowContextImpl {
		@Implementation
		@Override
		protected ComponentName startService(Intent service) {
			return super.startService(new Intent(service));
		}
	}

	Activity home;

	/** Robolectric's SmsManager cannot divide a text (that asks the phone's SMS service): parts of 160 characters, as GSM 7-bit texts are cut. */
	@Implements(SmsManager.class)
	public static class SplittingSmsManager extends ShadowSmsManager {
		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			ArrayList<String> parts = new ArrayList<>();
			for (int i = 0; i < text.length(); i += 160) parts.add(text.substring(i, Math.min(text.length(), i + 160)));
			return parts;
		}
	}

	@Before
	public void setUp() {
		Providers.install();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
				SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setDisplayName("Net").buildSubscriptionInfo());
		home = Program.start();
		AppContext.instance.signalStrength = 3;
	}

	static void down(Activity a, int times) {
		for (int i = 0; i < times; i++) Program.key(a, KeyEvent.KEYCODE_DPAD_DOWN);
	}

	/** Runs SMSSenderService for every start the screen asked for, as Android does; returns the numbers sent to. */
	static List<String> runSender() {
		ServiceController<SMSSenderService> sender = Robolectric.buildService(SMSSenderService.class).create();
		List<String> sent = new ArrayList<>();
		for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			sender.get().onStartCommand(start, 0, 1);
			if (start.getStringExtra("number") != null)
				sent.add(shadowOf(sender.get().getSystemService(SmsManager.class)).getLastSentTextMessageParams().getDestinationAddress() + ":"
						+ shadowOf(sender.get().getSystemService(SmsManager.class)).getLastSentTextMessageParams().getText());
		}
		return sent;
	}

	@Test
	public void textIsSentToEveryRecipient() {
		Activity sms = Program.open(home, 121, null, null);
		down(sms, 2);
		Program.key(sms, KeyEvent.KEYCODE_ENTER);
		Program.reply(sms, Activity.RESULT_OK, new Intent().putExtra("text", "See you at six"));
		down(sms, 1);
		Program.key(sms, KeyEvent.KEYCODE_ENTER);
		Program.reply(sms, Activity.RESULT_OK, new Intent().putExtra("text", "0911222333\n+421 944 555"));
		Program.key(sms, KeyEvent.KEYCODE_DPAD_UP);
		Program.key(sms, KeyEvent.KEYCODE_DPAD_UP);
		Program.key(sms, KeyEvent.KEYCODE_DPAD_UP);
		Program.key(sms, KeyEvent.KEYCODE_ENTER);
		List<String> sent = runSender();
		sent.sort(null);
		assertEquals(List.of("+421 944 555:See you at six", "0911222333:See you at six"), sent);
		assertTrue(sms.isFinishing());
	}

	@Test
	public void emptyTextOpensTheEditorAndBadNumbersAreSentBack() {
		Activity sms = Program.open(home, 121, null, null);
		Program.key(sms, KeyEvent.KEYCODE_ENTER);
		Intent asked = Program.reply(sms, Activity.RESULT_CANCELED, null);
		assertEquals("sms_text", asked.getStringExtra("cachekey"));

		down(sms, 3);
		Program.key(sms, KeyEvent.KEYCODE_ENTER);
		Program.reply(sms, Activity.RESULT_OK, new Intent().putExtra("text", "0911222333\n12a45"));
		Intent again = Program.reply(sms, Activity.RESULT_CANCELED, null);
		assertEquals("0911222333\n12a45", again.getStringExtra("text"));
		assertTrue(runSender().isEmpty());
	}

	@Test
	public void recipientsArePickedFromContacts() {
		Providers.addContact("Peter", "Adams", new String[] {"0911222333"});
		Activity sms = Program.open(home, 121, null, null);
		down(sms, 1);
		Program.key(sms, KeyEvent.KEYCODE_ENTER);
		Activity chooser = Program.asked(sms);
		Program.key(chooser, KeyEvent.KEYCODE_ENTER);
		Program.returned(chooser);
		down(sms, 2);
		Program.key(sms, KeyEvent.KEYCODE_ENTER);
		assertEquals("0911222333\n", Program.reply(sms, Activity.RESULT_CANCELED, null).getStringExtra("text"));
	}
}
