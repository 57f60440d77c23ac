package app.weather;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core2.AppContext;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class WeatherLocationsActivityTest {
	@Test
	public void aSavedPlaceGetsNoForecastWithoutALicence() {
		AppContext.instance.settings.beginEdit();
		AppContext.instance.settings.setString("S_10148", "[{\"name\":\"Bratislava\",\"lat\":48.14,\"lon\":17.11},{\"name\":\"Kosice\",\"lat\":48.72,\"lon\":21.26}]");
		AppContext.instance.settings.commit();
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE);
		android.net.ConnectivityManager connectivity = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
		android.net.NetworkCapabilities online = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
		org.robolectric.Shadows.shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
		org.robolectric.Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
		Activity places = Program.open(Program.start(), 149, null, null);
		while (Program.next(places) != null) {}  // the splash
		String shown = String.join("|", Program.shown(places));
		assertTrue(shown, shown.contains("Bratislava"));
		Program.key(places, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(places, KeyEvent.KEYCODE_DPAD_CENTER);
		Activity days = Program.next(places);
		WeatherDaysFragment forecast = (WeatherDaysFragment) Program.screen(days);
		assertEquals("Kosice", forecast.description);
		assertTrue(days.isFinishing());  // no licence key: the forecast is refused
		assertNull(forecast.forecast);
	}
}
