package app.incall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelecomManager;

import app.core2.AppContext;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.Providers;

@RunWith(RobolectricTestRunner.class)
public class DialerScreenTest {
	Activity home;

	@Before
	public void setUp() {
		Providers.install();
		home = Program.start();
	}

	static ShadowTelecomManager telecom() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelecomManager.class));
	}

	@Test
	public void typedNumberIsCalled() {
		Activity dialer = Program.open(home, 106, "0911 222#", null);
		Program.key(dialer, KeyEvent.KEYCODE_CALL);
		assertEquals("tel:0911 222%23", telecom().getOnlyOutgoingCall().address.toString());
		assertTrue(dialer.isFinishing());
	}

	@Test
	public void serviceCodeOpensItsScreenInsteadOfCalling() {
		Activity dialer = Program.open(home, 106, "*##*3767542#", null);
		Program.key(dialer, KeyEvent.KEYCODE_CALL);
		Intent started = shadowOf(dialer).getNextStartedActivity();
		assertEquals("app.core.MainMenuActivity", started.getStringExtra("uiclassname"));
		assertEquals(148, started.getIntExtra("cmd", 0));
		assertTrue(telecom().getAllOutgoingCalls().isEmpty());
	}

	@Test
	public void oneDigitCallsItsSpeedDialContact() {
		String key = Providers.addContact("Peter", "Adams", new String[] {"0911222333"});
		AppContext.instance.settings.beginEdit();
		AppContext.instance.settings.setString("speeddialid2", key);
		AppContext.instance.settings.commit();
		Activity dialer = Program.open(home, 106, "2", null);
		Program.key(dialer, KeyEvent.KEYCODE_CALL);
		Activity speedDial = Program.next(dialer);
		assertEquals("tel:0911222333", telecom().getOnlyOutgoingCall().address.toString());
		assertTrue(speedDial.isFinishing());
	}

	@Test
	public void unsetSpeedDialDigitCallsNobody() {
		Activity dialer = Program.open(home, 106, "7", null);
		Program.key(dialer, KeyEvent.KEYCODE_CALL);
		Activity speedDial = Program.next(dialer);
		Intent notice = shadowOf(speedDial).getNextStartedActivity();
		assertTrue(String.valueOf(notice.getExtras()), String.valueOf(notice.getExtras()).contains("No contact is assigned to this speed dial"));
		assertTrue(telecom().getAllOutgoingCalls().isEmpty());
		assertTrue(speedDial.isFinishing());
	}
}
