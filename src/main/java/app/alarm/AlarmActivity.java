package app.alarm;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import org.json.JSONObject;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.cron.CronManager;

import sk.rentario.corvus.R;

/**
 * The ringing screen of a wake-up alarm. AlarmListActivity.launchAlarmActivity opens it in
 * UIUniversalActivity with "alarmindex" when the alarm's cron job fires. It plays the alarm's
 * stream (t10) or tone (t8), raising the alarm volume one step every 5 s. 5010 snoozes for the
 * alarm's snooze minutes (t6) through the job "sk.rentario.corvus.alarm.startalarm" + (1000000 +
 * index); 5012 stops it. Without an answer it snoozes by itself after a minute.
 */
public class AlarmActivity extends ListDialogActivity implements Runnable {

	/** True while the ringing screen is open; the screen reader and the phone state check read it. */
	public static boolean alarmActive = false;

	public int alarmIndex = -1;
	public JSONObject alarm = null;
	public MediaPlayer mediaPlayer = null;
	/** Alarm volume that the rising volume stops at (setting alarm_volume). */
	public int savedVolume = 7;
	public Handler handler = null;
	/** Volume steps left before the alarm snoozes by itself. */
	public int countdown = 12;
	public boolean handled = false;

	@Override
	public boolean canHandleIntent(Intent intent) {
		if (activity == null) return false;
		alarmIndex = intent.getIntExtra("alarmindex", -1);
		if (AlarmListActivity.alarms == null) AlarmListActivity.loadAlarms();
		alarm = AlarmListActivity.getAlarm(alarmIndex);
		if (alarm == null) {
			finishActivity();
			return false;
		}
		intent.putExtra("title", alarm.optString("t1", translate("title_alarm")) + String.format(" %1$02d:%2$02d", alarm.optInt("t3"), alarm.optInt("t4")));
		intent.putExtra("strings", new int[] { R.array.alarmringstr });
		intent.putExtra("position", 0);
		// The alarm wakes the device and shows over the lock screen.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		return super.canHandleIntent(intent);
	}

	@Override
	public void onArgumentsLoaded(Bundle arguments) {
		alarmActive = true;
		savedVolume = AppContext.instance.settings.getInt("alarm_volume", 7);
		String stream = alarm.optString("t10", "");
		String tone = alarm.optString("t8", AppContext.instance.settings.getString("alarmtone", ""));
		// The stream is tried first, then the alarm's tone, then the phone's default alarm tone.
		if (!(stream.length() > 0 && playTone(stream)) && !(tone.length() > 0 && playTone(tone))) {
			Uri def = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (def == null || !playTone(def.toString())) showNotice(4, "", translate("msg_playtoneproblem"));
		}
		countdown = 12;
		handler = new Handler();
		handler.postDelayed(this, 5000);
	}

	/** Plays the URI on repeat on the alarm stream, starting at volume 1. */
	public boolean playTone(String uri) {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
			mediaPlayer.setDataSource(getContextHost(), Uri.parse(uri));
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
			if (AppContext.instance.audioManager != null) AppContext.instance.audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
			mediaPlayer.start();
			return true;
		} catch (Exception e) {
			if (mediaPlayer != null) mediaPlayer.release();
			mediaPlayer = null;
			return false;
		}
	}

	@Override
	public void run() {
		AudioManager am = AppContext.instance.audioManager;
		if (am != null && am.getStreamVolume(AudioManager.STREAM_ALARM) < savedVolume)
			am.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_RAISE, 0);
		// Twelve runs 5 s apart snooze the alarm about a minute after it starts.
		if (--countdown <= 0) {
			snooze();
			return;
		}
		handler.postDelayed(this, 5000);
	}

	@Override
	public void selectItem(int selectedItem) {
		switch (selectedItem) {
			case 5010:
				snooze();
				break;
			case 5012:
				handled = true;
				stopAlarm();
				// A one-time alarm is disabled once passed; a repeating one keeps its next time.
				AlarmListActivity.scheduleAlarm(getContextHost(), alarmIndex);
				finishActivity();
				break;
		}
	}

	/** Rings again after the alarm's snooze minutes (t6, 5 by default; 0 means no snooze). */
	public void snooze() {
		handled = true;
		stopAlarm();
		int minutes = alarm == null ? 0 : alarm.optInt("t6", 5);
		if (minutes > 0) {
			CronManager.getInstance().addOneTime("sk.rentario.corvus.alarm.startalarm" + (1000000 + alarmIndex),
					"sk.rentario.corvus.alarm.startalarm", "" + (1000000 + alarmIndex),
					System.currentTimeMillis() + minutes * 60000L, true);
		}
		finishActivity();
	}

	/** Stops the sound and the volume steps and gives the alarm stream its volume back. */
	public void stopAlarm() {
		if (handler != null) handler.removeCallbacks(this);
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.stop();
		} catch (Exception e) {
		}
		if (mediaPlayer != null) mediaPlayer.release();
		mediaPlayer = null;
		if (AppContext.instance.audioManager != null) AppContext.instance.audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
		alarmActive = false;
	}

	@Override
	public void finishActivity() {
		// Closing the screen without an answer snoozes, as the old alarm dialog did.
		if (!handled && alarm != null) {
			snooze();
			return;
		}
		stopAlarm();
		super.finishActivity();
	}
}
