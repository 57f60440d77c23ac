package app.medicine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.KeyEvent;

import java.util.Calendar;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.cron.CronManager;
import sk.rentario.corvus.Program;
import standin.DrugCatalogServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MedicineScreenTest {
	private static final String JOB = "sk.rentario.corvus.medicines.action_serve_ingestions";

	@Before
	@After
	public void freshProcess() {
		if (MedicineScreen.database != null) MedicineScreen.database.close();
		MedicineScreen.database = null;
		MedicineScreen.config = null;
		CronManager.instance = null;
		StandIns.stop();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private static void keys(Activity screen, int code, int times) {
		for (int i = 0; i < times; i++) Program.key(screen, code);
	}

	/** The next 8:00 or 19:00 from now. */
	private static long nextIntake() {
		Calendar at = Calendar.getInstance();
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		int hour = at.get(Calendar.HOUR_OF_DAY);
		if (hour < 8) at.set(Calendar.HOUR_OF_DAY, 8);
		else if (hour < 19) at.set(Calendar.HOUR_OF_DAY, 19);
		else { at.add(Calendar.DAY_OF_MONTH, 1); at.set(Calendar.HOUR_OF_DAY, 8); }
		return at.getTimeInMillis();
	}

	@Test
	public void aMedicineWithTwoDailyIntakesRemindsAndIsMarkedTaken() {
		Activity medicines = Program.open(Program.start(), 158, null, null);
		Program.key(medicines, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(medicines, KeyEvent.KEYCODE_DPAD_CENTER);  // Medicines
		Activity list = Program.next(medicines);
		Program.key(list, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 1));  // add medicine
		Activity editor = Program.asked(list);
		assertTrue(Program.shown(editor).contains("Add medicine"));

		keys(editor, KeyEvent.KEYCODE_DPAD_DOWN, 3);  // amount
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);
		Program.reply(editor, Activity.RESULT_OK, new Intent().putExtra("text", "many"));  // ignored
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);
		Program.reply(editor, Activity.RESULT_OK, new Intent().putExtra("text", "10"));
		Program.key(editor, KeyEvent.KEYCODE_DPAD_DOWN);  // ingestion: morning and evening
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);
		Program.reply(editor, Activity.RESULT_OK, new Intent().putExtra("position", 8));
		keys(editor, KeyEvent.KEYCODE_DPAD_DOWN, 4);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);  // save: no name yet
		assertFalse(editor.isFinishing());
		keys(editor, KeyEvent.KEYCODE_DPAD_UP, 8);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);
		Program.reply(editor, Activity.RESULT_OK, new Intent().putExtra("text", "Aspirin"));
		keys(editor, KeyEvent.KEYCODE_DPAD_DOWN, 8);
		Program.spoken();
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(editor.isFinishing());
		Program.returned(editor);
		String said = String.join("|", Program.spoken());
		assertTrue(said, said.contains("Aspirin") && said.contains(": 10"));
		assertEquals(nextIntake(), CronManager.getInstance().getJob(JOB).getNextTime());

		// the reminder opens the due intake; it is marked taken
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {}
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		Activity reminder = Program.next(null);
		assertTrue(((IngestionListFragment) Program.screen(reminder)).servingMode);
		said = String.join("|", Program.spoken());
		assertTrue(said, said.contains("Aspirin"));
		Program.key(reminder, KeyEvent.KEYCODE_DPAD_CENTER);
		Program.reply(reminder, Activity.RESULT_OK, new Intent().putExtra("position", 1));  // taken
		assertTrue(reminder.isFinishing());
		try (Cursor taken = MedicineScreen.openDatabase(false).rawQuery("select time from events where value='1'", null)) {
			assertEquals(1, taken.getCount());
			taken.moveToFirst();
			assertEquals(nextIntake(), taken.getLong(0));
		}
		assertTrue(CronManager.getInstance().getJob(JOB).getNextTime() > nextIntake());
	}

	@Test
	public void aMeasurementIsSavedUnderItsType() {
		Activity medicines = Program.open(Program.start(), 158, null, null);
		keys(medicines, KeyEvent.KEYCODE_DPAD_DOWN, 2);
		Program.key(medicines, KeyEvent.KEYCODE_DPAD_CENTER);  // Measurements
		Activity list = Program.next(medicines);
		Program.key(list, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 1));  // add measurement
		Activity editor = Program.asked(list);
		keys(editor, KeyEvent.KEYCODE_DPAD_DOWN, 8);
		Program.spoken();
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);  // save
		Program.returned(editor);
		String said = String.join("|", Program.spoken());
		assertTrue(said, said.contains(" Measurement Blood sugar"));
	}

	@Test
	public void aMinuteOffsetOutOfRangeIsNotSavedWhenItsCorrectionIsCancelled() throws Exception {
		Activity medicines = Program.open(Program.start(), 158, null, null);
		Program.key(medicines, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(medicines, KeyEvent.KEYCODE_DPAD_CENTER);  // Medicines
		Activity list = Program.next(medicines);
		Program.key(list, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 1));  // add medicine
		Activity editor = Program.asked(list);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);
		Program.reply(editor, Activity.RESULT_OK, new Intent().putExtra("text", "Aspirin"));
		keys(editor, KeyEvent.KEYCODE_DPAD_DOWN, 5);  // minutes past the hour
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);
		Program.reply(editor, Activity.RESULT_OK, new Intent().putExtra("text", "75"));  // asked again
		Program.reply(editor, Activity.RESULT_CANCELED, null);
		keys(editor, KeyEvent.KEYCODE_DPAD_DOWN, 3);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);  // save
		assertTrue(editor.isFinishing());
		try (Cursor saved = MedicineScreen.openDatabase(false).rawQuery("select ingestionparameters from elements", null)) {
			saved.moveToFirst();
			assertEquals(0, new JSONObject(saved.getString(0)).getInt("iM"));
		}
	}

	@Test
	public void anEditedMeasurementKeepsItsType() {
		Activity medicines = Program.open(Program.start(), 158, null, null);
		keys(medicines, KeyEvent.KEYCODE_DPAD_DOWN, 2);
		Program.key(medicines, KeyEvent.KEYCODE_DPAD_CENTER);  // Measurements
		Activity list = Program.next(medicines);
		Program.key(list, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 1));  // add measurement
		Activity editor = Program.asked(list);
		keys(editor, KeyEvent.KEYCODE_DPAD_DOWN, 2);  // type
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);
		Program.reply(editor, Activity.RESULT_OK, new Intent().putExtra("position", 10));  // weight
		keys(editor, KeyEvent.KEYCODE_DPAD_DOWN, 6);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);  // save
		Program.returned(editor);
		Program.key(list, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 507));  // switch off: editable
		Program.key(list, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 521));  // edit
		editor = Program.asked(list);
		keys(editor, KeyEvent.KEYCODE_DPAD_DOWN, 8);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);  // save unchanged
		Program.returned(editor);
		try (Cursor saved = MedicineScreen.openDatabase(false).rawQuery("select form from elements", null)) {
			assertEquals(1, saved.getCount());
			saved.moveToFirst();
			assertEquals(10, saved.getInt(0));
		}
	}

	@Test
	@Config(qualifiers = "sk")  // the catalog's language: no notice about it
	public void theCatalogIsSearchedByName() throws Exception {
		StandIns.start();
		DrugCatalogServer.register();
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
		shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
		Activity medicines = Program.open(Program.start(), 158, null, null);
		keys(medicines, KeyEvent.KEYCODE_DPAD_DOWN, 3);  // drug catalog
		Program.key(medicines, KeyEvent.KEYCODE_DPAD_CENTER);
		Activity chooser = Program.asked(medicines);
		Program.key(chooser, KeyEvent.KEYCODE_DPAD_CENTER);  // find by name
		Activity info = Program.next(medicines);
		MedicineInfoActivity screen = (MedicineInfoActivity) Program.screen(info);
		Program.spoken();
		Program.reply(info, Activity.RESULT_OK, new Intent().putExtra("text", "ibuprofen"));
		for (int i = 0; i < 100 && screen.loading; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
		assertEquals(2, screen.results.length());
		String said = String.join("|", Program.spoken());
		assertTrue(said, said.contains("Ibuprofen Tablets") && !said.contains("Paracetamol"));
	}
}
