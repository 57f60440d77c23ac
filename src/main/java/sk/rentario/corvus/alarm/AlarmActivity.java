/*
 * Alarm dialog shown when the alarm goes off. readExtras starts a looping tone at volume 1 and
 * posts run every 5 seconds. Each run raises the alarm stream one step until it reaches the saved
 * volume. After 12 runs, about a minute, it snoozes on its own. The user can stop the alarm until
 * the same time next day, stop it without rescheduling, or snooze through closeScreen, which
 * reschedules five minutes ahead. getDeviceCode is the shared teardown for the player, pending
 * runs, stream volume, alarmActive flag and wake lock.
 */
package sk.rentario.corvus.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.WindowManager;
import android.widget.Toast;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.core.AppContext;

/**
 * Activity implementing alarm dialog
 */

public class AlarmActivity extends ListActivity implements Runnable
{	
	/** True, if a dialog with alarm action buttons is open */
	public static boolean alarmActive = false;

	/** Media player */
	MediaPlayer mediaPlayer = null;
	
	/** Target alarm volume */
	int savedVolume = -1;
	
	/** Handler for periodic volume raising */
	Handler handler = null;
	
	/** Remaining number of volume steps before snoozing automatically */
	int countdown = 12;
	
	/** True, if an alarm has been handled */
	protected boolean handled = false;
	
	@Override
	protected void closeScreen()
	{
		// Setting handled makes onCloseRequested skip the base close handling from now on.
		handled = true;
		scheduleAlarm(System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS * 5);
		// snoozed makes the alarm-clock screen's getDeviceCode leave alarm_time as it is; the
		// five-minute snooze time is never written to alarm_time.
		AppContext.Settings2.snoozed = true;
		getDeviceCode();
		super.closeScreen();
	}
	
	/** Stop sounds, stop alarm, release screen wake lock */
	protected void getDeviceCode()
	{
		// Errors from stopping the player are swallowed, so the rest of the teardown still runs.
		try {
			if(mediaPlayer!=null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		} catch(Exception e) {
		}
		
		if(mediaPlayer!=null) {
			mediaPlayer.release();
		}
		
		mediaPlayer = null;
		
		if(handler!=null) {
			handler.removeCallbacks(this);
		}
		
		// The alarm stream is set to savedVolume, the alarm_volume preference read in readExtras.
		AppContext.Settings2.audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
		alarmActive = false;
		
		// Any exception from releasing the shared wake lock is ignored.
		try {
			AppContext.Settings2.wakeLock.release();
		} catch(Exception e) {
		}
	}
	
	/** Schedule alarm at a specified time */
	protected void scheduleAlarm(long datetime)
	{
		// Same action and request code as the alarm-clock screen, so with FLAG_CANCEL_CURRENT this
		// replaces the alarm pending there.
		Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
		intent.setAction("sk.rentario.corvus.ALARM");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
		{
			alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(datetime, null), sender);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, datetime, sender);
		}
	}
	
	@Override
	protected void readExtras(Bundle savedInstanceState)
	{
		savedVolume = AppContext.Settings2.Preferences.getInt("alarm_volume", 7);
		// The configured tone is tried first, then the built-in resource; if both fail a message
		// is shown and the activity finishes before the volume ramp starts.
		if((this.playTone(AppContext.Settings2.Preferences.getString("alarmtone", "android.resource://sk.rentario.corvus/2131034112")) == false) && (this.playTone("android.resource://sk.rentario.corvus/2131034112") == false)) {
			this.showMessage(Toast.LENGTH_LONG, "", this.getStringResource("msg_playtoneproblem"), -1);
			this.finish();
			return;
		}
		countdown = 12;
		handler = new Handler();
		// The first volume step comes 5 seconds after the tone starts; run then reposts itself.
		handler.postDelayed(this, 5000);
		AppContext.Settings2.silent = false;
		alarmActive = true;
		// These flags let the dialog appear over the lock screen, turn the screen on and keep it
		// on while ringing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void returnResult(int selection) 
	{
		long datetime;
	
		switch(selection) {
			case 5011:
				handled = true;
				// The next alarm is the stored time plus one day, e.g. 07:00 today becomes 07:00
				// tomorrow; with nothing stored it counts from ten minutes from now.
				datetime = AppContext.Settings2.Preferences.getLong("alarm_time", System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS * 10) + DateUtils.DAY_IN_MILLIS;
				scheduleAlarm(datetime);
				SharedPreferences.Editor editor = AppContext.Settings2.Preferences.edit();
				editor.putLong("alarm_time", datetime);
				editor.commit();
				AppContext.Settings2.snoozed = false;
				getDeviceCode();
				finish();
				break;
		
			case 5012:
				handled = true;
				AppContext.Settings2.snoozed = false;
				getDeviceCode();
				finish();
				break;
			
			case 5010:
				onLeftKey();
				break;
				
			default:
				break;
		}
	}

	/** Starts playing a melody from a specified URI on repeat from a new media player */
	protected boolean playTone(String uri)
	{
		boolean result = true;
		
		// Each call makes a new player in mediaPlayer, so the fallback attempt in readExtras
		// starts fresh.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
		try {
			mediaPlayer.setDataSource(this, Uri.parse(uri));
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
			// The volume starts at 1, and run raises it step by step toward savedVolume.
			AppContext.Settings2.audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
			mediaPlayer.start();			
		} catch (Exception e) {
			// On failure the player is released, the exception text is shown and false is
			// returned.
			mediaPlayer.release();
            showStaticMessage(4, "", e.toString());
            result = false;
		}
		
		return(result);
	}
			
	@Override
	protected void onResume()
	{
		super.onResume();
		AppContext.Settings2.MessageBox.setMessage("");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void run()
	{
		// The volume is raised only while below the target, so a stream already at or above
		// savedVolume stays as it is.
		if(AppContext.Settings2.audioManager.getStreamVolume(AudioManager.STREAM_ALARM)<savedVolume) {
			AppContext.Settings2.audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_RAISE, 0);
		}
		countdown -= 1;
		// The 12th run snoozes through closeScreen and does not post again, ending the ramp.
		if(countdown==0) {
			closeScreen();
			return;
		}
		handler.postDelayed(this, 5000);
	}
	
	@Override
	protected void onCloseRequested()
	{
		// Once an action has handled the alarm, close requests no longer reach the base class.
		if(handled==false) {
			super.onCloseRequested();
		}
	}
}
