/*
 * Reacts to system broadcasts and a few app-defined actions. Screen on and off update the beeper
 * and speech suspension. Screen on also speaks a summary of time, missed calls, unread SMS, alarm
 * and battery, and screen off announces the lock. Time ticks and time changes keep a saved
 * timestamp and run checkLicense. That method compares the last check time with the clock and
 * clears stored license data when the clock has moved back too far or too often. Connectivity
 * changes drive the MQTT connection and message checks, and Bluetooth state changes load or
 * disconnect nodes. last_check_time and saved_time carry state between broadcasts, so the same
 * receiver instance must keep receiving them.
 */
package app.core;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.Calendar;

import app.alarm.AlarmActivity;
import app.alarm.AlarmListActivity;
import app.ble.BluetoothPolicy;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ToneGenerator2;
import app.core2.ToneSequences;
import app.mqtt.MqttManager;
import app.musicplayer.AudioPlayerActivity;
import app.notifications.MessageStore;
import app.settings.SettingsStore;
import app.speech.VoiceCommands;

import sk.rentario.corvus.R;

public class InfrastructureReceiver extends BroadcastReceiver implements ToneSequences{
	public String tag = "InfrastructureReceiver";
	/**
	 * Wall-clock time of the previous check; starts at construction time and is refreshed on every
	 * tick and license check.
	 */
	public long last_check_time = 0;
	/**
	 * Zero until the first tick loads it from the "savedtime" setting.
	 */
	public long saved_time = 0;
	public BatteryManager mBatteryManager = null;
	/**
	 * Created lazily on the first updateBeeper call and reused afterwards.
	 */
	public ToneGenerator2 TG = null;
	public InfrastructureReceiver(){
		last_check_time = System.currentTimeMillis();
	}
	public static String createTimeInformation(boolean showdate, boolean shownotice,boolean showalarm){
		AppContext C = AppContext.instance;
		int count;
		int sms;
		count = AppUtils.countMissedCalls();
		sms = AppUtils.countUnreadSms();
		Calendar C1 = Calendar.getInstance();
		long alarm = 43200000L;
		String sAlarm = null;
		// A null result leaves the alarm part out; an empty string produces the plain alarm
		// message without a remaining time.
		if (showalarm) sAlarm = AlarmListActivity.formatTimeUntil(alarm);
		//--------------------------------- time ----------------------------------------
		if (showalarm && sAlarm != null)
		{
			if (sAlarm.equals(""))
			{
				sAlarm = C.context.getString(R.string.msg_alarm);
			} else {
				sAlarm = C.context.getString(R.string.msg_alarm_time_remaining)+ " " + sAlarm;
			}
		}
        // Each enabled part after the first begins with ", ", so with the time switched off the
        // text can start with a comma.
        return
		(showdate ? String.format("%1$tH:%1$tM", C1) : "")
		+ (shownotice && count > 0 ? 
				", " + C.context.getString(R.string.msg_missed_calls) : "")
		+ (shownotice && sms > 0 ? 
				", " + C.context.getString(R.string.msg_new_sms) : "")
		+ (showalarm && sAlarm != null ?
			", "+ sAlarm : "");
	    		 
	}
	
	private void announceStatus()
	{
		try {
			// Runs on a worker thread started from onReceive, so this delay does not block the
			// broadcast; any exception ends the announcement silently.
			Thread.sleep(300);
			AppContext C = AppContext.instance;
			if (mBatteryManager == null && C.context != null)
				mBatteryManager = (BatteryManager)  C.context.getSystemService(Context.BATTERY_SERVICE);

            boolean showdate = C.settings.getBoolean("S_10237", true),
                    shownotice = C.settings.getBoolean("S_10239", true),
                    showalarm = C.settings.getBoolean("S_10238", true);
			String lb = createTimeInformation(showdate, shownotice, showalarm);
			lb = addBatteryWarning(lb);
			if (lb != null && lb.length() > 0)
				if (C.speech != null)
					C.speech.speak(lb);
			} catch (Exception e) {

		}

	}
	public String addBatteryWarning(String lb)
	{
		AppContext C =AppContext.instance;
		int low = C.settings.getInt("S_10240", 0),
			warn = C.settings.getInt("S_10241", 0),
			warnLevel = C.settings.getInt("S_10249", 0);
		// All three thresholds at 0 disables both the spoken level and the tones.
		if (low ==0 && warn == 0 && warnLevel ==0) return lb;
		if (mBatteryManager == null && C.context != null)
			mBatteryManager = (BatteryManager)  C.context.getSystemService(Context.BATTERY_SERVICE);
		int level = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		// A threshold is zeroed when the level is above it, so a non-zero value below means "at or
		// under this threshold".
		if (level > low) low = 0;
		if (level > warn) warn = 0;
		if (level > warnLevel) warnLevel = 0;
		if (low>0)
		{
			// Spoken text takes the second backtick-separated part of the localized label.
			lb += (lb.length()>0 ? ", " : "")+AppUtils.getLocalizedString("item_mainScreen_battery").split("`")[1]+level+" percent";
		}
		// When both tone thresholds are reached, the smaller one wins. Example: warn 30, warnLevel
		// 10, level 25 → warnLevel zeroed → tone 28. At level 5 → both remain, 10 < 30 → tone 29.
		// Equal non-zero thresholds play neither tone.
		if (warn>0 && (warnLevel == 0 || warn < warnLevel))
			C.tones.playDefault(28, true);
		else if (warnLevel > 0 && (warn == 0 || warnLevel < warn )) C.tones.playDefault(29, true);
		return lb;
	}


