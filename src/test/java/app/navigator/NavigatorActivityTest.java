package app.navigator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import sk.rentario.corvus.Program;
import sk.rentario.corvus.SensorsService;
import standin.NavigatorServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class NavigatorActivityTest {
	private static final String IMEI = "356938035643809";
	private NavigatorActivity navigator;

	@Before
	@After
	public void freshProcess() {
		if (navigator != null) {
			navigator.tickTimer.cancel();
			navigator.gpsWatchdog.cancel();
		}
		NavigatorActivity.instance = null;
		PointStore.closeDatabase();
		SensorsService.instance = null;
		SensorsService.locationListeners.clear();
		SensorsService.sensorListeners.clear();
		NavigatorServer.asked.clear();
		StandIns.stop();
	}

	/** The phone with its IMEI readable, the navigator open and the GPS at (lat, lon), its address known. */
	private Activity openAt(double lat, double lon) throws Exception {
		StandIns.start();
		NavigatorServer.register();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.BODY_SENSORS, android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		Activity host = Program.open(Program.start(), 220, null, null);
		navigator = (NavigatorActivity) Program.screen(host);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(SensorsService.class, service).create().startCommand(0, 1);
		fix(lat - 0.01, lon);  // first fix: the address lookup finds nothing here
		Address street = new Address(Locale.getDefault());
		street.setThoroughfare("Hlavna");
		street.setSubThoroughfare("12");
		street.setLocality("Kosice");
		street.setLatitude(lat);
		street.setLongitude(lon);
		shadowOf(navigator.geocoder).setFromLocation(List.of(street));
		fix(lat, lon);  // a kilometre on: looked up again
		return host;
	}

	/** A GPS fix at (lat, lon), handed to the navigator (on the sensors service's thread), and its address lookup. */
	private void fix(double lat, double lon) throws InterruptedException {
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);  // the service takes a fix every 500 ms
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
		for (int i = 0; i < 100 && (navigator.geocodedPoint[0] != lat || navigator.addressThread != null); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
	}

	/** The texts of the notices (and other screens) started since the last call. */
	private static List<String> notices() {
		List<String> texts = new ArrayList<>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			if (i.hasExtra("text")) texts.add(i.getStringExtra("text"));
		return texts;
	}

	@Test
	public void whereAmISaysTheAddressAndNearbyPlacesAreRefusedWithoutCredit() throws Exception {
		Activity host = openAt(48.72, 21.26);
		for (int i = 0; i < 5 && !String.join("|", Program.spoken()).contains("Where am I"); i++) Program.key(host, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(host, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(host, KeyEvent.KEYCODE_DPAD_UP);
		String said = String.join("|", Program.spoken());
		assertTrue(said, said.contains("Where am IHlavna 12 Kosice"));

		notices();
		Program.key(host, KeyEvent.KEYCODE_DPAD_CENTER);  // places nearby: the server decides on the IMEI's credit
		for (int i = 0; i < 100 && (navigator.placesThread != null || navigator.loading); i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
		assertEquals(List.of("/gps/googlePlaces " + IMEI), NavigatorServer.asked);
		assertTrue(notices().contains("Not enough credit"));
	}

	@Test
	public void aSavedPointIsTheRouteDestinationAndTheRouteServiceRefusesWithoutCredit() throws Exception {
		Activity host = openAt(48.72, 21.26);
		Program.key(host, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(host, Activity.RESULT_OK, new Intent().putExtra("position", 5));  // points
		Activity points = Program.next(host);
		Program.key(points, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(points, Activity.RESULT_OK, new Intent().putExtra("position", 1));  // add point here
		Program.reply(points, Activity.RESULT_OK, new Intent().putExtra("text", "Home"));
		Program.reply(points, Activity.RESULT_OK, new Intent().putExtra("text", "north"));  // not a latitude: the fix's is kept
		Program.spoken();
		Program.reply(points, Activity.RESULT_OK, new Intent().putExtra("text", "21.2611"));
		String said = String.join("|", Program.spoken());
		assertTrue(said, said.contains("Home"));  // the added point is selected
		Program.key(points, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(points, Activity.RESULT_OK, new Intent().putExtra("position", 1));  // and a second one
		Program.reply(points, Activity.RESULT_OK, new Intent().putExtra("text", "Work"));
		Program.reply(points, Activity.RESULT_OK, new Intent().putExtra("text", "48.73"));
		Program.reply(points, Activity.RESULT_OK, new Intent().putExtra("text", "21.27"));
		GeoPoint home = navigator.getTrack().getPoint(0);
		assertEquals(48.72, home.latitude, 1e-9);
		assertEquals(21.2611, home.longitude, 1e-9);

		Program.key(host, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(host, Activity.RESULT_OK, new Intent().putExtra("position", 4));  // navigate
		Program.reply(host, Activity.RESULT_OK, new Intent().putExtra("position", 2));  // on a found route
		Activity route = Program.asked(host);
		Program.key(route, KeyEvent.KEYCODE_DPAD_CENTER);  // from
		Program.reply(route, Activity.RESULT_OK, new Intent().putExtra("position", 0));  // here
		Program.key(route, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(route, KeyEvent.KEYCODE_DPAD_CENTER);  // route name
		Program.reply(route, Activity.RESULT_OK, new Intent().putExtra("text", "Walk home"));
		Program.key(route, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(route, KeyEvent.KEYCODE_DPAD_CENTER);  // to
		Program.reply(route, Activity.RESULT_OK, new Intent().putExtra("position", 1));  // a saved point
		Program.reply(route, Activity.RESULT_OK, new Intent().putExtra("listposition", 0));
		Program.key(route, KeyEvent.KEYCODE_DPAD_DOWN);
		notices();
		Program.key(route, KeyEvent.KEYCODE_DPAD_CENTER);  // find route
		for (int i = 0; i < 100 && !route.isFinishing(); i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
		assertEquals(List.of("/gps/googleDirections " + IMEI), NavigatorServer.asked);
		assertTrue(notices().contains("Not enough credit"));
		assertTrue(route.isFinishing());
		assertEquals(0, PointStore.countRows(PointStore.openDatabase(), "groups", "name=?", new String[] {"Walk home"}));
	}
}
