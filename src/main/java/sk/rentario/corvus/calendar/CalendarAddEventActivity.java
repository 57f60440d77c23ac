/*
 * Creates or edits one event in the device calendar through a list of items: start, title,
 * description, reminder, repeat, calendar, end and all-day. readExtras sets defaults from the
 * intent and, given an event id, loadEvent fills the fields from the Events and Reminders
 * providers. returnResult opens a picker, editor or selection list with the item position as
 * request code, and onActivityResult stores the answer and refreshes through updateView. Saving
 * (position 518) runs getDeviceCode, which converts the fields to provider form, writes the event
 * and its single reminder, and closes; loadEvent does the reverse conversion.
 */
package sk.rentario.corvus.calendar;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.Html;

import java.util.Calendar;
import java.util.TimeZone;

import sk.rentario.corvus.GetDateTimeActivity;
import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.Palette;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;

public class CalendarAddEventActivity extends ListActivity {
	protected String eventTitle = "";
	protected String eventDescription = "";
	protected long startTime = 0;
	protected long endTime = 0;
	/**
	 * -1 marks a new event; any other value is the provider row being edited.
	 */
	protected long eventId = -1;
	/**
	 * Written to Reminders.MINUTES only when above 0, so 0 stores no reminder.
	 */
	protected int reminderMinutes = 0;
	protected String[] calendarNames = null;
	protected int calendarId = 0;
	protected String[] repeatLabels = null;
	/**
	 * 0 once, 1 yearly, 2 monthly, 3 weekly; loadEvent sets -1 for any other stored rule.
	 */
	protected int repeatIndex = 0;
	protected String rrule = null;
	/**
	 * Set only for recurring events, in which case DTEND is written as null and this carries the
	 * length.
	 */
	protected String duration = null;
	protected boolean allDay = false;

	protected String[] reminderLabels;
	
