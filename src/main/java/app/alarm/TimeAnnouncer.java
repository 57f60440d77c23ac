package app.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import app.core.InfrastructureReceiver;
import app.core2.AppContext;
import app.cron.CronManager;
import app.settings.SettingsStore;

/**
 * Says the time at the hours chosen in the "say time" settings (command 250): S_10175 turns it
 * on, S_10173 holds the hours ("8,9,...,18"), S_10174 the step in tens of minutes (6: on the full
 * hour), S_10177 plays the chime S_10176 before the time, S_10178 includes the weekend. The
 * announcements are a cron job whose broadcast this receiver gets.
 */
public class TimeAnnouncer extends BroadcastReceiver
{
	public static final String ACTION = "sk.rentario.corvus.saytime";

	public static TimeAnnouncer instance = null;
	public Context context;
	public MediaPlayer player = null;

	public static synchronized TimeAnnouncer getInstance(Context context)
	{
		if (instance == null) instance = new TimeAnnouncer(context.getApplicationContext());
		return instance;
	}

	public TimeAnnouncer(Context context)
	{
		this.context = context;
		// The cron job's broadcast carries only the action, so the receiver is registered here.
		if (Build.VERSION.SDK_INT >= 33)
			context.registerReceiver(this, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(this, new IntentFilter(ACTION));
	}

	/**
	 * Replaces the announcement job with one built from the current settings; with S_10175 off
	 * no job is left.
	 */
	public synchronized void schedule()
	{
		CronManager cron = CronManager.getInstance();
		cron.removeJob(ACTION);
		SettingsStore settings = AppContext.instance.settings;
		if (!settings.getBoolean("S_10175", false)) return;

		// Step 6 (60 minutes) gives "0", step 3 gives "0,30", step 1 gives "0,10,...,50".
		int step = settings.getInt("S_10174", 6) * 10;
		StringBuilder minutes = new StringBuilder("0");
		for (int minute = step; minute < 60; minute += step) minutes.append(",").append(minute);
		String hours = settings.getString("S_10173", "8,9,10,11,12,13,14,15,16,17,18");
		String days = settings.getBoolean("S_10178", false) ? "*" : "2,3,4,5,6";
		cron.addCron(ACTION, ACTION, null, minutes + " " + hours + " * * " + days, true);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		SettingsStore settings = AppContext.instance.settings;
		String chime = settings.getString("S_10176", "");
		if (settings.getBoolean("S_10177", false) && chime.length() > 0)
		{
			stopPlayer();
			try
			{
				player = new MediaPlayer();
				player.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
				player.setDataSource(this.context, Uri.parse(chime));
				// The time is said once the chime has played.
				player.setOnCompletionListener(mp -> {
					stopPlayer();
					sayTime();
				});
				player.prepare();
				player.start();
				return;
			}
			catch (Exception e)
			{
				stopPlayer();
			}
		}
		sayTime();
	}

	public void sayTime()
	{
		if (AppContext.instance.speech != null)
			AppContext.instance.speech.speak(InfrastructureReceiver.createTimeInformation(true, false, false));
	}

	/**
	 * Stops and releases the chime player, if one is playing.
	 */
	public synchronized void stopPlayer()
	{
		if (player == null) return;
		try
		{
			player.stop();
		}
		catch (Exception e)
		{
		}
		player.release();
		player = null;
	}
}
