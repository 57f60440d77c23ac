package sk.rentario.corvus.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.InCallAdapter;
import android.telecom.Phone;
import android.view.KeyEvent;

import com.android.internal.telecom.IInCallAdapter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.core.KioskActivity;
import app.incall.InCallScreen;
import app.incall.IncomingCallScreen;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.Providers;

@RunWith(RobolectricTestRunner.class)
public class CorvusInCallServiceTest {
	/** What the program asked the telephony system to do with the call (the InCallAdapter's methods). */
	final List<String> asked = new ArrayList<>();
	CorvusInCallService service;
	Call call;

	@Before
	public void setUp() {
		Providers.install();
		Providers.addContact("Peter", "Adams", new String[] {"0911222333"});
		Program.start();
		InCallScreen.currentInstance = null; // screens of an earlier test in this JVM
		IncomingCallScreen.instance = null;
		service = Robolectric.buildService(CorvusInCallService.class).create().get();
		IInCallAdapter telephony = (IInCallAdapter) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IInCallAdapter.class},
				(proxy, method, args) -> { asked.add(method.getName()); return null; });
		call = ReflectionHelpers.callConstructor(Call.class, ClassParameter.from(Phone.class, null), ClassParameter.from(String.class, "call1"),
				ClassParameter.from(InCallAdapter.class, new InCallAdapter(telephony)), ClassParameter.from(String.class, "sk.rentario.corvus"),
				ClassParameter.from(int.class, 35));
		shadowOf(call).setDetails(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("tel:0911222333")).build());
		shadowOf(call).setState(Call.STATE_RINGING);
		shadowOf(service).addCall(call);
		service.onCallAdded(call);
		ShadowLooper.idleMainLooper();
	}

	@After
	public void forget() {
		CorvusInCallService.instance = null; // its call would make later tests' phone busy
	}

	@Test
	public void ringingCallShowsTheCallerAndIsAnswered() {
		Activity incoming = Program.next(null);
		assertEquals(IncomingCallScreen.class.getCanonicalName(), incoming.getIntent().getStringExtra("uiclassname"));
		assertEquals("Peter Adams", incoming.getIntent().getStringExtra("name"));
		((KioskActivity) Program.screen(incoming)).onFifthButton();
		assertTrue(asked.contains("answerCall"));
	}

	@Test
	public void secondButtonRejectsTheCall() {
		Activity incoming = Program.next(null);
		((KioskActivity) Program.screen(incoming)).onSecondButton();
		assertTrue(asked.contains("rejectCall"));
		shadowOf(service).removeCall(call);
		service.onCallRemoved(call);
		ShadowLooper.idleMainLooper();
		assertNull(IncomingCallScreen.instance);
	}

	@Test
	public void activeCallIsListedHoldIsLicensedOnlyAndHangUpEndsIt() {
		Program.next(null);
		shadowOf(call).setState(Call.STATE_ACTIVE);
		shadowOf(call).triggerStateChanged(Call.STATE_ACTIVE);
		ShadowLooper.idleMainLooper();
		Activity inCall = Program.next(null);
		assertEquals(InCallScreen.class.getCanonicalName(), inCall.getIntent().getStringExtra("uiclassname"));
		assertTrue(Program.shown(inCall).toString(), String.join("|", Program.shown(inCall)).contains("Peter Adams"));

		Program.key(inCall, KeyEvent.KEYCODE_ENTER);
		Intent submenu = Program.reply(inCall, Activity.RESULT_CANCELED, null);
		assertEquals("1`Hold", submenu.getStringArrayExtra("stringarray")[1]);
		assertArrayEquals(new int[] {1, 2, 3, 4}, submenu.getIntArrayExtra("disableditems"));

		Program.key(inCall, KeyEvent.KEYCODE_ENTER);
		Program.reply(inCall, Activity.RESULT_OK, new Intent().putExtra("position", 5050));
		assertTrue(asked.contains("disconnectCall"));
	}

	@Test
	public void muteIsRefusedWithoutALicence() {
		Program.next(null);
		shadowOf(call).setState(Call.STATE_ACTIVE);
		shadowOf(call).triggerStateChanged(Call.STATE_ACTIVE);
		ShadowLooper.idleMainLooper();
		Activity inCall = Program.next(null);
		InCallScreen screen = (InCallScreen) Program.screen(inCall);
		assertTrue(screen.unlicensed);
		screen.selectItem(5074);
		assertFalse(service.getCallAudioState() != null && service.getCallAudioState().isMuted());
		screen.selectItem(5050);
		assertTrue(asked.contains("disconnectCall"));
	}
}
