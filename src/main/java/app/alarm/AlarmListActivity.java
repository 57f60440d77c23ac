/*
 * Keeps a list of alarms as a JSON array in settings under S_10179, turns each enabled alarm into
 * cron jobs keyed by its index, and shows the alarms one at a time on a list screen. A static
 * array is shared by the static helpers and the screen. It is filled lazily by loadAlarms and
 * written back whole by saveAlarms. scheduleAlarm removes an alarm's regular and snooze jobs, then
 * adds a cron job again if the alarm is still due. When a cron broadcast arrives, AlarmReceiver2
 * hands it to launchAlarmActivity, which turns the job argument back into an index and opens the
 * ringing screen. Screen actions change the shared array, then save and reschedule.
 */
package app.alarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.view.View;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.JsonListScreen;
import app.core.KioskActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.cron.CronJob;
import app.cron.CronManager;
import app.settings.SettingsStore;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class AlarmListActivity extends JsonListScreen {
		
	/**
	 * Shared alarm list, null until loadAlarms runs. Per the comments in loadAlarms, t1 is the
	 * name, t2 enabled, t3 hour, t4 minute and t5 the weekday list. Screen edits go through
	 * items2, which refers to this same array.
	 */
	public static JSONArray alarms = null;
	/** Request and menu codes of this screen; the entries of R.array.alarmscontextstr carry them. */
	public static final int REQUEST_ADD_ALARM = 5101, REQUEST_EDIT_ALARM = 5102, REQUEST_DELETE_ALARM = 5103, REQUEST_TOGGLE_ENABLED = 5104;
	public static AlarmReceiver2 alarmReceiver = null;
	
	/**
	 * The alarm last shown by updateItem; the toggle, edit and delete actions all act on it.
	 */
	public JSONObject selectedAlarm = null;
	
	//static methods
	public static class AlarmReceiver2 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each received broadcast goes through onAlarmBroadcast to launchAlarmActivity.
			AlarmListActivity.onAlarmBroadcast(context, intent);
		}	
	};
	
	public static void onAlarmBroadcast(Context context, Intent intent) {
		launchAlarmActivity(context, intent);
	}
	
	/**
	 * Returns the day of month of the alarm's next occurrence as text. A time equal to or before
	 * the current hour and minute counts as passed and adds a day, and Calendar rolls the month.
	 * Example: at 22:30 on the 31st, an alarm at 07:00 gives "1".
	 */
	public static String nextDayOfMonth(JSONObject alarm) {
		Calendar newT11 = Calendar.getInstance();
		int hour = alarm.optInt("t3");
		int minute = alarm.optInt("t4");
		if (hour < newT11.get(Calendar.HOUR_OF_DAY) || (hour == newT11.get(Calendar.HOUR_OF_DAY) && minute <= newT11.get(Calendar.MINUTE))) {
			newT11.add(Calendar.DAY_OF_MONTH, 1);
		}			
		return "" + newT11.get(Calendar.DAY_OF_MONTH);
	}
	
	public static JSONObject getAlarm(int index) {
		// A negative index also yields null, because optJSONObject returns null outside the array.
		if (alarms == null || alarms.length() <= index) return null;
		return alarms.optJSONObject(index);
	}
	/**
	 * Finds the earliest next run among all snooze jobs (index plus 1000000) and the regular jobs
	 * of enabled alarms. Zero means none found yet, and it is also returned when nothing is
	 * scheduled.
	 */
	public static long getNextAlarmTime() {
		long nextTime = 0;
		if (alarms == null) {
			loadAlarms();
		}
		CronManager cronManager = CronManager.getInstance();
		for (int i = 0; i < alarms.length(); i++) {
			JSONObject alarm = alarms.optJSONObject(i);
			if (alarm == null) continue;
			
			//snooze alarm
			CronJob job = cronManager.getJob("sk.rentario.corvus.alarm.startalarm" + (1000000 + i));
			if (job != null) {
				if (nextTime == 0 || nextTime > job.getNextTime()) {
					nextTime = job.getNextTime();
				}
			}
			
			// Snooze jobs are checked before this test, so a snooze of a disabled alarm still
			// counts.
			if (!alarm.optBoolean("t2", true)) continue;
			job = cronManager.getJob("sk.rentario.corvus.alarm.startalarm" + i);
			if (job != null) {
				if (nextTime == 0 || nextTime > job.getNextTime()) {
					nextTime = job.getNextTime();
				}
			}
		}
		// A time already in the past is reported as no alarm.
		if (nextTime < Calendar.getInstance().getTimeInMillis()) return 0;
		return nextTime;
	}
	
	/**
	 * Returns null when no alarm is pending, because zero is below now. Returns "" when the wait
	 * is at least maxRemainingTime. Otherwise it gives the wait as HH:MM.
	 */
	public static String formatTimeUntil(long maxRemainingTime) {
		long nextTime = getNextAlarmTime();
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT")); 
		long now = calendar.getTimeInMillis();
		if (nextTime < now) return null;
		long remainingTime = nextTime - now;
		if (remainingTime < 5*60*1000) {
			return AppContext.instance.context.getResources().getString(R.string.msg_lessthan5minutes);
		}
	    // The duration is placed on a GMT calendar so that its hour and minute fields read as
	    // elapsed time. Example: 2 h 5 min gives "02:05". Waits of 24 hours or more wrap around,
	    // since only hours and minutes are printed.
	    calendar.setTimeInMillis(remainingTime);
	    if (remainingTime < maxRemainingTime) {
	    	return String.format("%1$tH:%1$tM", calendar);
	    }       
		return "";
	}
	
	//alarm rules
	//t11 is the day of month of a one-time alarm, "*" for a repeating one
	public static boolean isAlarmExpired(JSONObject alarm) {
		// Repeating alarms never expire.
		if ("*".equals(alarm.optString("t11", "*"))) return false;
		int hour = alarm.optInt("t3");
		int minute = alarm.optInt("t4");
		int day = 0;
		try {
			// A day that cannot be parsed counts as expired.
			day = Integer.valueOf(alarm.optString("t11"));
		} catch(Exception e){return true;}
		
		Calendar t = Calendar.getInstance();
		// Day 1 seen late in a month refers to next month's first day. Example: today is the 30th,
		// and 30 − 1 = 29 > 27, so the alarm is not expired.
		if (day == 1 && day < t.get(Calendar.DAY_OF_MONTH) && t.get(Calendar.DAY_OF_MONTH) - day > 27) return false;
		if (day < t.get(Calendar.DAY_OF_MONTH)) return true;
		if (day > t.get(Calendar.DAY_OF_MONTH)) return false; 
		if (hour < t.get(Calendar.HOUR_OF_DAY)) return true;
		if (hour > t.get(Calendar.HOUR_OF_DAY)) return false;
		// The current minute itself counts as expired.
		if (minute <= t.get(Calendar.MINUTE)) return true;
		return false;
	}

	/**
	 * If the stored JSON is missing or fails to parse, a single default alarm is built from
	 * alarm_time. If building it also fails, alarms stays as it was, which may be null.
	 */
	public static void loadAlarms() {
		String data = AppContext.instance.settings.getString("S_10179", null);
		if (data != null) {
			try {
				alarms = new JSONArray(data);
				return;
			} catch (Exception e) {
				//ignore;
			}
		}
		try {
			//create default alarm from the alarm_time setting
			JSONObject alarm = new JSONObject();
			alarm.put("t1", AppUtils.getLocalizedString("msg_default")); //name default
			long alarmTime = AppContext.instance.settings.getLong("alarm_time", -1);
			Calendar cal = Calendar.getInstance();
			if (alarmTime > -1) {
				cal.setTimeInMillis(alarmTime);
			} else {
				// With no stored time, a fixed past date at 07:00 is used, so the check below
				// leaves the alarm disabled.
				cal.set(2000, 6, 1, 7, 0);
			}
			
			// The default alarm is enabled only when the stored alarm_time still lies in the
			// future.
			alarm.put("t2", cal.getTimeInMillis() > System.currentTimeMillis()); //enabled
			alarm.put("t3", cal.get(Calendar.HOUR_OF_DAY)); //hour
			alarm.put("t4", cal.get(Calendar.MINUTE)); //minute
			alarm.put("t5", "1,2,3,4,5,6,7"); //days
			alarm.put("t7", 0);
			alarm.put("t6", 5);
			alarm.put("t9", true);
			alarm.put("t11", "*");
			JSONArray defaultAlarms = new JSONArray();
			defaultAlarms.put(alarm);
			alarms = defaultAlarms;
		} catch (Exception e) {
			//ignore
		}
	}
	
	public static void saveAlarms() {
		// Nothing is written while the list is unloaded, so stored data is not overwritten with an
		// empty list.
		if (alarms == null) {
			return;
		}
		SettingsStore settings = AppContext.instance.settings;
		settings.beginEdit();
		settings.setString("S_10179", alarms.toString());
		settings.commit();
	}
	
	/**
	 * A negative index schedules every alarm; otherwise it schedules only that one. Both jobs are
	 * removed first, so a disabled or expired alarm ends up with no job and any pending snooze is
	 * cleared.
	 */
	public static void scheduleAlarm(Context context, int index) { //include remove of snoozeAlarm, negative index schedules all alarms
		if (alarms == null) {
			loadAlarms();
		}
		// AlarmReceiver2 is registered in the manifest, so the cron broadcast reaches it in any
		// process; registering it here as well would open the ringing screen twice.
		
		if (alarms == null || alarms.length() == 0 || alarms.length() <= index) return;
		CronManager cronManager = CronManager.getInstance();
		for (int i = index<0?0:index; i < (index<0?alarms.length():index + 1); i++) {
			JSONObject alarm = alarms.optJSONObject(i);
			if (alarm == null) continue;
			
			cronManager.removeJob("sk.rentario.corvus.alarm.startalarm" + i); //alarm
			cronManager.removeJob("sk.rentario.corvus.alarm.startalarm" + (1000000 + i)); //snooze alarm
			
			// A missing t2 counts as disabled here, while getNextAlarmTime reads it as enabled.
			if (!alarm.optBoolean("t2", false)) continue;
			//one-time alarm already passed: disable it
			if (isAlarmExpired(alarm)) {
				try {
					alarm.put("t2", false);
					saveAlarms();
				} catch (Exception e) { 
					//ignore
				}
				continue;
			}
			String t5 = alarm.optString("t11", "*");
			String cronParams;
			// The cron fields are minute, hour, day of month, month and weekday. Example: t3 = 7,
			// t4 = 30 and t5 "1,2,3,4,5" give "30 7 * * 1,2,3,4,5". A one-time alarm with t11 "15"
			// gives "30 7 15 * *".
			if ("*".equals(t5)) {
				cronParams = alarm.optInt("t4") + " " + alarm.optInt("t3") + " * * " + alarm.optString("t5", "1,2,3,4,5,6,7");
			} else {
				cronParams = alarm.optInt("t4") + " " + alarm.optInt("t3") + " " + t5 + " * *";	
			}			
			// The job id ends in the alarm index, and the index is also passed as the job
			// argument.
			cronManager.addCron("sk.rentario.corvus.alarm.startalarm" + i, "sk.rentario.corvus.alarm.startalarm", "" + i, cronParams, true);
		}

	}

	/**
	 * Changes only the first alarm. A valid time makes it a one-time alarm on its next occurrence,
	 * while a null or out-of-range time changes only the enabled flag. Returns false when there is
	 * no alarm or a JSON write fails.
	 */
	public static boolean setAlarmTime(Context context, int[] time, boolean enabled) {
		if (alarms == null) {
			loadAlarms();
		}
		if (alarms == null) {
			return false;
		}
		JSONObject alarm = alarms.optJSONObject(0);
		if (alarm == null) return false;
		try {
			if (time != null && time.length > 1 && time[0] >= 0 && time[0] <= 23 && time[1] >= 0 && time[1] <= 59) {
				alarm.put("t3", time[0]);
				alarm.put("t4", time[1]);
				Calendar t = Calendar.getInstance();
				t.set(Calendar.HOUR_OF_DAY, time[0]);
				t.set(Calendar.MINUTE, time[1]);
				t.set(Calendar.SECOND, 0);
				// Seconds are zeroed, so a time in the current minute is usually already before
				// now. Example: at 08:00, a time of 07:00 moves to tomorrow's day.
				if (t.before(Calendar.getInstance())) {
					t.add(Calendar.DAY_OF_MONTH, 1);
				}
				alarm.put("t11", "" + t.get(Calendar.DAY_OF_MONTH)); //one-time alarm on the next occurrence
			}
			alarm.put("t2", enabled);
			saveAlarms();
			scheduleAlarm(context, 0);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public static void launchAlarmActivity(Context context, Intent intent) {		
		int index = -1;
		try {
			// A missing or non-numeric argument leaves the index at -1, and then nothing is
			// launched.
			index = Integer.valueOf(intent.getStringExtra("cronarguments"));
			if (index >= 1000000) {
				index = index - 1000000; //snooze jobs use the alarm index + 1000000
			}
		} catch (Exception e) {
			//ignore
		}
		if (alarms == null) loadAlarms();
		if (index > -1 && index < alarms.length()) {
				Intent intentw = new Intent();
				intentw.setClassName("sk.rentario.corvus", "sk.rentario.corvus.UIUniversalActivity");
				intentw.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentw.putExtra("alarmindex", index);
				intentw.putExtra("uiclassname", AlarmActivity.class.getCanonicalName());

				AppUtils.applyState(context, true);
				context.startActivity(intentw);
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					//ignore
				}
		}
	}
	
	
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) return;
		switch (requestCode) {
		    case REQUEST_DELETE_ALARM:  
		    	if (data.getExtras().getInt("position", 0) == 500) {
		    		deleteAlarm(false);
		    	}
		    	break;
		}		
	}
	
	@Override
	public boolean canHandleIntent(Intent intent) {
		// No activity means the intent is refused. Otherwise the screen is marked ready and icon
		// mode is requested before the base class decides.
		if (activity == null) return false;
		ready = true;
		intent.putExtra("iconsmode", true);
		return super.canHandleIntent(intent);
	}

	@Override
	public void updateItem(int index, boolean silent) {
		if (!moveAndShow(index, silent)) {
			return;
		}
		selectedAlarm = items2.optJSONObject(itemIndex);
		if (selectedAlarm == null) return;
		displayText = selectedAlarm.optString("t1", "");
		if (displayText == null || displayText.length() == 0) {
			displayText = translate("msg_undefined");
		}
		String time = String.format("%1$02d:%2$02d", selectedAlarm.optInt("t3"), selectedAlarm.optInt("t4"));
		String timeColor = KioskActivity.colors.dividerColor ;
		currentText = "*".equals(selectedAlarm.optString("t11", "*"))?CronJob.describeDays(activity, selectedAlarm.optString("t5", "*")):translate("msg_once") ;
		//styling
		if (timeColor.equals("")) {
			timeColor = "";
		} else {
			timeColor = "Color='" + timeColor + "'";
		}
		bodyView.setText(Html.fromHtml(displayText + "<br/><font " + timeColor + ">" + time + "</font><br/>" + currentText));
		if (!silent) AppContext.instance.speech.speak(translate(selectedAlarm.optBoolean("t2", false)?"msg_on":"msg_off") + displayText + ": " + time + " " + currentText + buildCountText());
		checkedView.setImageDrawable(selectedAlarm.optBoolean("t2", false)?KioskActivity.colors.getIconDrawable(5079):KioskActivity.colors.getIconDrawable(5080));		
	}

	@Override
	public void selectItem(int index) {
		// The index argument is ignored; the editor opens for the current itemIndex.
		if (items2 == null || items2.length() == 0) return;
		handleMenuAction(REQUEST_EDIT_ALARM); //edit current item
	}

	@Override
	public boolean handleMenuAction(int id){
		Intent intent;
	    switch (id) {
		case REQUEST_DELETE_ALARM:
			deleteAlarm(true);
			break;
		case REQUEST_EDIT_ALARM:
			intent = new Intent(getContextHost(), UIUniversalActivity.class);
    		intent.putExtra("uiclassname", AlarmEditFragment.class.getCanonicalName());
    		String title = selectedAlarm.optString("t1", "");
    		if (title == null || title.length() <= 0) {
    			title = translate("msg_undefined");
    		}
    		title += ":";
    		intent.putExtra("title", title);
    		// The editor gets the position in the shared list, which matches the index used for
    		// its cron jobs.
    		intent.putExtra("alarmindex", itemIndex);
    		startActivityHost(intent);
			break;
		case REQUEST_ADD_ALARM:
			addAlarm();
			break;
		case REQUEST_TOGGLE_ENABLED:
			try {
				selectedAlarm.put("t2", !selectedAlarm.optBoolean("t2", false));
				//one-time alarm: move its day to the next occurrence
				if (!"*".equals(selectedAlarm.optString("t11", "*"))) {
					try {
						selectedAlarm.put("t11", nextDayOfMonth(selectedAlarm));
					} catch (Exception e) {
						//ignore
					}						
				}
				saveAlarms();
				// Only this alarm's jobs are rebuilt; the other indexes are unchanged.
				scheduleAlarm(activity, itemIndex);
				updateItem(0, false);
			} catch (Exception e) {
				//ignore
			}
			break;
		default:
	        return super.handleMenuAction(id);
	    }
	    return true;
	}
	
	@Override
	public boolean loadArguments(Intent intent) {
		titleView.setText(translate("title_alarm"));
		if (alarms == null) {
			loadAlarms();
		}
		// items2 and alarms are the same array, so list edits are what saveAlarms stores. An empty
		// list closes the screen.
		items2 = alarms;
		if (items2 == null || items2.length() == 0) {
			finishActivity();
		}
		iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(251));
		checkedView.setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public void onKeyActionS1() {
		int ids[] = new int[] {};
		// Only the first alarm passes REQUEST_DELETE_ALARM in ids; deleteAlarm also refuses index
		// 0.
		if (itemIndex == 0) ids = new int[] {REQUEST_DELETE_ALARM};
		startIntList(translate("title_menu"), R.array.alarmscontextstr, ids, 0, 103);
	}

	@Override
	public void onKeyActionU1() {
		//ask to delete current item
		deleteAlarm(true);	
	}	
	
	@Override
	public void onSwipeRight() {
	    // In state 0 a right swipe toggles the current alarm; in any other state it goes to the
	    // base class.
	    if (state != 0) super.onSwipeRight();
	    else handleMenuAction(REQUEST_TOGGLE_ENABLED);
	};
	  
	/**
	 * The new alarm is disabled at 09:00 on all days, so it gets no job until it is enabled. It is
	 * appended, saved and then opened in the editor.
	 */
	public void addAlarm() {
		JSONObject alarm = new JSONObject();
		try {
			alarm.put("t1", ""); //name empty
			alarm.put("t2", false); //enabled
			alarm.put("t3", 9); //hour
			alarm.put("t4", 0); //minute
			alarm.put("t5", "1,2,3,4,5,6,7"); //days
			alarm.put("t7", 0);
			alarm.put("t6", 5);
			alarm.put("t9", true);
			alarm.put("t11", "*");
			items2.put(alarm);
			saveAlarms();
			//open the editor for the new alarm
			itemIndex = items2.length() - 1;
			updateItem(0, true);
			handleMenuAction(REQUEST_EDIT_ALARM);
		} catch (Exception e) {
			//ignore
		}
	}
	
	public void deleteAlarm(boolean ask) {
		// The first alarm cannot be deleted; setAlarmTime always works on index 0.
		if (itemIndex == 0) return;
		if (ask) { 
			showIntList(translate("title_deleteitem"), R.array.okcancelstr, REQUEST_DELETE_ALARM);		
		} else {
			// With t2 cleared, scheduleAlarm only removes this alarm's jobs.
			if (selectedAlarm.optBoolean("t2")) { //unschedule before removing
				try {
					selectedAlarm.put("t2", false);
					scheduleAlarm(activity, itemIndex);
				} catch (Exception e) {
					//ignore  
				}						
			}
			try {
				items2.remove(itemIndex);
				saveAlarms();
				// The later alarms move down one index, and their jobs are keyed by index.
				CronManager.getInstance().removeJob("sk.rentario.corvus.alarm.startalarm" + items2.length());
				CronManager.getInstance().removeJob("sk.rentario.corvus.alarm.startalarm" + (1000000 + items2.length()));
				scheduleAlarm(activity, -1);
			} catch (Exception e) {
				//ignore
			}
			// Keeps the selection inside the shortened list.
			if (itemIndex >= items2.length()) {
				itemIndex = items2.length() - 1;
			}
			updateItem(0, false);
		}
	}
}
