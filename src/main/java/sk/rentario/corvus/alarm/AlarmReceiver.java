/*
 * Handles alarm broadcasts: one action reschedules the missed-event notifier, and two wakeup
 * actions first mark the cron manager's wake lock as held and then fire due jobs, differing only
 * in the boolean passed to fireDue.
 */
package sk.rentario.corvus.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core2.AppUtils;
import app.cron.CronManager;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(intent.getAction().equals("sk.rentario.corvus.MISSEDNOTIFYER"))
			AppUtils.scheduleMissedNotifier(false);
		
		if("sk.rentario.corvus.cron.wakeup".equals(intent.getAction()))
		{
			CronManager.getInstance().setWakeLockHeld(true);
			CronManager.getInstance().fireDue(false);
		}
		else if("sk.rentario.corvus.cron.wakeup_alarm".equals(intent.getAction()))
		{
			CronManager.getInstance().setWakeLockHeld(true);
			CronManager.getInstance().fireDue(true);
		}
	}
}
