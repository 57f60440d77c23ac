/*
 * Keeps all jobs by id in one shared instance and keeps an AlarmManager wakeup set for the
 * earliest due job. Each change calls update, which computes every job's next time from now and
 * collects the ids due at the earliest standard time and at the earliest exact time into two
 * queues. scheduleAlarms then replaces the pending alarms with ones for those times. fireDue
 * broadcasts each queued job, drops one-time jobs and calls update to plan the next round.
 */
package app.cron;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import app.core2.AppContext;

import sk.rentario.corvus.alarm.AlarmReceiver;

public class CronManager
{
	public static CronManager instance;
	public Context context;
	public HashMap<String, CronJob> jobs;
	public ArrayList<String> standardQueue = null;
	public long nextStandardTime = 0;
	public ArrayList<String> exactQueue = null;
	public long nextExactTime = 0;
	public PowerManager.WakeLock wakeLock;
	
	public CronManager(Context context)
	{
		this.context = context;
		jobs = new HashMap<String, CronJob>();
		standardQueue = new ArrayList<String>();
		exactQueue = new ArrayList<String>();
		PowerManager pm = (PowerManager)this.context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "corvuscron");
		wakeLock.setReferenceCounted(false);
	}
	
	/**
	 * Needs AppContext.instance to be set before the first call.
	 */
	public static synchronized CronManager getInstance()
	{
		if(instance == null)
		{
			instance = new CronManager(AppContext.instance.context);
		}
		return instance;
	}
	
	public synchronized boolean addOneTime(String id, String name, String arguments, long time, boolean exact)
	{
		CronJob job = new CronJob(id, name, arguments);
		if(!job.setOneTime(time))
		{
			return false;
		}
		job.setExact(exact);
		// Reusing an id replaces the earlier job with that id.
		jobs.put(id, job);
		update();
		return true;
	}
	
	public synchronized boolean addCron(String id, String name, String arguments, String expression, boolean exact)
	{
		CronJob job = new CronJob(id, name, arguments);
		if(!job.parseExpression(expression))
		{
			return false;
		}
		job.setExact(exact);
		jobs.put(id, job);
		update();
		return true;
	}
	
	/**
	 * Jobs with no future time are skipped. Jobs sharing the earliest time are all queued
	 * together, and a strictly earlier job clears the queue and takes over.
	 */
	public synchronized void update()
	{
		long now = System.currentTimeMillis();
		nextExactTime = 0;
		nextStandardTime = 0;
		standardQueue.clear();
		exactQueue.clear();
		Iterator<String> it = jobs.keySet().iterator();
		while(it.hasNext())
		{
			String id = it.next();
			CronJob job = jobs.get(id);
			if(!job.computeNext(now))
			{
				continue;	
			}
			if(!job.isExact())
			{
				if(nextStandardTime == 0 || job.getNextTime() < nextStandardTime)
				{
					nextStandardTime = job.getNextTime();
					standardQueue.clear();
				}
				else if(job.getNextTime() != nextStandardTime)
				{
					continue;
				}
				standardQueue.add(id);
			}
			else
			{
				if(nextExactTime == 0 || job.getNextTime() < nextExactTime)
				{
					nextExactTime = job.getNextTime();
					exactQueue.clear();
				}
				else if(job.getNextTime() != nextExactTime)
				{
					continue;
				}
				exactQueue.add(id);
			}
		}
		// if the nextExactTime and nextStandardTime are equal, dump 
		// the standard queue into the exact queue
		if(nextExactTime > 0 && nextExactTime == nextStandardTime)
		{
			exactQueue.addAll(standardQueue);
			nextStandardTime = 0;
			standardQueue.clear();
		}
		scheduleAlarms();
	}
	
	public synchronized String describe()
	{
		StringBuilder sb = new StringBuilder();
		Calendar cal = Calendar.getInstance();
		Iterator<String> it = jobs.keySet().iterator();
		while(it.hasNext())
		{
			String id = it.next();
			CronJob job = jobs.get(id);
			sb.append(job.getName()+":\n");
			sb.append(job.getArguments()+",\n");
			sb.append("exact:"+job.isExact()+",");
			if(job.isValid())
			{
				sb.append("next Launch:");
				cal.setTimeInMillis(job.getNextTime());
				sb.append(String.format("%1$tH:%1$tM %1$td.%1$tm.%1$tY", cal)+"\n");
			}
			sb.append("in standard queue:"+(standardQueue.contains(id))+"\n");
			sb.append("in exact queue:"+(exactQueue.contains(id))+"\n");
		}
		return sb.toString();
	}
	
	public synchronized CronJob getJob(String id)
	{
		// Returns null when the id is unknown.
		return (jobs.containsKey(id)) ? jobs.get(id) : null;
	}
	
	public synchronized void fireDue(boolean exact)
	{
		// Only jobs are changed inside the loop, never the queue being iterated, so the iterator
		// stays valid. update rebuilds both queues afterwards.
		ArrayList<String> queue = (exact) ? exactQueue : standardQueue;
		Iterator<String> it = queue.iterator();
		while(it.hasNext())
		{
			String id = it.next();
			CronJob job = jobs.get(id);
			// The job name is used as the broadcast action.
			Intent i = new Intent(job.getName());
			// the receivers are declared in the manifest, which implicit broadcasts no longer reach
			i.setPackage(context.getPackageName());
			if(job.getArguments() != null)
			{
				i.putExtra("cronarguments", job.getArguments());
			}
			context.sendBroadcast(i);
			if(job.isOneTime())
			{
				jobs.remove(id);
			}
		}
		update();
	}
	
	public synchronized void removeJob(String id)
	{
		if(!jobs.containsKey(id))
		{
			return;
		}
		jobs.remove(id);
		// A job that is not queued has no alarm set for it, so removing it changes no scheduled
		// time.
		if(standardQueue.contains(id) || exactQueue.contains(id))
		{
			update();
		}
	}
	
	/**
	 * Both actions use request code 0 on the same receiver but differ in action, so they are
	 * separate PendingIntents and both are cancelled before new ones are set. Not synchronized
	 * itself, and called from within update.
	 */
	public void scheduleAlarms()
	{
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context.getApplicationContext(), AlarmReceiver.class);
		i.setAction("sk.rentario.corvus.cron.wakeup");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);
		//schedule the actual alarms
		i.setAction("sk.rentario.corvus.cron.wakeup_alarm");
		pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);
		if(nextExactTime > 0)
		{
			// Below API 19 set is already exact. API 19 and 20 use setExact. From API 21,
			// setAlarmClock is used so the alarm is treated as a user-visible alarm clock.
			if(Build.VERSION.SDK_INT < 19)
			{
				am.set(AlarmManager.RTC_WAKEUP, nextExactTime, pi);
			}
			else if(Build.VERSION.SDK_INT < 21)
			{
				am.setExact(AlarmManager.RTC_WAKEUP, nextExactTime, pi);
			}
			else
			{
				am.setAlarmClock(new AlarmManager.AlarmClockInfo(nextExactTime, null), pi);
			}
		}
		// standard alarm
		if(nextStandardTime > 0 && (nextExactTime == 0 || nextStandardTime < nextExactTime))
		{
			// this one uses the plain wakeup action
			i.setAction("sk.rentario.corvus.cron.wakeup");
			pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
			if(Build.VERSION.SDK_INT < 19)
			{
				am.set(AlarmManager.RTC_WAKEUP, nextStandardTime, pi);
			}
			else if(Build.VERSION.SDK_INT < 23)
			{
				am.setExact(AlarmManager.RTC_WAKEUP, nextStandardTime, pi);
			}
			else
			{
				// From API 23 this variant may also fire while the device is idle in Doze.
				am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextStandardTime, pi);
			}
		}
	}
	
	public synchronized void setWakeLockHeld(boolean held)
	{
		// The lock is not reference counted, so one release frees it however often it was
		// acquired. Each acquire expires by itself after 20 seconds.
		if(held)
		{
			wakeLock.acquire(20000);
		}
		else
		{
			wakeLock.release();
		}
	}
}
