package app.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.core2.AppContext;
import app.cron.CronManager;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class AlarmListActivityTest {
	private static final String JOB = "sk.rentario.corvus.alarm.startalarm";

	@Before
	public void freshProcess() {
		AlarmListActivity.alarms = null;
		AlarmListActivity.alarmReceiver = null;
		CronManager.instance = null;
	}

	/** Runs a command of the list's menu (soft left). */
	private static void menu(Activity list, int command) {
		Program.key(list, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", command));
	}

	/** Adds an alarm from the list's menu, names it and sets its time in the editor that opens. */
	private static Activity addAlarm(Activity list, String name, Calendar time) {
		menu(list, AlarmListActivity.REQUEST_ADD_ALARM);
		Activity editor = Program.next(list);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);  // 1 name
		Program.reply(editor, Activity.RESULT_OK, new Intent().putExtra("text", name));
		Program.key(editor, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);  // 3 time
		Program.reply(editor, Activity.RESULT_OK, new Intent().putExtra("datetime", time.getTimeInMillis()));
		return editor;
	}

	private static Calendar minutesFromNow(int minutes) {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.MINUTE, minutes);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		return time;
	}

	@Test
	public void twoAlarmsAreSetOneIsToggledAndDeletedAndTheDueOneRingsAndSnoozes() {
		Activity list = Program.open(Program.start(), 120, null, null);
		Calendar work = minutesFromNow(2), gym = minutesFromNow(3);
		addAlarm(list, "Work", work);
		Activity editor = addAlarm(list, "Gym", gym);
		for (int i = 0; i < 3; i++) Program.key(editor, KeyEvent.KEYCODE_DPAD_DOWN);  // 6 snooze
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);
		Program.reply(editor, Activity.RESULT_OK, new Intent().putExtra("text", "10"));
		assertTrue(Program.shown(editor).toString(), String.join("|", Program.shown(editor)).contains("10 min."));
		CronManager cron = CronManager.getInstance();
		assertEquals(work.getTimeInMillis(), cron.getJob(JOB + 1).getNextTime());
		assertEquals(gym.getTimeInMillis(), cron.getJob(JOB + 2).getNextTime());

		Program.spoken();
		menu(list, AlarmListActivity.REQUEST_TOGGLE_ENABLED);  // Gym, the selected one, off
		assertNull(cron.getJob(JOB + 2));
		assertTrue(String.join("|", Program.spoken()).contains("Gym"));
		menu(list, AlarmListActivity.REQUEST_DELETE_ALARM);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		assertEquals(2, AlarmListActivity.alarms.length());
		String saved = AppContext.instance.settings.getString("S_10179", "");
		assertTrue(saved.contains("Work") && !saved.contains("Gym"));

		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm due = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(work.getTimeInMillis(), due.triggerAtTime);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Settings.System.DEFAULT_ALARM_ALERT_URI),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {}
		shadowOf(am).fireAlarm(due);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Activity ringing = Program.next(null);
		AlarmActivity screen = (AlarmActivity) Program.screen(ringing);
		assertEquals(1, screen.alarmIndex);
		assertTrue(AlarmActivity.alarmActive);
		assertTrue(screen.mediaPlayer.isPlaying());
		Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNull(more == null ? null : more.getExtras().toString(), more);  // rings once

		Program.key(ringing, KeyEvent.KEYCODE_DPAD_CENTER);  // snooze (5 minutes)
		assertFalse(AlarmActivity.alarmActive);
		long snoozed = cron.getJob(JOB + 1000001).getNextTime() - System.currentTimeMillis();
		assertTrue(snoozed > 4 * 60000 && snoozed <= 5 * 60000);
		assertNotNull(cron.getJob(JOB + 1));  // a repeating alarm keeps its job
	}

	@Test
	public void deletingAnEarlierAlarmKeepsTheLaterOneRinging() {
		Activity list = Program.open(Program.start(), 120, null, null);
		Calendar first = minutesFromNow(2), second = minutesFromNow(3);
		addAlarm(list, "First", first);
		addAlarm(list, "Second", second);
		Program.key(list, KeyEvent.KEYCODE_DPAD_UP);  // First
		menu(list, AlarmListActivity.REQUEST_DELETE_ALARM);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		CronManager cron = CronManager.getInstance();
		assertNull(cron.getJob(JOB + 2));
		assertEquals(second.getTimeInMillis(), cron.getJob(JOB + 1).getNextTime());

		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {}
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		AlarmActivity ringing = (AlarmActivity) Program.screen(Program.next(null));
		assertEquals("Second", ringing.alarm.optString("t1"));
	}
}
