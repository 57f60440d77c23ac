package app.calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.provider.CallLog.Calls;
import android.view.KeyEvent;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.cron.CronManager;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.Providers;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
	private static final String JOB = "sk.rentario.corvus.calendar.action_SHOW_EVENTS_NOTIFICATIONS";

	@Before
	@After
	public void freshProcess() {
		CalendarActivity.calendarIds = null;
		CalendarActivity.eventAlarmReceiver = null;
		CronManager.instance = null;
	}

	/** Runs a command of the screen's menu (soft left). */
	private static void menu(Activity screen, int command) {
		Program.key(screen, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(screen, Activity.RESULT_OK, new Intent().putExtra("position", command));
	}

	private static void down(Activity screen, int times) {
		for (int i = 0; i < times; i++) Program.key(screen, KeyEvent.KEYCODE_DPAD_DOWN);
	}

	/** In the event editor (items: title, description, start, end, all day, repeat, reminder, calendar, save) from its title. */
	private static void fill(Activity editor, String title, long start, int reminderMinutes) {
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);  // title
		Program.reply(editor, Activity.RESULT_OK, new Intent().putExtra("text", ""));  // refused: asked again
		Program.reply(editor, Activity.RESULT_OK, new Intent().putExtra("text", title));
		if (start > 0) {
			down(editor, 2);
			Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);  // start
			Program.reply(editor, Activity.RESULT_OK, new Intent().putExtra("datetime", start));
			down(editor, 4);
			Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);  // reminder
			Program.reply(editor, Activity.RESULT_OK, new Intent().putExtra("position", reminderMinutes));
			down(editor, 2);
		} else down(editor, 8);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);  // save
	}

	private static long tomorrowAt(int hour) {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.DAY_OF_MONTH, 1);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		return time.getTimeInMillis();
	}

	@Test
	public void eventsAreAddedEditedFoundAndDeletedAndTheReminderOpensThemOnce() {
		CalendarProvider.install();
		Activity calendar = Program.open(Program.start(), 217, null, null);
		menu(calendar, 4);
		Activity editor = Program.next(calendar);
		fill(editor, "Dentist", tomorrowAt(10), 15);
		assertTrue(editor.isFinishing());
		menu(calendar, 4);
		fill(Program.next(calendar), "Meeting", tomorrowAt(14), 0);
		assertEquals(tomorrowAt(10) - 15 * 60000, CronManager.getInstance().getJob(JOB).getNextTime());

		Program.spoken();
		Program.key(calendar, KeyEvent.KEYCODE_DPAD_RIGHT);  // tomorrow
		assertTrue(String.join("|", Program.spoken()).contains("Events:2"));
		Program.key(calendar, KeyEvent.KEYCODE_DPAD_CENTER);
		Activity day = Program.next(calendar);
		assertTrue(String.join("|", Program.shown(day)).contains("Dentist"));

		// the reminder: one alarm, one screen with the event (the receiver is the manifest's only)
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {}
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		Intent reminder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(reminder.getBooleanExtra("alarmmode", false));
		assertEquals(1, reminder.getStringArrayExtra("eventids").length);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		menu(day, 521);  // edit Dentist
		Activity edit = Program.asked(day);
		fill(edit, "Dentist Novak", 0, 0);
		Program.returned(edit);
		assertTrue(String.join("|", Program.shown(day)).contains("Dentist Novak"));

		menu(calendar, 5);  // find
		Program.reply(calendar, Activity.RESULT_OK, new Intent().putExtra("text", "Novak"));
		Activity found = Program.next(calendar);
		assertEquals(1, ((CalendarEventsActivity) Program.screen(found)).cursor.getCount());
		menu(found, 513);
		Program.reply(found, Activity.RESULT_OK, new Intent().putExtra("position", 500));

		Program.key(calendar, KeyEvent.KEYCODE_DPAD_LEFT);
		Program.spoken();
		Program.key(calendar, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(String.join("|", Program.spoken()).contains("Events:1"));
		assertNull(CronManager.getInstance().getJob(JOB));  // Meeting has no reminder
	}

	/** Goes to a date through the calendar's menu: month, day and year are asked in turn. */
	private static void goToDate(Activity calendar, String month, String day, String year) {
		menu(calendar, 2);
		Activity input = Program.asked(calendar);
		Program.reply(input, Activity.RESULT_OK, new Intent().putExtra("text", month));
		Program.reply(input, Activity.RESULT_OK, new Intent().putExtra("text", day));
		Program.reply(input, Activity.RESULT_OK, new Intent().putExtra("text", year));
		Program.returned(input);
	}

	@Test
	public void goingFromThe31stToADayOfAShorterMonthShowsThatMonth() {
		CalendarProvider.install();
		Activity calendar = Program.open(Program.start(), 217, null, null);
		goToDate(calendar, "1", "31", "2025");
		goToDate(calendar, "2", "14", "2025");
		Calendar shown = ((CalendarActivity) Program.screen(calendar)).calendar;
		assertEquals(Calendar.FEBRUARY, shown.get(Calendar.MONTH));
		assertEquals(14, shown.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void theChooserReturnsAPickedDateToTheCallLog() {
		Providers.install();
		long[] ages = {3600_000L, 2 * 86400_000L, 40 * 86400_000L};
		String[] numbers = {"0911222333", "0905123456", "0944000111"};
		for (int i = 0; i < 3; i++) {
			ContentValues call = new ContentValues();
			call.put(Calls.NUMBER, numbers[i]);
			call.put(Calls.TYPE, Calls.OUTGOING_TYPE);
			call.put(Calls.DATE, System.currentTimeMillis() - ages[i]);
			call.put(Calls.DURATION, 65);
			call.put(Calls.IS_READ, 1);
			RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, call);
		}
		Activity log = Program.open(Program.start(), 125, null, null);
		menu(log, 4);
		Activity chooser = Program.asked(log);
		Program.key(chooser, KeyEvent.KEYCODE_DPAD_LEFT);
		Program.key(chooser, KeyEvent.KEYCODE_DPAD_LEFT);  // the day before yesterday
		Program.key(chooser, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(chooser.isFinishing());
		Calendar picked = Calendar.getInstance();
		picked.setTimeInMillis(shadowOf(chooser).getResultIntent().getLongExtra("date", 0));
		Calendar expected = Calendar.getInstance();
		expected.add(Calendar.DAY_OF_MONTH, -2);
		assertEquals(expected.get(Calendar.DAY_OF_YEAR), picked.get(Calendar.DAY_OF_YEAR));
		Program.spoken();
		Program.returned(chooser);
		String said = String.join("|", Program.spoken());
		assertTrue(said, said.contains("0905123456") && !said.contains("0944000111"));
	}

	@Test
	public void editingAnEventThatRepeatsByAnotherRuleKeepsItsDuration() {
		CalendarProvider.install();
		Activity calendar = Program.open(Program.start(), 217, null, null);
		ContentValues daily = new ContentValues();
		daily.put(Events.CALENDAR_ID, CalendarActivity.getSelectedCalendarId());
		daily.put(Events.TITLE, "Pills");
		daily.put(Events.DTSTART, tomorrowAt(9));
		daily.put(Events.DURATION, "P1800S");
		daily.put(Events.RRULE, "FREQ=DAILY;COUNT=10");
		daily.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(Events.CONTENT_URI, daily));

		Program.key(calendar, KeyEvent.KEYCODE_DPAD_RIGHT);  // tomorrow
		Program.key(calendar, KeyEvent.KEYCODE_DPAD_CENTER);
		Activity day = Program.next(calendar);
		menu(day, 521);  // edit
		fill(Program.asked(day), "Pills at nine", 0, 0);
		try (Cursor event = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI,
				new String[] {Events.TITLE, Events.RRULE, Events.DURATION, Events.DTEND}, Events._ID + " = " + id, null, null)) {
			event.moveToFirst();
			assertEquals("Pills at nine", event.getString(0));
			assertEquals("FREQ=DAILY;COUNT=10", event.getString(1));
			assertEquals("P1800S", event.getString(2));
			assertTrue(event.isNull(3));
		}
	}
}