	public void checkLicense()
	{
	
		AppContext C = AppContext.instance;
		if (!C.license.validateLicense()) return;
		// Positive when the clock has moved backwards since the last check; forward jumps give a
		// negative value and return below.
		long diff = last_check_time-System.currentTimeMillis();
		last_check_time = System.currentTimeMillis ();
		if (diff < 600000L) return; //time diference of less than 10 minutes = unsuspicious
		saved_time = last_check_time;
		SettingsStore S = C.settings;
		long age = S.getLong("timefiddlingage", 0);
		// A set-back of at least 10 and under 65 minutes is tolerated while the counter is under
		// 2, or when the last tolerated set-back was over 2592000000 ms (30 days) ago. In that
		// case the counter restarts at 1. Example: counter 2 and last episode 5 days ago → falls
		// through to the reset.
		if (diff >= 600000L && diff < 3900000L)
		{ //suspicious variant - device set back by 10 to 65 minutes, tolerated a limited number of times
			int counter_old = S.getInt("timefiddlingcounter", 0);
			if (counter_old < 2 || last_check_time-age > 2592000000L)
			{
				int counter = last_check_time-age <= 2592000000L ? counter_old+1 : 1;
				S.beginEdit();
				S.setLong("timefiddlingage", last_check_time);
				S.setInt("timefiddlingcounter", counter);
				S.setLong("savedtime", last_check_time);
				S.commit();
				return;
			}
		}
		// Reached for set-backs of 65 minutes or more, or when tolerance is used up; stored
		// license data and counters are wiped and the license is reset.
		AppUtils.logDebug(tag, "lost license, diff:"+diff+"time:"+last_check_time);
		S.beginEdit();
		S.setLong("timefiddlingage", 0);
		S.setInt("timefiddlingcounter", 0);
		S.setLong("savedtime", System.currentTimeMillis());
		S.setString("licensedata", "");
		S.commit();
		C.license.reset();
	}

	/**
	 * Synchronized so overlapping connectivity broadcasts cannot run connect and disconnect at the
	 * same time.
	 */
	public synchronized void handleConnectivity(Intent intent) {
		NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		if (info == null) return;
		MqttManager mgr = MqttManager.getInstance();
		if (info.getState() == NetworkInfo.State.DISCONNECTED
				&& intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
			mgr.disconnect();
			return;
		}
		if (info.getState() != NetworkInfo.State.CONNECTED) return;
		// Connects only when neither connected nor connecting, so repeated CONNECTED broadcasts do
		// not start parallel connections.
		if (!mgr.isConnected() && !mgr.isConnecting()) {
			mgr.connect();
		}
		MessageStore.getInstance(AppContext.instance.context).checkNow(false);
		VoiceCommands.getInstance(false).checkUpdates(false);
	}

	public void updateBeeper(boolean screenOn) {
		if (TG == null) TG = new ToneGenerator2(16000, ToneGenerator.MAX_VOLUME/2, false);
		AppContext C = AppContext.instance;
		// With this setting off the beeper is always stopped, even when the screen turns on.
		if (C.settings.getBoolean("S_10267", false))
		{
		}
		else screenOn = false;
		if (screenOn) 
		{
			TG.queueSilence(20, 7200000);
		} else {
			TG.stop();
		}
	}

