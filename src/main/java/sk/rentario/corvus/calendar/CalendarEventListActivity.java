/*
 * Lists calendar event instances from the Android CalendarContract Instances table and shows them
 * one at a time, filtered by calendar, by given instance ids, by a date window or by a text
 * search. initFromIntent copies the intent extras into fields and calls getDeviceCode, which
 * rebuilds the shared cursor; updateView, showEventDetails, deleteEvent and handleCommand all read
 * the cursor's current row. In alarm mode, onCreate starts a looping alarm sound before the screen
 * is built. The user picks actions from a list whose choice returns through onActivityResult with
 * request 108, and closing the screen posts a notification for each instance not dismissed.
 * Deleting goes through a confirmation list (request 44) and then either removes the whole event
 * or inserts a cancelled exception for a single instance.
 */
package sk.rentario.corvus.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.text.Html;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.ListDbActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.notifications.NotificationCenter;
import sk.rentario.corvus.notifications.NotificationItem;

public class CalendarEventListActivity extends ListDbActivity {

	/**
	 * Start of the query window in milliseconds; initFromIntent sets it to -1 when the "date"
	 * extra is absent.
	 */
	protected long eventDate = 0;
	protected String searchText = null;
	/**
	 * Instances._id values to restrict to; initFromIntent replaces null with an empty array,
	 * because getDeviceCode reads its length unconditionally.
	 */
	protected String[] eventIds = null;
	/**
	 * A value above 0 makes a successful delete cancel this notification and close the screen
	 * instead of reloading.
	 */
	protected long notificationToDelete = -1l;
	/**
	 * -1 means the calendars selected in CalendarMainActivity are queried; any other value queries
	 * only that calendar.
	 */
	protected int calendarToView = -1;
	protected boolean alarmMode = false;
	protected MediaPlayer mediaPlayer = null;
	/**
	 * Holds instance _id values as Integer, so every contains check must box with Integer.valueOf
	 * to match.
	 */
	protected HashSet dismissedEventIds = new HashSet();

	/**
	 * Started by startAlarmSound and cancelled by stopAlarmSound; it runs for 120000 ms with ticks
	 * every 2000 ms.
	 */
	protected CountDownTimer alarmTimer = new AlarmCountdown(this, 120000, 2000);
	
	@Override
	protected void onDeletePressed() {
		if (cursor != null && !cursor.isAfterLast())
			deleteEvent(-1);
	}

	@Override
	protected synchronized void closeScreen() {
		// The sound is stopped first, and in alarm mode notifications are built from the cursor
		// before the parent closes the screen.
		stopAlarmSound();
		if (alarmMode)
			postNotifications(true);
		super.closeScreen();
	}

