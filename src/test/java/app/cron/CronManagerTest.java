package app.cron;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class CronManagerTest {
	@Test
	public void aOneTimeJobFiresItsBroadcastOnceWhenItsAlarmGoesOff() throws Exception {
		CronManager.instance = null;   // an earlier test's, bound to its application
		Program.start();
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> received = new ArrayList<>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) { received.add(intent); }
		}, new IntentFilter("sk.rentario.corvus.test.reminder"), Context.RECEIVER_NOT_EXPORTED);

		long at = System.currentTimeMillis() + 60000;
		assertTrue(CronManager.getInstance().addOneTime("reminder1", "sk.rentario.corvus.test.reminder", "tea", at, true));
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(at / 1000, alarm.getTriggerAtMs() / 1000);

		// the alarm goes off: the manifest's AlarmReceiver gets the wakeup and fires the due job
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		assertEquals(1, received.size());
		assertEquals("tea", received.get(0).getStringExtra("cronarguments"));
		assertEquals(app.getPackageName(), received.get(0).getPackage());
		assertNull(CronManager.getInstance().getJob("reminder1"));
	}
}
