package app.alarm2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import app.cron.CronManager;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class CountdownListFragmentTest {
	private static final String JOB = "sk.rentario.corvus.countdowntimercron";

	@Before
	public void freshProcess() {
		CountdownListFragment.timers = null;
		CronManager.instance = null;
	}

	@Test
	public void aStartedTimerGetsFiveMoreMinutesAndExpiresIntoItsScreen() {
		Activity list = Program.open(Program.start(), 131, null, null);
		Program.key(list, KeyEvent.KEYCODE_DPAD_CENTER);  // stopped: its editor opens
		Activity editor = Program.next(list);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);  // start timer
		Program.back(list, editor);
		long end = CountdownListFragment.timers.optJSONObject(0).optLong("t2");
		long left = end - System.currentTimeMillis();
		assertTrue(left > 295000 && left <= 300000);
		assertEquals(end, CronManager.getInstance().getJob(JOB + 0).getNextTime());
		assertTrue(CountdownListFragment.isRunning(0));

		Program.key(list, KeyEvent.KEYCODE_DPAD_CENTER);  // running: its menu opens
		Activity menu = Program.next(list);
		for (int i = 0; i < 3; i++) Program.key(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(menu, KeyEvent.KEYCODE_DPAD_CENTER);  // add 5 minutes
		Program.back(list, menu);
		assertEquals(end + 300000, CronManager.getInstance().getJob(JOB + 0).getNextTime());

		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm due = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(end + 300000, due.triggerAtTime);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {}
		shadowOf(am).fireAlarm(due);
		ShadowLooper.idleMainLooper();
		Activity expired = Program.next(null);
		assertTrue(Program.screen(expired) instanceof CountdownScreen);
		assertTrue(String.join("|", Program.shown(expired)).contains(CountdownListFragment.getTimerName(0)));
		assertFalse(CountdownListFragment.isRunning(0));
		assertNull(CronManager.getInstance().getJob(JOB + 0));
		assertNull(Program.next(null));  // signalled once
	}

	@Test
	public void deletingATimerKeepsTheExpiryOfALaterRunningOne() {
		Activity list = Program.open(Program.start(), 131, null, null);
		for (int i = 0; i < 2; i++) {
			Program.key(list, KeyEvent.KEYCODE_SOFT_LEFT);
			Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 7));  // add: its editor opens
		}
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 2));  // the editor starts timer 2
		long end = CountdownListFragment.timers.optJSONObject(2).optLong("t2");
		assertTrue(end > 0);
		Program.key(list, KeyEvent.KEYCODE_DPAD_UP);
		Program.key(list, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 513));  // delete timer 1
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		assertEquals(2, CountdownListFragment.timers.length());
		assertEquals(end, CountdownListFragment.timers.optJSONObject(1).optLong("t2"));
		assertEquals(end, CronManager.getInstance().getJob(JOB + 1).getNextTime());
		assertNull(CronManager.getInstance().getJob(JOB + 2));
	}
}
