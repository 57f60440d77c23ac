package app.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.core2.AppContext;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.SensorsService;
import sk.rentario.corvus.UIUniversalActivity;

@RunWith(RobolectricTestRunner.class)
public class LocatorActivityTest {
	@Before
	@After
	public void freshProcess() {
		LocationTracker.stopTracking();
		LocationTracker.locationText = null;
		LocationTracker.address = null;
		LocationTracker.latitude = LocationTracker.longitude = 0;
		SensorsService.instance = null;
		SensorsService.locationListeners.clear();
	}

	/** Waits for the tracker's address lookup (its own thread) and the broadcast it sends. */
	private static void settle(String text) throws InterruptedException {
		for (int i = 0; i < 100 && !text.equals(LocationTracker.locationText); i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theTrackerSpeaksSharesAndSendsTheLocationUntilItIsTurnedOff() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Address street = new Address(Locale.getDefault());
		street.setThoroughfare("Hlavna");
		street.setSubThoroughfare("12");
		street.setLocality("Kosice");
		street.setPostalCode("04001");

		Activity home = Program.start();
		Activity locator = Program.open(home, 195, null, null);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(SensorsService.class, service).create().startCommand(0, 1);
		assertEquals("", LocationTracker.locationText);  // on, no fix yet
		Program.key(locator, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.lastStarted();
		Program.key(locator, KeyEvent.KEYCODE_DPAD_CENTER);  // no coordinates to send yet
		assertNull(Program.lastStarted());
		Program.key(locator, KeyEvent.KEYCODE_DPAD_UP);

		// the status screen (221) on its location row hears the tracker's changes
		Activity status = Program.open(home, 221, null, null);
		for (int i = 0; i < 3; i++) Program.key(status, KeyEvent.KEYCODE_DPAD_DOWN);
		status.onWindowFocusChanged(true);

		shadowOf(LocationTracker.instance.geocoder).setFromLocation(List.of(street));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.72);
		fix.setLongitude(21.26);
		fix.setTime(System.currentTimeMillis());
		Program.spoken();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
		settle("Hlavna, Kosice");
		String said = String.join("|", Program.spoken());
		assertTrue(said, said.contains("Hlavna, Kosice"));
		assertTrue(String.join("|", Program.shown(status)).contains("Hlavna, Kosice"));

		Program.key(locator, KeyEvent.KEYCODE_DPAD_CENTER);  // share the address
		assertEquals("Hlavna 12\nKosice 04001", Program.lastStarted().getStringExtra("text"));
		Program.key(locator, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.lastStarted();
		Program.key(locator, KeyEvent.KEYCODE_DPAD_CENTER);  // coordinates by SMS
		Intent sms = Program.lastStarted();
		assertTrue(sms.getStringExtra("message"), sms.getStringExtra("message").endsWith("q=loc:48.72+21.26"));

		Program.key(locator, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(locator, Activity.RESULT_OK, new Intent().putExtra("position", 1));  // allowed numbers
		Program.reply(locator, Activity.RESULT_OK, new Intent().putExtra("text", "0905123456\n0911222333"));
		assertEquals("0905123456\n0911222333", AppContext.instance.settings.getString("S_10142", ""));

		Program.key(locator, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(locator, Activity.RESULT_OK, new Intent().putExtra("position", 514));  // exit: tracking off
		assertTrue(locator.isFinishing());
		assertNull(LocationTracker.locationText);
		assertTrue(SensorsService.locationListeners.isEmpty());
	}

	@Test
	public void closingTheScreenStopsItsLocationReceiver() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationTracker.locationText = "";  // tracking already on
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIUniversalActivity.class);
		intent.putExtra("uiclassname", LocatorActivity.class.getCanonicalName());
		ActivityController<UIUniversalActivity> controller = Robolectric.buildActivity(UIUniversalActivity.class, intent).setup();
		LocatorActivity screen = (LocatorActivity) Program.screen(controller.get());
		Intent changed = new Intent("sk.example.corvus.locationchanged");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(changed).contains(screen.locationReceiver));
		controller.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(changed).contains(screen.locationReceiver));
	}
}