	public void checkTimeTick()
	{
		AppContext C = AppContext.instance;
		if (!C.license.validateLicense()) return;
		if (saved_time == 0)
		{
			// First tick after startup: restore the persisted timestamp, or use now when none is
			// stored, then run the license check against it.
			saved_time = C.settings.getLong("savedtime", 0);
			if (saved_time == 0) saved_time = System.currentTimeMillis();
			last_check_time = saved_time;
			checkLicense();
		}
		long current_time = System.currentTimeMillis();
		last_check_time = current_time;
		// Persists the timestamp at most once per hour of ticks, limiting settings writes.
		if ((current_time - saved_time) > 3600000L) //1 hour
		{
			C.settings.beginEdit();
			C.settings.setLong("savedtime", current_time);
			C.settings.commit();
			saved_time = current_time;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppContext C = AppContext.instance;
		TelephonyManager telemgr = (TelephonyManager) C.context.getSystemService(Context.TELEPHONY_SERVICE);
		int phoneStatus = telemgr.getCallState();
		final String action = intent.getAction();
		if (action.equals(Intent.ACTION_SCREEN_ON))
		{
			updateBeeper(true);
			// Speech is suspended on screen-on only when the setting is on and the ringer is
			// silent; otherwise it is resumed.
			if (C.speech != null && 
					C.settings != null && 
					C.settings.getBoolean("S_10166", false) && 
					((AudioManager)C.context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_SILENT)
				C.speech.setSuspended(true);
			else if (C.speech != null) C.speech.setSuspended(false);
			if (C.speech != null && C.speech.setKeepAwake(false)) 
				C.speech.speak("");
			AudioPlayerActivity.notifyPlayerChanged(false);
			C.screenLocked = false;
			// During an active alarm or a ringing or ongoing call, the app is not brought forward
			// and nothing is announced.
			if (AlarmActivity.alarmActive || phoneStatus == TelephonyManager.CALL_STATE_RINGING || phoneStatus == TelephonyManager.CALL_STATE_OFFHOOK)
				return;
			AppUtils.bringAppToFront();
			(new Thread(() -> {
				announceStatus();
			})).start();
		} else if (action.equals(Intent.ACTION_SCREEN_OFF))
		{
			updateBeeper(false);
			C.screenLocked = true;
			// The special lock is set only when the screen turns off outside a call.
			if (phoneStatus == TelephonyManager.CALL_STATE_IDLE && (C.settings.getBoolean("special_lock", false)))
				C.specialLock = true;
			(new Thread(() -> {
				try {
					// Delay before announcing the lock; speech is then suspended only if the
					// silent-ringer setting applies, checked again on this thread.
					Thread.sleep(800);
					AppContext current = AppContext.instance;
					if (current.settings != null && current.settings.getBoolean("S_10236", true) && current.speech != null)
						current.speech.speak(current.context.getString(R.string.msg_screen_locked));
					if (current.speech == null || current.settings == null || !current.settings.getBoolean("S_10166", false) || 
							((AudioManager)current.context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_SILENT)
						return;
					current.speech.setSuspended(true);
				}catch (Exception e) {}
			})).start();
		} else if (action.equals("com.example.corvus.smserror"))
				AppUtils.showDialog(1, "", C.context.getString(R.string.msg_error_sending_message));
		else if (action.equals("com.example.corvus.licerror"))
				AppUtils.showDialog(1, "", 
									C.context.getString(R.string.msg_licensing_failed));
		else if (action.equals("com.example.corvus.licok"))
			AppUtils.showDialog(4, "", 
								C.context.getString(R.string.msg_licensing_successfull));
		else if (action.equals("com.example.corvus.showmessage"))
		{
			Bundle bundle = intent.getExtras();
			int type = bundle.getInt("type", -1);
			String title = bundle.getString("title", "");
			String text = bundle.getString("body", "");
			// A message without a body is ignored; a missing type is passed on as -1.
			if (text.equals("")) return;
			AppUtils.showDialog(type, title, text);
		} else if (android.content.Intent.ACTION_TIME_TICK.equals(action))
		{
			checkTimeTick();
		} else if (android.content.Intent.ACTION_TIME_CHANGED.equals(action))
		{
			checkLicense();
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
		{
			handleConnectivity(intent);
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
		{
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			// Other Bluetooth states, such as turning on or off, are ignored.
			if (state == BluetoothAdapter.STATE_ON)
				BluetoothPolicy.loadNodes(null, true);
			else if (state == BluetoothAdapter.STATE_OFF)
				BluetoothPolicy.disconnectAll();
		}
	}
}