	/**
	 * Saves the event, or reopens the title editor when the title is empty. All-day events use the
	 * next midnight as an exclusive end. Recurring events get a DURATION and a zero endTime.
	 */
	protected void getDeviceCode() {
		if (!CalendarMainActivity.isCalendarWritable(calendarId))
			showMessage(4, "", getResString("msg_calendarnotwritable"));
		else
			if (eventTitle.equals(""))
				returnResult(2);
			else {
				// Captured before the insert replaces eventId with the new row id.
				boolean isNew = (eventId == -1);
				
				if (allDay) {
					if ((endTime != 0) && (endTime != startTime)) {
						// loadEvent stores an all-day end as one millisecond before local
						// midnight, so rounding up here gives back that midnight.
						if (endTime % (24 * 3600 * 1000) > 0) { // calculate next start of a day if endTime is not start of current day
							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(endTime);
							cal.set(Calendar.HOUR_OF_DAY, 0);
							cal.set(Calendar.MINUTE, 0);
							cal.set(Calendar.SECOND, 0);
							cal.set(Calendar.MILLISECOND, 0);
							cal.add(Calendar.DAY_OF_MONTH, 1);
							endTime = cal.getTimeInMillis();
						}
					}
					else // no distinct end: single day event
						endTime = startTime + 24 * 3600 * 1000;
					if (repeatIndex != 0) {
						// Rounding to whole days absorbs a daylight saving shift. For example, a start on the
						// 5th and an end at the 8th's midnight give 3 and "P3D".
						long duration = (endTime - startTime + 12 * 3600 * 1000) / (24 * 3600 * 1000);  
						// Zero keeps the end out of the UTC conversion below and marks the event
						// as open-ended.
						endTime = 0;
						this.duration = "P" + duration + "D";
					}
					// all-day events are stored as midnight UTC
					Calendar localCalendar = Calendar.getInstance();
					// Keeps the local calendar date and discards the zone offset, so the event
					// falls on the same day in every time zone.
					Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					localCalendar.setTimeInMillis(startTime);
					utcCalendar.set(localCalendar.get(Calendar.YEAR), localCalendar.get(Calendar.MONTH), localCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
					utcCalendar.set(Calendar.MILLISECOND, 0);
					startTime = utcCalendar.getTimeInMillis();
					if (endTime > 0) {
						localCalendar.setTimeInMillis(endTime);
						utcCalendar.set(localCalendar.get(Calendar.YEAR), localCalendar.get(Calendar.MONTH), localCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
						utcCalendar.set(Calendar.MILLISECOND, 0);
						endTime = utcCalendar.getTimeInMillis();
					}
				}
				else { // timed event
					if (repeatIndex != 0) {
						// A timed weekly event from 10:00 to 11:30 gives 5400 and "P5400S".
						long duration = (endTime - startTime) / 1000;  
						endTime = 0;
						this.duration = "P" + duration + "S";
					}
				}
				
				ContentValues values = new ContentValues();
				values.put(Events.DTSTART, startTime);
				// The DTEND choice is made here, before the switch below clears duration for
				// one-time events.
				if (duration == null)
					values.put(Events.DTEND, endTime);
				else
					values.put(Events.DTEND, (String)null);
				values.put(Events.TITLE, eventTitle);
				if (!eventDescription.equals(""))
					values.put(Events.DESCRIPTION, eventDescription);
				else
					values.put(Events.DESCRIPTION, (String)null);
				values.put(Events.CALENDAR_ID, calendarId);
				if (allDay) {
					values.put(Events.EVENT_TIMEZONE, "UTC");
					values.put(Events.ALL_DAY, 1);
				}
				else {
					values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
					values.put(Events.ALL_DAY, 0);
				}
				// No case matches -1, so an unrecognised loaded rule and its duration are written
				// back unchanged.
				switch (repeatIndex) {
				case 0: duration = null; rrule = null; break; // once
				case 1: rrule = "FREQ=YEARLY"; break;
				case 2: rrule = "FREQ=MONTHLY"; break;
				case 3: rrule = "FREQ=WEEKLY"; break;
				}
				values.put(Events.RRULE, rrule);
				values.put(Events.DURATION, duration);
				if (isNew) {
					// The row id is parsed from the last path segment of the returned URI.
					eventId = new Long(getContentResolver().insert(Events.CONTENT_URI, values).getLastPathSegment());
				}
				else
					getContentResolver().update(Events.CONTENT_URI, values, Events._ID + " = ?", new String[] {"" + eventId});   
				
				// Old reminders are dropped before the new one is added, so an edited event never
				// keeps more than one reminder from this screen.
				deleteReminders(eventId);
				
				if (reminderMinutes > 0) {
					values.clear();
					values.put(Reminders.EVENT_ID, eventId);
					values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
					values.put(Reminders.MINUTES, reminderMinutes);
					getContentResolver().insert(Reminders.CONTENT_URI, values);
				}
				// Runs after all provider writes, so it sees the saved times and reminder.
				CalendarMainActivity.scheduleEventNotifications();
				Intent returnIntent = new Intent();
				setResult(Activity.RESULT_OK, returnIntent);
				closeActivity();			
			}
	}
	
	/**
	 * Reads the event named by eventId into the fields, and closes the screen if the row is
	 * missing or its DURATION can't be parsed.
	 */
	protected void loadEvent() {
		String[] args = new String[] {"" + eventId};
		String[] projection = new String[] {Events.DTSTART, Events.DTEND, Events.TITLE, Events.DESCRIPTION, Events.RRULE, Events.CALENDAR_ID, Events.ALL_DAY, Events.DURATION};
						
		Cursor cursor = getContentResolver().query(Events.CONTENT_URI, projection, Events._ID + " = ?", args, null);
		// A missing row closes the screen without loading anything.
		if ((cursor == null) || (cursor.getCount() == 0)) {
			if (cursor != null)
				cursor.close();
			closeActivity();
			return;
		}
		cursor.moveToFirst();
		eventTitle = cursor.getString(cursor.getColumnIndex(Events.TITLE));
		eventDescription = cursor.getString(cursor.getColumnIndex(Events.DESCRIPTION));
		if (eventTitle == null)
			eventTitle = "";
		if (eventDescription == null)
			eventDescription = "";
	    startTime = cursor.getLong(cursor.getColumnIndex(Events.DTSTART));
	    endTime = cursor.getLong(cursor.getColumnIndex(Events.DTEND));
	    rrule = cursor.getString(cursor.getColumnIndex(Events.RRULE));
	    // Local variable, so the duration field stays null until the next save.
	    String duration = cursor.getString(cursor.getColumnIndex(Events.DURATION));
	    calendarId = cursor.getInt(cursor.getColumnIndex(Events.CALENDAR_ID));
	    allDay = cursor.getInt(cursor.getColumnIndex(Events.ALL_DAY)) == 1;
	    cursor.close();
		
		args = new String[] {"" + eventId};
		projection = new String[] {Reminders.MINUTES};
		cursor = getContentResolver().query(Reminders.CONTENT_URI, projection, Reminders.EVENT_ID + " = ?", args, null);
		// Only the first reminder row is used.
		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();
			reminderMinutes = cursor.getInt(cursor.getColumnIndex(Reminders.MINUTES));
		}
		if (cursor != null)
			cursor.close();
		
		if (rrule == null)
			repeatIndex = 0;
		else
			if ("FREQ=YEARLY".equals(rrule))
				repeatIndex = 1;
			else
				if ("FREQ=MONTHLY".equals(rrule))
					repeatIndex = 2;
				else
					if ("FREQ=WEEKLY".equals(rrule))
						repeatIndex = 3;
					else
						repeatIndex = -1;
		
		if (duration != null) {
			// A duration must be "P", digits and one unit letter.
			if (!duration.matches("P[0-9][0-9]*[D,S]")) {
				closeActivity();
				return;
			}
			long d = -1;
			try {
				// A number too large for an int throws, leaving d at -1, so the check below closes
				// the screen.
				d = Integer.valueOf(duration.substring(1, duration.length() - 1));
			}
			catch(Exception e) {}
			if (d < 1) {
				closeActivity();
				return;
			}
			// "P3D" gives an end three days of milliseconds after the start, and "P5400S" gives
			// 5,400,000 ms.
			endTime = startTime + (duration.charAt(duration.length() - 1) == 'S' ? d * 1000 : d * 24 * 3600 * 1000);
		}
		
		// Converts the stored UTC midnights to local midnights of the same dates. A UTC start on
		// the 5th and end on the 8th become local 5th 00:00 and local 7th 23:59:59.999.
		if (allDay) {
			Calendar localCalendar = Calendar.getInstance();
			Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			utcCalendar.setTimeInMillis(startTime);
			localCalendar.set(utcCalendar.get(Calendar.YEAR), utcCalendar.get(Calendar.MONTH), utcCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			localCalendar.set(Calendar.MILLISECOND, 0);
			startTime = localCalendar.getTimeInMillis();
			if (endTime != 0) {
				utcCalendar.setTimeInMillis(endTime);
				localCalendar.set(utcCalendar.get(Calendar.YEAR), utcCalendar.get(Calendar.MONTH), utcCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				localCalendar.set(Calendar.MILLISECOND, 0);
				// One millisecond back makes the end show the last day the event covers, not the
				// day after it.
				endTime = localCalendar.getTimeInMillis() - 1;
			}
		}
	}
	
	/**
	 * Deletes every reminder row of the given event.
	 */
	protected void deleteReminders(long eventId) {
		getContentResolver().delete(Reminders.CONTENT_URI, Reminders.EVENT_ID + " = ?", new String[] {"" + eventId});
	}
	
	@Override
	protected void readExtras(Bundle extras) {
		// Without the calendar permissions nothing is loaded.
		boolean enabled = checkPermissions();
		if (enabled) {
			calendarNames = CalendarMainActivity.loadCalendarNames(CalendarMainActivity.getSelectedCalendarIds());
			calendarId = extras.getInt("defaultcalendar", (int)CalendarMainActivity.getSavedCalendarId());
			// Closes when there are no selected calendars or no usable calendar id.
			if ((calendarNames == null) || (calendarNames.length == 0) || (calendarId < 1))
				closeActivity();
			else {
				if (!CalendarMainActivity.isCalendarWritable(calendarId)) {
					calendarId = (int)CalendarMainActivity.getDeviceCode();
				}
				repeatLabels = getResources().getStringArray(R.array.repeateventstr);
				reminderLabels = getResources().getStringArray(R.array.calendarremindstr);
				// Index 0 gets no suffix; every later label gets the "before event" text.
				for (int i = 1; i < reminderLabels.length; i++)
					reminderLabels[i] += " " + getString(R.string.msg_beforeevent);
				startTime = extras.getLong("datetime", 0);
				// A new event defaults to one hour long.
				endTime = startTime + 60 * 60 * 1000;
				eventId = extras.getLong("eventid", -1);
				// Loading runs after the defaults, so a stored event overrides them.
				if (eventId != -1)
					loadEvent();
			}
		}
	}
	
	@Override
	protected void returnResult(int position) {
		// Disabled items ignore activation.
		if (!isItemDisabled(position)) {
			switch (position) {
			case 1: // startTime
			case 7: { // endTime
				Intent i = new Intent(this, GetDateTimeActivity.class);
				i.putExtra("title", getResString("title_activity_get_date_time"));
				// The picker mask is 7 for all-day events and 31 for timed ones.
				i.putExtra("mask", ( allDay ? 0 : 24) + 7);
				i.putExtra("datetime", (position == 1 ? startTime : endTime));			
				// The request code is the item position, which onActivityResult uses to route the
				// answer.
				startActivityForResult(i, position);
				} break;
			case 518: // save
				getDeviceCode();
				break;
			case 2: { // title
					Intent i = new Intent(this, sk.rentario.corvus.editor.EditorActivity.class);
					i.putExtra("title", getResString("title_enter_title"));
					i.putExtra("text", eventTitle);
					i.putExtra("kbdindex", 1);
					// The title editor is opened with a minimum length of 5.
					i.putExtra("min_length", 5);
					startActivityForResult(i, position);
				} break;
			case 3: { // description
					Intent i = new Intent(this, sk.rentario.corvus.editor.EditorActivity.class);
					i.putExtra("title", getResString("title_enter_description"));
					i.putExtra("text", eventDescription);
					i.putExtra("kbdindex", 1);
					startActivityForResult(i, position);
				} break;
			case 4: { // reminder
					// Utils.findIndex turns the stored value into the label index to preselect.
					int index = Utils.findIndex(reminderLabels, reminderMinutes);
					showSelectionList(itemText, reminderLabels, null, index, position);
				} break;
			case 5: { // repeat
					showSelectionList(itemText, repeatLabels, null, Utils.findIndex(repeatLabels, repeatIndex), position);
				} break;
			case 6: { // calendar
					showSelectionList(itemText, calendarNames, null, Utils.findIndex(calendarNames, calendarId), position);
				} break;
			case 8: { // allDay
					allDay = !allDay;
					// Only refreshes the view; times are converted when the event is saved.
					updateView(0);
				} break;
			}
		}
	}

	@Override
	protected void updateView(int offset) {
		if (moveCursor(offset)) {
			String msg = "";
			String item = "";
			Calendar calendar = Calendar.getInstance();
			switch (selectedItem) {
			case 1: // startTime
				calendar.setTimeInMillis(startTime);
				if (allDay)
					item = String.format("%1$tA %1$td. %1$tm. %1$tY", calendar);
				else
					item = String.format("%1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM", calendar);
				break;
			case 2: // title
				item = eventTitle;
				break;
			case 3: // description
				item = eventDescription;
				break;
			case 4: // reminder
				// Labels keep their shown text after a backquote, so element 1 is the displayed
				// part.
				item = reminderLabels[Utils.findIndex(reminderLabels, reminderMinutes)].split("`")[1];
				break;
			case 5: // repeat
				if (repeatIndex == -1)
					item = getResString("msg_unknown");
				else
					item = repeatLabels[Utils.findIndex(repeatLabels, repeatIndex)].split("`")[1];
				break;
			case 6: // calendar
				item = calendarNames[Utils.findIndex(calendarNames, calendarId)].split("`")[1];
				break;
			case 7: { // endTime
				// Without an end, an all-day event shows the day before its start.
				if (allDay && (endTime == 0))
					calendar.setTimeInMillis(startTime - 1);
				else
					calendar.setTimeInMillis(endTime);
				if (allDay)
					item = String.format("%1$tA %1$td. %1$tm. %1$tY", calendar);
				else
					item = String.format("%1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM", calendar);
				} break;
			case 8: // allDay
				if (allDay)
					item = getResString("msg_on");
				else
					item = getResString("msg_off");
				break;
			}
			if (!"".equals(item))
	    		msg = "<br/><font color='" + Palette.valueColor + "'>" + item + "</font>";
			// A disabled item is drawn entirely in the disabled colour.
			if (isItemDisabled(selectedItem))
				messageView.setText(Html.fromHtml("<font color='" + Palette.disabledColor + "'>" + displayText + "<br/>" + item + "</font>"));
			else
				messageView.setText(Html.fromHtml(displayText + msg));
			if (iconView2 != null)
				iconView2.setImageDrawable(Palette.getIcon(selectedItem));
			// The "not available" prefix is spoken only when the list has delimited items and this
			// item is disabled.
			AppContext.Settings2.MessageBox.announce(((hasDelimitedItems && isItemDisabled(selectedItem)) ? getResString("msg_not_available") : "") + itemText + item + buildCounterSuffix());
		}
	}

	@Override
	protected boolean isItemDisabled(int position) {
		// The calendar can't be changed for an event that already exists.
		return ((position == 6) && (eventId != -1));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (resultCode == Activity.RESULT_OK) {
	    	switch (requestCode) {
	    	case 1: // startTime
	    		startTime = data.getExtras().getLong("datetime");
	    		// A start moved past the end pushes the end to one hour after the new start.
	    		if (startTime > endTime)
	    			endTime = startTime + 60 * 60 * 1000;
	    		break;
	    	case 2: { // title
	    		String text = data.getExtras().getString("text", "");
	    		// An empty title reopens the editor and skips the refresh, so the title can never
	    		// be cleared.
	    		if (text.equals("")) {
	    			returnResult(requestCode);
	    			return;
	    		}
	    		else
	    			eventTitle = text;
	    		} break;
	    	case 3: // description
	    		eventDescription = data.getExtras().getString("text", "");
	    		break;
	    	case 4: // reminder
	    		reminderMinutes = data.getExtras().getInt("position");
	    		break;
	    	case 5: // repeat
	    		repeatIndex = data.getExtras().getInt("position");
	    		break;
	    	case 6: // calendar
	    		// The chosen list position is stored directly as the calendar id.
	    		calendarId = data.getExtras().getInt("position");
	    		break;
	    	case 7: { // endTime
	    		long d = data.getExtras().getLong("datetime");
	    		// An end not after the start is rejected with a message, and the old end stays.
	    		if (d <= startTime) {
	    			showMessage(1, "", getResString("msg_enddateerror"));
	    			return;
	    		}
	    		else
	    			endTime = d;
	    		} break;
	    	}
	    	updateView(0);
	    }
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		// Permissions and extras are set before super.onCreate, so they are already in place when
		// it runs.
		requiredPermissions = new String[] {"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"};
		Intent intent = getIntent();
		intent.putExtra("title", getResString("title_activity_calendar_add_event"));
		intent.putExtra("strings", new int[] {R.array.calendaraddreminderstr});
		intent.putExtra("position", 0);
		setIntent(intent);
		super.onCreate(savedInstanceState);
	};

}
