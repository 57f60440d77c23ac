package app.outage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import sk.rentario.corvus.Program;
import standin.OutageServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ZsdMainMenuTest {
	@Before
	@After
	public void freshProcess() {
		ZsdMainMenu.prefs = null;
		StandIns.stop();
	}

	/** The texts of the notices (and other screens) started since the last call. */
	private static List<String> notices() {
		List<String> texts = new ArrayList<>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			if (i.hasExtra("text")) texts.add(i.getStringExtra("text"));
		return texts;
	}

	private static void settle(java.util.function.BooleanSupplier loading) throws InterruptedException {
		for (int i = 0; i < 100 && loading.getAsBoolean(); i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
	}

	/** The outage list that zsd started, once it has loaded the stand-in's two outages. */
	private static Activity list(Activity zsd) throws InterruptedException {
		Activity started = Program.next(zsd);
		OutageListActivity list = (OutageListActivity) Program.screen(started);
		settle(() -> list.loading);
		assertEquals(2, list.outages.length());
		Program.spoken();
		return started;
	}

	/** Opens the list's menu, chooses "find a city" and types city. */
	private static void findCity(Activity list, String city) {
		Program.key(list, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 0));
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("text", city));
	}

	@Test
	public void faultsAndPlannedOutagesAreFoundByCityAndShowTheStreetsHouses() throws Exception {
		StandIns.start();
		OutageServer.register();
		Activity zsd = Program.open(Program.start(), 213, null, null);
		Program.lastStarted();  // the splash screen
		Program.key(zsd, KeyEvent.KEYCODE_DPAD_CENTER);  // faults
		Activity faults = list(zsd);
		OutageListActivity list = (OutageListActivity) Program.screen(faults);

		findCity(faults, "Praha");
		assertTrue(notices().contains("Text not found"));  // nothing there: the list stays
		assertEquals(2, list.outages.length());
		findCity(faults, "tRnAvA");
		String said = String.join("|", Program.spoken());
		assertTrue(said, said.contains("Trnava 10.03.2025 08:15 To: 10.03.2025 14:00 Porucha na vedeni. 1 Of 1"));

		Program.key(faults, KeyEvent.KEYCODE_DPAD_CENTER);  // its streets
		Activity streets = Program.next(faults);
		StreetOutagesActivity street = (StreetOutagesActivity) Program.screen(streets);
		settle(() -> street.loading);
		Program.key(streets, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(streets, KeyEvent.KEYCODE_DPAD_CENTER);  // Kollarova
		settle(() -> street.loading);
		String details = String.join("|", notices());
		assertTrue(details, details.contains("Kollarova") && details.contains("12, 14") && details.contains("Trnava"));
		Program.key(streets, KeyEvent.KEYCODE_DPAD_UP);
		Program.key(streets, KeyEvent.KEYCODE_DPAD_CENTER);  // Hlavna
		settle(() -> street.loading);
		details = String.join("|", notices());
		assertTrue(details, details.contains("Hlavna") && details.contains("1, 3, 5") && !details.contains("12, 14"));

		Program.key(zsd, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(zsd, KeyEvent.KEYCODE_DPAD_CENTER);  // planned outages
		Activity planned = list(zsd);
		findCity(planned, "senec");
		said = String.join("|", Program.spoken());
		assertTrue(said, said.contains("Senec 02.04.2025 07:00 To: 02.04.2025 15:00 Plánovaná údržba. 1 Of 1"));
	}

	@Test
	public void aFaultIsReportedByMailWithTheLastGpsFix() throws Exception {
		Activity zsd = Program.open(Program.start(), 213, null, null);
		Program.lastStarted();  // the splash screen
		for (int i = 0; i < 3; i++) Program.key(zsd, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(zsd, KeyEvent.KEYCODE_DPAD_CENTER);  // report a fault
		Activity report = Program.next(zsd);
		Program.reply(report, Activity.RESULT_OK, new Intent().putExtra("result", "2`me@mail.example"));  // the account
		Program.key(report, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(report, KeyEvent.KEYCODE_DPAD_CENTER);
		Program.reply(report, Activity.RESULT_OK, new Intent().putExtra("text", "Jan Novak"));
		Program.key(report, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(report, KeyEvent.KEYCODE_DPAD_CENTER);
		Program.reply(report, Activity.RESULT_OK, new Intent().putExtra("text", "0905123456"));
		for (int i = 0; i < 3; i++) Program.key(report, KeyEvent.KEYCODE_DPAD_DOWN);
		notices();
		Program.key(report, KeyEvent.KEYCODE_DPAD_CENTER);  // send: no description yet
		assertTrue(notices().isEmpty());
		Program.key(report, KeyEvent.KEYCODE_DPAD_UP);
		Program.key(report, KeyEvent.KEYCODE_DPAD_UP);
		Program.key(report, KeyEvent.KEYCODE_DPAD_CENTER);
		Program.reply(report, Activity.RESULT_OK, new Intent().putExtra("text", "Lampa nesvieti"));
		Program.key(report, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(report, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(report, KeyEvent.KEYCODE_DPAD_CENTER);  // send: no GPS fix yet
		assertTrue(notices().contains(RuntimeEnvironment.getApplication().getString(sk.rentario.corvus.R.string.msg_nogps)));
		assertFalse(report.isFinishing());

		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.37);
		fix.setLongitude(17.58);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class))
				.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
		Program.key(report, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent mail = Program.lastStarted();
		assertEquals("app.mail.compose.ComposeMailActivity", mail.getStringExtra("uiclassname"));
		assertEquals(2, mail.getIntExtra("accountid", 0));
		assertEquals("hlasenia@zsdis.sk", mail.getStringExtra("to"));
		String body = mail.getStringExtra("BODY");
		assertTrue(body, body.contains("Jan Novak") && body.contains("0905123456") && body.contains("Lampa nesvieti") && body.endsWith("q=loc:48.37+17.58"));
		assertTrue(report.isFinishing());
	}

	@Test
	public void theStreetDetailsTellTheOutagesNote() throws Exception {
		StandIns.start();
		OutageServer.register();
		Activity zsd = Program.open(Program.start(), 213, null, null);
		Program.lastStarted();  // the splash screen
		Program.key(zsd, KeyEvent.KEYCODE_DPAD_CENTER);  // faults
		Activity faults = list(zsd);
		findCity(faults, "Trnava");
		Program.key(faults, KeyEvent.KEYCODE_DPAD_CENTER);  // its streets
		Activity streets = Program.next(faults);
		StreetOutagesActivity street = (StreetOutagesActivity) Program.screen(streets);
		settle(() -> street.loading);
		Program.key(streets, KeyEvent.KEYCODE_DPAD_CENTER);
		settle(() -> street.loading);
		String details = String.join("|", notices());
		assertTrue(details, details.contains("Porucha na vedeni"));
	}
}
