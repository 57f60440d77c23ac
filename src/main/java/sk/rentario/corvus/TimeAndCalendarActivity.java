/*
 * Menu screen for the alarm clock and the calendar. returnResult turns a selection into an action,
 * and updateView shows the stored alarm time or the on/off state under the selected item.
 * onActivityResult receives the time chosen in GetDateTimeActivity. The alarm state is the
 * alarm_time preference plus one pending broadcast to AlarmReceiver. scheduleAlarm writes both,
 * and getDeviceCode cancels the broadcast. Whether the alarm is on is read back through
 * Utils.getAlarmIntent.
 */
package sk.rentario.corvus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;

import java.util.Calendar;

import sk.rentario.corvus.alarm.AlarmReceiver;
import sk.rentario.corvus.calendar.CalendarMainActivity;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;

/**
 * Activity implementing alarm clock
 */

public class TimeAndCalendarActivity extends ListActivity 
{
	/** Disable existing alarm */
	protected void getDeviceCode()
	{
		// The intent is built with the same action and request code 0 that scheduleAlarm uses, so
		// the cancel hits that pending alarm.
		Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
		intent.setAction("sk.rentario.corvus.ALARM");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(sender);
		
		// Unless the last stop was a snooze, the stored time moves back one day, e.g. 07:00
		// tomorrow becomes 07:00 today; the snooze flag is then cleared.
		if (AppContext.Settings2.snoozed == false) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(AppContext.Settings2.Preferences.getLong("alarm_time", 0));
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			SharedPreferences.Editor editor = AppContext.Settings2.Preferences.edit();
			editor.putLong("alarm_time", calendar.getTimeInMillis());
			editor.commit();			
		}

		AppContext.Settings2.snoozed = false;
	}
	
	/** Schedule alarm after applying a specified time */
	protected void scheduleAlarm(long datetime)
	{
		Calendar calendarSet = Calendar.getInstance();
		Calendar calendarNow = Calendar.getInstance();
		
		calendarSet.setTimeInMillis(datetime);
		// Only the hour and minute are kept, set on today's date with seconds cleared; a time
		// already passed moves to tomorrow, e.g. picking 06:30 at 08:00 schedules 06:30 next day.
		calendarNow.set(Calendar.HOUR_OF_DAY, calendarSet.get(Calendar.HOUR_OF_DAY));
		calendarNow.set(Calendar.MINUTE, calendarSet.get(Calendar.MINUTE));
		calendarNow.set(Calendar.SECOND, 0);
		calendarNow.set(Calendar.MILLISECOND, 0);
		
		if (calendarNow.before(Calendar.getInstance())) {
			calendarNow.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		// The adjusted time is stored first, so updateView and the alarm screen read the same
		// value that is scheduled.
		SharedPreferences.Editor editor = AppContext.Settings2.Preferences.edit();			
		editor.putLong("alarm_time", calendarNow.getTimeInMillis());
		editor.commit();
		
		Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
		intent.setAction("sk.rentario.corvus.ALARM");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Cancelling the matching sender removes any earlier alarm, so only one stays pending.
		alarmManager.cancel(sender);
		// From API 21 setAlarmClock sets an exact alarm the system shows to the user; older
		// versions use set with RTC_WAKEUP.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
		{
			alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendarNow.getTimeInMillis(), null), sender);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendarNow.getTimeInMillis(), sender);
		}
	}
	
	@Override
	protected void readExtras(Bundle savedInstanceState)
	{
		super.readExtras(savedInstanceState);
	}

	@Override
	protected void returnResult(int selection) 
	{
		Intent intent = new Intent(this, GetDateTimeActivity.class);
		
		switch (selection) {
			case 129:
				intent.putExtra("title", this.getStringResource("title_alarm_time"));
				// The picker starts at the stored time, or ten minutes from now when none is
				// stored; request code 22 is matched in onActivityResult.
				intent.putExtra("mask", 24);
				intent.putExtra("datetime", AppContext.Settings2.Preferences.getLong("alarm_time", System.currentTimeMillis() + 600000));
				startActivityForResult(intent, 22);
				break;
				
			case 130:
				// Acts as a toggle: a pending alarm is cancelled; otherwise the stored time is
				// rescheduled, or, when none is stored (-1), the time picker from case 129 opens
				// instead.
				long alarmTime = AppContext.Settings2.Preferences.getLong("alarm_time", -1);
				if(Utils.getAlarmIntent(DateUtils.DAY_IN_MILLIS)!=null) {
					getDeviceCode();
				} else {
					if (alarmTime == -1) {
						returnResult(129);
					} else {
						scheduleAlarm(alarmTime);
					}
				}
				
				updateView(0);
				break;
				
			case 131:
				startActivity(new Intent(this, CalendarMainActivity.class));
				break;				
        }		
	}
	
	@Override
	protected void updateView(int movement)
	{
		// The check mark is hidden first and shown again only for the alarm switch while an alarm
		// is pending.
		checkView.setVisibility(View.GONE);

		if (moveCursor(movement) == true) {
			String state = "";
			String color = "";
			boolean enabled;
			
			switch (selectedItem) {
				case 129:
                    long alarmTime = AppContext.Settings2.Preferences.getLong("alarm_time", -1);
                    Calendar calendar = Calendar.getInstance();
                    
                    if (alarmTime != -1) {
	                 	calendar.setTimeInMillis(alarmTime);
	                   	// The stored time is shown as 24-hour hours and minutes, e.g. 07:05.
	                   	state = String.format("%1$tH:%1$tM", calendar);
                    } else {
                    	state = this.getStringResource("msg_not_set");
                    }
                	color = palette.bodyForeground;
                    break;

				case 130:
					// The on/off state comes from whether the pending broadcast exists, not from
					// the stored preference.
					enabled = (Utils.getAlarmIntent(DateUtils.DAY_IN_MILLIS) != null);
					if (enabled == true) {
						state = this.getStringResource("msg_on");
					} else {
						state = this.getStringResource("msg_off");						
					}                	
                	color = palette.bodyForeground;
                	if (enabled == true) {
                		checkView.setVisibility(View.VISIBLE);
                	}
                	break;
					
                default:
                    break;
            }
 
			// Only a non-empty color becomes a font attribute; otherwise the font tag has none.
			if (color.equals("") == false) {
				color = "Color='" + color + "'";
			}		
			messageView.setText(Html.fromHtml(this.displayText + "<br/><font " + color + ">" + state + "</font>"));
			// The message box text is an optional not-available prefix for a disabled item, then
			// the item text, the state and the position suffix.
			AppContext.Settings2.MessageBox.setMessage((this.hasDelimitedItems ? (this.isItemDisabled(selectedItem) ? this.getStringResource("msg_not_available") : "") : "")	+	this.itemText	+  state	+ this.buildCounterSuffix());
	
			if (iconView != null) {
				iconView.setImageDrawable(palette.getDrawable(selectedItem));
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled pickers are ignored; only request 22 carries a new alarm time, in its datetime
		// extra.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 22:
					Bundle bundle = data.getExtras();		
					long datetime = bundle.getLong("datetime");
					scheduleAlarm(datetime);
					break;

				default:
					break;
			}
		}
	}
	
	@Override protected void onCreate(Bundle savedInstanceState) 
	{
		Intent intent = getIntent();

		// Set before super.onCreate so the base class sees icon mode when it starts.
		intent.putExtra("iconsmode", true);
		
		super.onCreate(savedInstanceState);
	}
}