	protected void getDeviceCode() {

		if (cursor != null)
			cursor.close();

		// Each calendar id and event id becomes one "?" placeholder, so the arguments line up with
		// the array filled further down. For example, two calendars and one id give "calendar_id
		// in (?,?) AND deleted = 0 AND instances._id in (?)" with arguments [cal1, cal2, id].
		int[] calendarids = calendarToView == -1 ? CalendarMainActivity.getSelectedCalendarIds() : (new int[] { calendarToView });
		String selection = "(";
		int i;

		for (i = 0; i < calendarids.length; i++)
			selection += (i > 0 ? "," : "") + "?";

		selection += ")";
		String subselection = "";

		if (eventIds != null) {
			subselection = "";
			for (i = 0; i < eventIds.length; i++)
				subselection += (i > 0 ? "," : "") + "?";
			subselection = "(" + subselection + ")";
		}
		selection = "calendar_id in " + selection + " AND deleted = 0" + (eventIds.length > 0 ? " AND instances._id in " + subselection : "");

		String[] projection = new String[] { "_id", "event_id", "begin", "end",
				"title", "description", "rrule", "calendar_id", "dtstart",
				"dtend", "calendar_displayName", "allDay", "duration" };
		long endDate = 0;
		String[] selectionArgs;

		if (searchText == null) {
			// The window is one day minus 1 ms, or 3650 days when specific ids are requested.
			// Example: eventDate 0 with no ids gives endDate 86399999.
			endDate = eventDate + (86400000l * (eventIds.length > 0 ? 3650l : 1l)) - 1;
			selectionArgs = new String[calendarids.length + eventIds.length];
			int startDay = CalendarMainActivity.toJulianDay(eventDate);
			int endDay = CalendarMainActivity.toJulianDay(endDate);
			// All-day rows are kept only if the start or end Julian day falls inside their
			// START_DAY..END_DAY span; these day numbers are written straight into the SQL as
			// integers, not as arguments.
			selection += " AND (" + "allDay" + " = 0 OR (" + startDay + " BETWEEN " + Instances.START_DAY + " AND " + Instances.END_DAY + " OR " + endDay + " BETWEEN " + Instances.START_DAY + " AND " + Instances.END_DAY + "))";

		} else {
			selection += " AND (" + "title" + " like ? OR " + "description" + " like ? " + ") ";
			// The two search arguments come after all calendar and event ids, matching the order
			// of the placeholders in the selection.
			selectionArgs = new String[calendarids.length + eventIds.length + 2];
			endDate = eventDate + (86400000l * 8 * 1000) - 1;
			selectionArgs[calendarids.length + eventIds.length] = searchText;
			selectionArgs[calendarids.length + eventIds.length + 1] = searchText;
		}
		for (i = 0; i < calendarids.length; i++)
			selectionArgs[i] = "" + calendarids[i];

		for (i = 0; i < eventIds.length; i++)
			selectionArgs[calendarids.length + i] = "" + eventIds[i];

		// The window is passed as begin/end path segments of the Instances URI, and the rows are
		// sorted by begin.
		cursor = getContentResolver().query(Uri.withAppendedPath(Instances.CONTENT_URI, "" + eventDate + "/" + endDate + "/"), projection, selection, selectionArgs, "begin");

		// An alarm screen with nothing left to show closes itself; the cursor is still positioned
		// and drawn afterwards.
		if (alarmMode && cursor.getCount() == 0) {
			this.closeScreen();
		}

		this.cursor.moveToFirst();
		updateView(0);
	}

	protected void showEventDetails() {

		if (cursor != null && cursor.getCount() != 0) {
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String desc = cursor.getString(cursor.getColumnIndex("description"));
			String name = cursor.getString(cursor.getColumnIndex("calendar_displayName"));
			long beginMsec = Long.parseLong(cursor.getString(cursor.getColumnIndex("begin")));
			// All-day instances are read in UTC because their times are stored as UTC midnights,
			// and local time could move the shown date.
			Calendar cal2 = (cursor.getInt(cursor.getColumnIndex("allDay")) != 0 ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance());
			cal2.setTimeInMillis(beginMsec);
			String strDate2 = null;

			String strDate = cursor.getInt(cursor.getColumnIndex("allDay")) != 0 ? String.format("%1$tA %1$td. %1$tm. %1$tY ", cal2)
					: String.format("%1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM", cal2);

			// test za duration
			if (cursor.getInt(cursor.getColumnIndex("allDay")) != 0)
				try {
					// Spans over one day show an end date taken from end minus 1 ms, so the last
					// covered day is shown instead of the next midnight. Example: begin 0 and end
					// 172800000 show the second day; exactly 86400000 shows msg_allday.
					if ((Long.parseLong(cursor.getString(cursor.getColumnIndex("end"))) - Long.parseLong(cursor.getString(cursor.getColumnIndex("begin")))) > 86400000) {
						cal2.setTimeInMillis(Long.parseLong(cursor.getString(cursor.getColumnIndex("end"))) - 1l);

						strDate += this.getStringResource("msg_todatetime") + String.format(" %1$tA %1$td. %1$tm. %1$tY ", cal2);
					} else
						strDate += this.getStringResource("msg_allday");
				} catch (Exception e) {
					strDate += this.getStringResource("msg_allday");
				}
			else {
				// Timed instances show their end as a separate msg_todatetime line, built below
				// from strDate2.
				cal2.setTimeInMillis(Long.parseLong(cursor.getString(cursor.getColumnIndex("end"))));

				strDate2 = String.format("%1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM ", cal2);
			}

			if (desc == null)
				desc = "";

			String msg = Utils.colorize(palette.labelColor, this.getStringResource("msg_date_and_time")) + " " + Utils.colorize(palette.valueColor, strDate) + "<br/>";

			if (strDate2 != null)
				msg += Utils.colorize(palette.labelColor, this.getStringResource("msg_todatetime")) + " " + Utils.colorize(palette.valueColor, strDate2) + "<br/>";

			msg += Utils.colorize(palette.labelColor, this.getStringResource("msg_title")) + " " + Utils.colorize(palette.valueColor, title) + "<br/>" + Utils.colorize(palette.labelColor, this.getStringResource("msg_description")) + " "
					+ Utils.colorize(palette.valueColor, desc.equals("") ? this.getStringResource("msg_empty_description") : desc) + "<br/>" + Utils.colorize(palette.labelColor, this.getStringResource("title_activity_real_calendar"))
					+ " " + Utils.colorize(palette.valueColor, name) + "<br/>";

			this.showMessage(12, this.getStringResource("title_event_details"), msg, -1);
		}
	}

