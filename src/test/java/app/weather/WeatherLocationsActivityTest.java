package app.weather;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.core2.AppContext;
import sk.rentario.corvus.Program;
import standin.PlaceSearchServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class WeatherLocationsActivityTest {
	Activity places;

	/** Two saved places, the permissions and a network; opens the places (command 149) past the splash. */
	@Before
	public void openPlaces() {
		AppContext.instance.settings.beginEdit();
		AppContext.instance.settings.setString("S_10148", "[{\"name\":\"Bratislava\",\"lat\":48.14,\"lon\":17.11},{\"name\":\"Kosice\",\"lat\":48.72,\"lon\":21.26}]");
		AppContext.instance.settings.commit();
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE);
		android.net.ConnectivityManager connectivity = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
		android.net.NetworkCapabilities online = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
		org.robolectric.Shadows.shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
		org.robolectric.Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
		places = Program.open(Program.start(), 149, null, null);
		while (Program.next(places) != null) {}  // the splash
	}

	@Test
	public void aSavedPlaceGetsNoForecastWithoutALicence() {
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

	/** Two days of hourly data make two days, the last one too. */
	@Test
	public void aForecastKeepsItsLastDay() throws Exception {
		HourlyForecast forecast = new HourlyForecast();
		org.json.JSONArray time = new org.json.JSONArray(), values = new org.json.JSONArray();
		for (int hour = 0; hour < 48; hour++) {
			time.put(String.format("2026-05-%02d %02d:00", 1 + hour / 24, hour % 24));
			values.put(1);
		}
		forecast.data.time = time;
		forecast.data.precipitation = forecast.data.relativeHumidity = forecast.data.precipitationProbability = values;
		forecast.data.temperature = forecast.data.windSpeed = forecast.data.pictocode = forecast.data.isDaylight = values;
		forecast.buildDayGroups();
		assertEquals(2, forecast.getDayCount());
		assertEquals("2026-05-02", forecast.getDay(1).dateText);
		assertEquals(24, forecast.getDay(1).hourStart);
		assertEquals(47, forecast.getDay(1).hourEnd);
	}

	@Test
	public void aPlaceIsSearchedAndASavedOneDeleted() throws Exception {
		StandIns.start();
		PlaceSearchServer.register();
		try {
			WeatherLocationsActivity screen = (WeatherLocationsActivity) Program.screen(places);
			Program.key(places, KeyEvent.KEYCODE_DPAD_DOWN);
			Program.key(places, KeyEvent.KEYCODE_DPAD_DOWN);
			Program.key(places, KeyEvent.KEYCODE_DPAD_CENTER);  // find a city
			Program.answerLast(places, Activity.RESULT_OK, new Intent().putExtra("text", ""));
			assertFalse(screen.loading);  // an empty text starts no search
			assertNull(Program.lastAsk(places));
			Program.key(places, KeyEvent.KEYCODE_DPAD_CENTER);
			Program.answerLast(places, Activity.RESULT_OK, new Intent().putExtra("text", "nov"));
			for (int i = 0; i < 100 && screen.loading; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
			Activity found = Program.asked(places);
			assertArrayEquals(new String[] {"0`Nové Zámky, Nitra Region Area, Slovakia", "1`Nová Baňa, Banská Bystrica Region Area, Slovakia"},
					found.getIntent().getStringArrayExtra("stringarray"));
			Program.key(found, KeyEvent.KEYCODE_DPAD_DOWN);
			Program.key(found, KeyEvent.KEYCODE_DPAD_CENTER);
			Program.returned(found);
			Activity days = Program.next(places);
			WeatherDaysFragment forecast = (WeatherDaysFragment) Program.screen(days);
			assertEquals("Nová Baňa, Banská Bystrica Region Area, Slovakia", forecast.description);
			assertEquals(18.64, forecast.longitude, 1e-9);
			assertTrue(days.isFinishing());  // a found place's forecast (and its saving there) is refused too

			Program.key(places, KeyEvent.KEYCODE_DPAD_UP);
			Program.key(places, KeyEvent.KEYCODE_DPAD_UP);  // Bratislava
			Program.key(places, KeyEvent.KEYCODE_SOFT_LEFT);  // the menu: delete
			Program.answerLast(places, Activity.RESULT_OK, new Intent().putExtra("position", 513));
			Program.answerLast(places, Activity.RESULT_OK, new Intent().putExtra("position", 500));  // OK
			assertArrayEquals(new String[] {"0`Kosice", "523`Find a city"}, screen.items);
			assertEquals("[{\"name\":\"Kosice\",\"lat\":48.72,\"lon\":21.26}]", AppContext.instance.settings.getString("S_10148", ""));
		} finally {
			StandIns.stop();
		}
	}
}