	protected void stopAlarmSound() {
		// The timer is cancelled even when no player exists, so the countdown never outlives the
		// sound.
		alarmTimer.cancel();
		try {
			// stop is wrapped because MediaPlayer throws in some states. release and the null
			// reset always follow, since elsewhere a non-null mediaPlayer means the sound is
			// active.
			if (mediaPlayer != null && mediaPlayer.isPlaying())
				mediaPlayer.stop();
		} catch (Exception e) {
		}
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = null;
	}

	/**
	 * Returns true when the rrule is anything but a bare yearly, monthly or weekly rule, or when
	 * such a rule's duration does not have the expected form: "P<n>D" for all-day and "P<n>S" for
	 * timed. For example, "FREQ=WEEKLY;BYDAY=MO" returns true. onDefaultHelp uses this to disable
	 * editing.
	 */
	protected boolean isCustomRecurrence() {
		String rrule = this.cursor.getString(this.cursor.getColumnIndex("rrule"));
		if (rrule != null) {
			if (rrule.equals("FREQ=YEARLY") || rrule.equals("FREQ=MONTHLY") || rrule.equals("FREQ=WEEKLY")) {
				boolean isAllDayEvent = this.cursor.getInt(cursor.getColumnIndex("allDay")) == 1;
				String duration = this.cursor.getString(cursor.getColumnIndex("duration"));
				if (!((isAllDayEvent && duration.matches("P[0-9]*D")) || (!isAllDayEvent && duration.matches("P[0-9]*S")))) {
					return true;
				}
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void initFromIntent() {

		if (ensurePermissions()) {
			Bundle extras = getIntent().getExtras();

			if (extras != null) {
				titleView.setText(extras.getString("title", this.getStringResource("title_activity_calendar_event_list")));
				eventDate = extras.getLong("date", -1);
				eventIds = extras.getStringArray("eventids");
				if (eventIds == null)
					eventIds = new String[0];
				Utils.log("calendarMainActivity", "created" + eventIds.length);

				notificationToDelete = extras.getLong("notificationtodelete", -1);
				calendarToView = extras.getInt("calendartoview", -1);
				searchText = extras.getString("texttofind", null);
				alarmMode = extras.getBoolean("alarmmode", false);
				// The search text is wrapped in % for the two LIKE arguments in getDeviceCode.
				if (searchText != null)
					searchText = "%" + searchText + "%";

				// When the S_10127 preference is false, the alarm screen turns the display on and
				// shows over the lock screen; when it is true, the screen closes right after
				// loading, which posts the notifications.
				if (alarmMode && !AppContext.Settings2.Preferences.getBoolean("S_10127", false))
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				getDeviceCode();

				if (alarmMode && AppContext.Settings2.Preferences.getBoolean("S_10127", false))
					this.closeScreen();
			}
		}
	}

	@Override
	protected void returnResult(int position) {
		if (cursor != null && !cursor.isAfterLast())
			if (alarmMode) {
				if (mediaPlayer != null)
					this.stopAlarmSound();
				// Opens the alarm action list for the current instance, passing {500} when it is
				// already dismissed and an empty array otherwise; the choice returns with request
				// 108.
				this.openIndexList(cursor.getString(cursor.getColumnIndex("title")) + ":", R.array.calendareventsalarmstr, dismissedEventIds.contains(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_id")))) ? (new int[] {500}) : new int[0], 0, 108);
			} else
				this.handleCommand(516);
	}

	@Override
	protected void updateView(int position) {
		if (this.moveCursor(position)) {
			String title = cursor.getString(cursor.getColumnIndex("title"));
			long beginMsec = Long.parseLong(cursor.getString(cursor.getColumnIndex("begin")));
			Calendar cal2 = (cursor.getInt(cursor.getColumnIndex("allDay")) != 0 ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance());
			cal2.setTimeInMillis(beginMsec);
			String strDate = cursor.getInt(cursor.getColumnIndex("allDay")) != 0 ? String.format("%1$tA %1$td. %1$tm. %1$tY ", cal2)
					: String.format("%1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM ", cal2);

			// test za duration

			if (cursor.getInt(cursor.getColumnIndex("allDay")) != 0)
				try {

					if ((Long.parseLong(cursor.getString(cursor.getColumnIndex("end"))) - Long.parseLong(cursor.getString(cursor.getColumnIndex("begin")))) > 86400000) {
						cal2.setTimeInMillis(Long.parseLong(cursor.getString(cursor.getColumnIndex("end"))) - 1l);

						strDate += this.getStringResource("msg_todatetime") + String.format(" %1$tA %1$td. %1$tm. %1$tY ", cal2);
					} else
						strDate += this.getStringResource("msg_allday");
				} catch (Exception e) {
					strDate += this.getStringResource("msg_allday");
				}
			else {
				// ked je to v tom istom dni staci len cas
				String strDate3 = "" + cal2.get(Calendar.YEAR) + cal2.get(Calendar.MONTH) + cal2.get(Calendar.DAY_OF_MONTH);

				cal2.setTimeInMillis(Long.parseLong(cursor.getString(cursor.getColumnIndex("end"))));

				String strDate2 = "" + cal2.get(Calendar.YEAR) + cal2.get(Calendar.MONTH) + cal2.get(Calendar.DAY_OF_MONTH);

				strDate2 = strDate3.equals(strDate2) ? strDate3 : null;

				strDate += this.getStringResource("msg_todatetime") + String.format(strDate2 == null ? " %1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM " : " %1$tH:%1$tM ", cal2);
			}
			if (title == null)
				title = "";

			this.messageView.setText(Html.fromHtml(title + "<br/><font color='" + palette.valueColor + "'>" + strDate + "</font>"));

			// The announcement adds the calendar name and the position counter to the visible
			// text.
			AppContext.Settings2.MessageBox.announce(this.messageView.getText().toString() + " " + cursor.getString(cursor.getColumnIndex("calendar_displayName")) + " " + this.buildCounterSuffix());
		}
	}

	@Override
	protected void onVolumeDownRelease(boolean longPress) {
		// A short press while the alarm player exists silences it; long presses, or presses with
		// no player, go to the parent's volume handling.
		if (longPress || mediaPlayer == null)
			super.onVolumeDown(longPress);
		else
			this.stopAlarmSound();
	}

	protected boolean startAlarmSound(final String fullPath) {

		boolean result = true;
		mediaPlayer = new MediaPlayer();
		// The stream type is set before setDataSource and prepare, because MediaPlayer only takes
		// it before preparing.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
		try {
			mediaPlayer.setDataSource(this, Uri.parse(fullPath));

			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
			// The alarm stream volume is forced to 1. Playback starts only in normal ringer mode,
			// but the countdown starts either way.
			AppContext.Settings2.audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
			if (AppContext.Settings2.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
				mediaPlayer.start();

			alarmTimer.start();

		} catch (Exception ex) {

			// On any failure the half-built player is released and the error text is shown; the
			// false result tells the caller no sound is playing.
			mediaPlayer.release();
			mediaPlayer = null;
			this.showStaticMessage(4, "", ex.toString());
			result = false;
		}

		return result;
	}

	@Override
	protected void handleCommand(int command) {
		switch (command) {
			case 4: {
				Intent intent = new Intent(this, CalendarAddEventActivity.class);
				// A new event defaults to the listed day, or to now when eventDate is 0 or -1; the
				// 107 result reloads the list.
				intent.putExtra("datetime", eventDate < 1 ? Calendar.getInstance().getTimeInMillis() : eventDate);
				if (calendarToView != -1)
					intent.putExtra("defaultcalendar", calendarToView);
				startActivityForResult(intent, 107);
			}
				break;

			case 516:
				this.showEventDetails();
				break;
			case 513:
				deleteEvent(-1);
				break;

			case 521:
				Intent intent = new Intent(this, CalendarAddEventActivity.class);
				// Editing passes the parent event_id, not the instance _id.
				intent.putExtra("eventid", cursor.getLong(cursor.getColumnIndex("event_id")));
				startActivityForResult(intent, 107);
				break;

			default:
				break;
		}
	}

	protected void deleteEvent(int subaction) {
		// 501 is the default when the confirmation list returns no position, so cancelling changes
		// nothing; read-only calendars are never changed.
		if (subaction == 501 || !CalendarMainActivity.isCalendarWritable(cursor.getInt(cursor.getColumnIndex("calendar_id"))))
			return;

		// A negative subaction opens the confirmation; recurring events get a list with separate
		// choices, and the choice comes back with request 44.
		if (subaction < 0)
			this.openResourceList(getStringResource("title_deleteitem"), cursor.getString(cursor.getColumnIndex("rrule")) == null ? R.array.okcancelstr : R.array.deleterecurringeventstr,
					44);
		else {
			long eventid = cursor.getLong(cursor.getColumnIndex("event_id"));

			// 500 deletes the event row itself, which removes every instance of a recurring event.
			if (subaction == 500)
				getContentResolver().delete(Events.CONTENT_URI, Events._ID + " = ?", new String[] { "" + eventid });
			else {
				// cancel only this instance by inserting a cancelled exception event
				Cursor tempcursor = getContentResolver().query(Events.CONTENT_URI, new String[] { Events._SYNC_ID }, Events._ID + " = ?", new String[] { "" + eventid }, null);
				tempcursor.moveToFirst();

				ContentValues values = new ContentValues();
				// The exception row names the cancelled instance by its begin time and links to
				// the parent through the parent's _sync_id.
				values.put(Events.ORIGINAL_INSTANCE_TIME, cursor.getLong(cursor.getColumnIndex("begin")));
				values.put(Events.STATUS, Events.STATUS_CANCELED);
				values.put(Events.ORIGINAL_SYNC_ID, tempcursor.getString(tempcursor.getColumnIndex(Events._SYNC_ID)));

				values.put(Events.CALENDAR_ID, cursor.getInt(cursor.getColumnIndex("calendar_id")));
				tempcursor.close();
				getContentResolver().insert(Events.CONTENT_URI, values);
			}

			// Notifications are rescheduled after any change. When a notification is tied to this
			// screen, it is cancelled and the screen closes; if cancelling fails, the list reloads
			// instead.
			CalendarMainActivity.scheduleEventNotifications();

			if (notificationToDelete > 0) {
				try {
					NotificationCenter.getInstance(AppContext.Settings2.context).cancel(notificationToDelete);
					this.closeScreen();

				} catch (Exception e) {
					this.getDeviceCode();
				}
			} else
				this.getDeviceCode();

		}

	}

	protected void handleAlarmAction(int position) {
		switch (position) {
			case 513:
			case 516:
				this.handleCommand(position);
				break;
			case 500:
				// Dismissed instances are skipped by postNotifications when the alarm screen
				// closes.
				dismissedEventIds.add(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
				break;
			default:
				break;
		}
	}

	protected synchronized void postNotifications(boolean vibrate) {
		if (alarmMode) {
			// alarmMode is cleared first, so with the synchronized method a second call (from
			// closeScreen, say) posts nothing.
			alarmMode = false;
			if (cursor == null || cursor.getCount() == 0)
				return;

			Utils.log("calendarMainActivity", "notifications");
			cursor.moveToFirst();
			NotificationCenter notificationCenter = NotificationCenter.getInstance(AppContext.Settings2.context);
			while (!cursor.isAfterLast()) {
				if (dismissedEventIds.contains(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))))) {
					cursor.moveToNext();
					continue;
				}
				NotificationItem notification = new NotificationItem(Utils.getStringResource("title_activity_real_calendar").replaceAll(":", ""), "", "calendar.app.example", cursor.getString(cursor.getColumnIndex("title")), cursor.getString(cursor.getColumnIndex("description")),
						"calendarevent://" + cursor.getString(cursor.getColumnIndex("_id")), 0, Calendar.getInstance().getTimeInMillis() / 1000l, 0l);

				if (notification.getDescription() == null)
					notification.setDescription("");

				Utils.log("calendarMainActivity", "adding notification" + cursor.getCount());

				notificationCenter.add(notification, vibrate);
				cursor.moveToNext();
			}
			// The cursor is closed and cleared, so later code that checks it for null finds no
			// rows.
			cursor.close();
			cursor = null;
		}
	}

	@Override
	protected void onTouchLower() {
		// Only mode 1 turns a lower touch into a delete request.
		if (mode == 1 && cursor != null && !cursor.isAfterLast())
			deleteEvent(-1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			// 107 follows add or edit, 44 the delete confirmation, 108 the alarm action list; each
			// is read only on RESULT_OK.
			if (requestCode == 107)
				this.getDeviceCode();
			else if (requestCode == 44)
				deleteEvent(data.getIntExtra("position", 501));
			else if (requestCode == 108)
				this.handleAlarmAction(data.getIntExtra("position", 501));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Permissions are set before super.onCreate, which goes on to initFromIntent, where
		// ensurePermissions gates loading.
		this.permissions = new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR };

		Intent ints = this.getIntent();
		if (ints.hasExtra("alarmmode") && ints.getBooleanExtra("alarmmode", false) && !AppContext.Settings2.Preferences.getBoolean("S_10127", false)) {
			// The alarm sound starts before the parent builds the screen; blocked is false only in
			// this case.
			startAlarmSound("android.resource://sk.rentario.corvus/2131034115");
			this.blocked = false;
		} else
			this.blocked = true;

		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDefaultHelp() {
		if (!alarmMode) {
			Intent intent = new Intent(this, ListActivity.class);
			intent.putExtra("title", this.getStringResource("title_event_context"));
			intent.putExtra("position", 0);
			intent.putExtra("strings", new int[] { R.array.calendareventcontextstr });
			// No rows disables delete, details and edit; a read-only calendar disables delete and
			// edit; a custom recurrence disables only edit.
			if (cursor == null || cursor.getCount() == 0)
				intent.putExtra("disableditems", new int[] { 513, 516, 521 });
			else if (!CalendarMainActivity.isCalendarWritable(cursor.getInt(cursor.getColumnIndex("calendar_id"))))
				intent.putExtra("disableditems", new int[] { 513, 521 });
			else if (isCustomRecurrence())
				intent.putExtra("disableditems", new int[] { 521 });

			this.startActivityForResult(intent, 103);
		}
	}

}
