/*
 * Lets the user create or edit a single calendar event through Android's calendar provider, as a
 * spoken list dialog whose items are start time, title, description, reminder, repeat rule,
 * calendar, end time and all-day flag. onArgumentsLoaded fills the label arrays and defaults and
 * calls loadEvent when an event id is passed. selectItem opens a sub-activity whose request code
 * is the item index, and onActivityResultHost writes the result back into the public fields and
 * redraws through updateItem. saveEvent turns those fields into provider rows for the event and
 * its reminder, then finishes the activity.
 */
package app.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.TimeZone;

import app.core.DateTimeInputActivity;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.editor.EditorActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class EventEditor extends ListDialogActivity {
	public String title = "", description = "";
	public long startTime = 0, endTime = 0, eventId = -1;
	public int reminderMinutes = 0;
	public String calendarNames[] = null;
	/**
	 * selectedCalendar holds a provider calendar id, not a list position; it is looked up in
	 * calendarNames by id prefix and written as CALENDAR_ID.
	 */
	public int selectedCalendar = 0, repeatIndex = 0;
	/**
	 * Each label array entry is looked up by its id prefix, and the text after the backtick is
	 * what gets shown and spoken.
	 */
	public String repeatLabels[] = null;
	public String reminderLabels[] = null;
	/**
	 * duration is set only by saveEvent for repeating events, in the form "P<n>D" or "P<n>S", and
	 * replaces DTEND in the saved row.
	 */
	public String rrule = null, duration = null;
	public boolean allDay = false;

	@Override
	public boolean canHandleIntent(Intent intent) {
		if (activity == null)
			return false;
		// The calendar read and write permissions are recorded before the list is set up, so that
		// ensurePermissions in onArgumentsLoaded can stop loading if they are not granted.
		this.pendingPermissions = new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR };
		intent.putExtra("title", translate("title_activity_calendar_add_event"));
		intent.putExtra("strings", new int[] { R.array.calendaraddreminderstr });
		intent.putExtra("position", 0);
		return super.canHandleIntent(intent);
	}

	@Override
	public void updateItem(int pos, boolean noSpeech) {
		if (!moveAndShow(pos, noSpeech))
			return;

		Calendar calendar = Calendar.getInstance();
		String extraInfo = "";
		// The item indexes are 1 start, 2 title, 3 description, 4 reminder, 5 repeat, 6 calendar,
		// 7 end and 8 all-day; the same numbers are used in selectItem and as request codes in
		// onActivityResultHost.
		switch (currentItem) {
		case 1:
			calendar.setTimeInMillis(startTime);
			if (allDay)
				extraInfo = String.format("%1$tA %1$td. %1$tm. %1$tY", calendar);
			else
				extraInfo = String.format("%1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM", calendar);
			break;
		case 2:
			extraInfo = title;
			break;
		case 3:
			extraInfo = description;
			break;
		case 4:
			extraInfo = reminderLabels[AppUtils.indexOfIdPrefix(reminderLabels, reminderMinutes)].split("`")[1];
			break;
		case 5:
			// repeatIndex is -1 only when loadEvent found a repeat rule that is not one of the
			// three known frequencies.
			if (repeatIndex == -1)
				extraInfo = translate("msg_unknown");
			else
				extraInfo = repeatLabels[AppUtils.indexOfIdPrefix(repeatLabels, repeatIndex)].split("`")[1];
			break;
		case 6:
			extraInfo = calendarNames[AppUtils.indexOfIdPrefix(calendarNames, selectedCalendar)].split("`")[1];
			break;
		case 7:
			// An all-day end is held one millisecond before its exclusive midnight, so the shown
			// date is the last day the event covers; with no end at all, the day before the start
			// is shown.
			calendar.setTimeInMillis(allDay && endTime == 0 ? startTime - 1 : endTime);
			if (allDay)
				extraInfo = String.format("%1$tA %1$td. %1$tm. %1$tY", calendar);
			else
				extraInfo = String.format("%1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM", calendar);
			break;
		case 8:
			extraInfo = translate(allDay ? "msg_on" : "msg_off");
			break;
		default:
			break;
		}

		// this will be appended to original body text
		String fullText = !"".equals(extraInfo) ? "<br/>" + "<font color='" + KioskActivity.colors.titleBackground + "'>"
				+ extraInfo + "</font>" : "";
		// set body text view
		if (isDisabled(currentItem))
			bodyView.setText(Html.fromHtml("<font color='" + KioskActivity.colors.bodyBackground + "'>" + displayText
					+ "<br/>" + extraInfo + "</font>"));
		else
			bodyView.setText(Html.fromHtml(displayText + fullText));

		// set icon view
		if (iconView != null)
			iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(currentItem));

		// speak item with text
		if (!noSpeech)
			AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "") + currentText
					+ extraInfo + buildCountText());
	}

	@Override
	public void selectItem(int sel) {
		if (isDisabled(sel))
			return;
		Intent intent;
		switch (sel) {
		case 1:
		case 7:
			intent = new Intent(getContextHost(), UIUniversalActivity.class);
			intent.putExtra("title", translate("title_activity_get_date_time"));
			intent.putExtra("mask", allDay ? 7 : 31);
			intent.putExtra("datetime", sel == 1 ? startTime : endTime);
			intent.putExtra("uiclassname", DateTimeInputActivity.class.getCanonicalName());
			// The request code equals the item index, so the result is routed to the matching case
			// in onActivityResultHost.
			startActivityForResultHost(intent, sel);
			return;
		case 2:
			intent = new Intent(getContextHost(), UIUniversalActivity.class);
			intent.putExtra("title", translate("title_enter_title"));
			intent.putExtra("text", title);
			intent.putExtra("kbdindex", 1);
			intent.putExtra("min_length", 5);
			break;
		case 3:
			intent = new Intent(getContextHost(), UIUniversalActivity.class);
			intent.putExtra("title", translate("title_enter_description"));
			intent.putExtra("text", description);
			intent.putExtra("kbdindex", 1);
			break;
		case 4:
			startStringArrayActivity(currentText, reminderLabels, null,
					AppUtils.indexOfIdPrefix(reminderLabels, reminderMinutes), sel);
			return;
		case 5:
			startStringArrayActivity(currentText, repeatLabels, null,
					AppUtils.indexOfIdPrefix(repeatLabels, repeatIndex), sel);
			return;
		case 6:
			startStringArrayActivity(currentText, calendarNames, null,
					AppUtils.indexOfIdPrefix(calendarNames, selectedCalendar), sel);
			return;
		case 8:
			// Toggling all-day only flips the flag; the times are converted to UTC dates in
			// saveEvent, not here.
			allDay = !allDay;
			updateItem(0, false);
			return;
		// Selection code 518 is the save action; it writes the event only after the checks in
		// saveEvent pass.
		case 518:
			saveEvent();
			return;
		default:
			return;
		}
		// Only the title and description cases reach here, and they share the text editor launch.
		intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
		startActivityForResultHost(intent, sel);
	}

	@Override
	public boolean isDisabled(int sel) {
		// An existing event cannot be moved to another calendar from this editor, so the calendar
		// item is locked once eventId is set.
		return (sel == 6 && eventId != -1);
	}

	@Override
	public void onArgumentsLoaded(Bundle pArgs) {
		// abort if permissions not granted
		if (!ensurePermissions())
			return;
		// warn if the active calendars have changed
		if (!CalendarActivity.checkCalendarSelection())
			showNotice(2, "", translate("msg_activecalendarschanged"));
		// get calendar names
		calendarNames = CalendarActivity.getCalendarNames(CalendarActivity.getCalendarIds(), false);

		// The calendar id comes from the "defaultcalendar" argument, falling back to the currently
		// selected calendar.
		selectedCalendar = pArgs.getInt("defaultcalendar", (int) CalendarActivity.getSelectedCalendarId());
		// A calendar id below 1, or no calendar names at all, leaves nothing to save into, so the
		// editor closes.
		if (calendarNames == null || calendarNames.length == 0 || selectedCalendar < 1) {
			finishActivity(); // no usable calendar
			return;
		} else if (!CalendarActivity.isCalendarWritable(selectedCalendar)) {
			selectedCalendar = (int) CalendarActivity.getDefaultCalendarId(); // selected calendar is read-only
		}
		repeatLabels = getResources2().getStringArray(R.array.repeateventstr);
		reminderLabels = getResources2().getStringArray(R.array.calendarremindstr);
		// Entry 0 is left without the "before event" suffix; all the others get it.
		for (int i = 1;i<reminderLabels.length;i++) {
			reminderLabels[i]= reminderLabels[i] + ' ' + this.getString2(R.string.msg_beforeevent);
		}
		startTime = pArgs.getLong("datetime", 0);
		endTime = startTime + 60 * 60 * 1000; // end time equals start time
		// plus one hour by default

		eventId = pArgs.getLong("eventid", -1);
		// loadEvent overwrites the default start, end and other fields with the stored event's
		// values.
		if (eventId != -1) // loading an existing event
			loadEvent();
	}

	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		// Cancelled results leave every field unchanged and skip the redraw.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case 1:
			startTime = data.getExtras().getLong("datetime");
			// prolong end time if start time is after
			// previous end time
			if (startTime > endTime)
				endTime = startTime + 60 * 60 * 1000; // end time equals start time plus one hour
			break;
		case 2:
			String titleString = data.getExtras().getString("text", "");
			// An empty title reopens the title editor at once, without redrawing, so a saved event
			// never gets a blank title from here.
			if (titleString.equals("")) { // empty title: ask for it again
				selectItem(2);
				return;
			}
			title = titleString;
			break;
		case 3:
			description = data.getExtras().getString("text", "");
			break;
		case 4:
			reminderMinutes = data.getExtras().getInt("position");
			break;
		case 5:
			repeatIndex = data.getExtras().getInt("position");
			break;
		case 6:
			selectedCalendar = data.getExtras().getInt("position");
			break;
		case 7:
			long newEndTime = data.getExtras().getLong("datetime");
			// An end at or before the start is rejected with a notice, and the previous end is
			// kept.
			if (newEndTime <= startTime) {
				showNotice(1, "", translate("msg_enddateerror"));
				return;
			}
			endTime = newEndTime;
			break;
		default:
			break;
		}
		updateItem(0, false);
	}

	public void saveEvent() { // save currently modified event
		// first, make sure can save event
		if (!CalendarActivity.isCalendarWritable(selectedCalendar)) {
			showNotice(4, "", translate("msg_calendarnotwritable"));
			return;
		}
		if (title.equals("")) { // title is empty
			selectItem(2);
			return;
		}
		boolean newEvent = (eventId == -1);

		if (allDay) {
			// A missing or zero-length all-day end becomes exactly one day after the start.
			if (endTime == 0 || endTime == startTime)
				endTime = startTime + 24 * 60 * 60 * 1000;
			else if (endTime % (24 * 60 * 60 * 1000) > 0) { // round up to the next midnight
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(endTime);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.add(Calendar.DATE, 1);
				endTime = calendar.getTimeInMillis();
			}
			if (repeatIndex != 0) {
				// The day count is rounded to the nearest whole day by adding half a day first;
				// for example, a 47-hour span caused by a daylight-saving change gives (47+12)/24
				// = 2 days.
				long days = (endTime - startTime + 12 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000);
				// Repeating events store a duration instead of an end, so endTime is cleared,
				// which also skips the end conversion below.
				endTime = 0;
				duration = "P" + days + "D";
			}
			Calendar calendar = Calendar.getInstance();
			Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			calendar.setTimeInMillis(startTime);
			utcCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
			utcCalendar.set(Calendar.MILLISECOND, 0);
			startTime = utcCalendar.getTimeInMillis();
			if (endTime > 0) {
				calendar.setTimeInMillis(endTime);
				utcCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
				utcCalendar.set(Calendar.MILLISECOND, 0);
				endTime = utcCalendar.getTimeInMillis();
			}
		} else if (repeatIndex != 0) {
			// Timed repeating events use a duration in seconds; for example, a one-hour event
			// gives "P3600S".
			long seconds = (endTime - startTime) / (1000);
			endTime = 0;
			duration = "P" + seconds + "S";
		}

		ContentValues values = new ContentValues(); // this object will be
		// passed to insert() method
		values.put(CalendarContract.Events.DTSTART, startTime);

		// When a duration is set, DTEND is written as null so the row carries only the duration.
		if (duration == null)
			values.put(CalendarContract.Events.DTEND, endTime);
		else
			values.put(CalendarContract.Events.DTEND, (String) null);

		values.put(CalendarContract.Events.TITLE, title);
		if (!description.equals(""))
			values.put(CalendarContract.Events.DESCRIPTION, description);
		else
			values.put(CalendarContract.Events.DESCRIPTION, (String) null);

		values.put(CalendarContract.Events.CALENDAR_ID, selectedCalendar);
		if (allDay) {
			values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
			values.put(CalendarContract.Events.ALL_DAY, 1);
		} else {
			values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			values.put(CalendarContract.Events.ALL_DAY, 0);
		}
		// repeatIndex -1 falls to the default case, so a loaded rule of another kind is written
		// back unchanged.
		switch (repeatIndex) {
		case 0:
			rrule = null;
			duration = null;
			break;
		case 1:
			rrule = "FREQ=YEARLY";
			break;
		case 2:
			rrule = "FREQ=MONTHLY";
			break;
		case 3:
			rrule = "FREQ=WEEKLY";
			break;
		default:
			break;
		}
		values.put(CalendarContract.Events.RRULE, rrule);
		values.put(CalendarContract.Events.DURATION, duration);
		if (newEvent) {
			Uri uri = getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
			// The new row's id is the last path segment of the returned URI; later reminder rows
			// and updates use this id.
			eventId = new Long(uri.getLastPathSegment()); // get id of saved
			// event
		} else
			// updating existing event
			getContentResolver().update(CalendarContract.Events.CONTENT_URI, values, CalendarContract.Events._ID + " = ?",
					new String[] { "" + eventId });
		// Every old reminder is removed before at most one is inserted, so saving replaces the
		// event's reminders with the single chosen one.
		deleteReminders(eventId);
		// A reminderMinutes value of 0 means no reminder, so no row is inserted.
		if (reminderMinutes > 0) {
			values.clear();
			values.put(CalendarContract.Reminders.EVENT_ID, eventId);
			values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
			values.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
			getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
		}
		CalendarActivity.postEventNotifications(); // update calendar
		// notifications
		setResultHost(Activity.RESULT_OK, new Intent());
		finishActivity();
	}

	public void loadEvent() { // load existing event
		String[] projection = { CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND,
				CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION, CalendarContract.Events.RRULE,
				CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.ALL_DAY, CalendarContract.Events.DURATION };
		Cursor cursor = getContentResolver().query(CalendarContract.Events.CONTENT_URI, projection,
				CalendarContract.Events._ID + " = ?", new String[] { "" + eventId }, null);
		// An event id that matches no row closes the editor instead of editing empty fields.
		if (cursor == null || cursor.getCount() == 0) { // error
			if (cursor != null)
				cursor.close();
			finishActivity();
			return;
		}
		cursor.moveToFirst();

		title = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
		description = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
		if (title == null)
			title = "";
		if (description == null)
			description = "";
		startTime = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));
		endTime = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTEND));
		rrule = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.RRULE));
		String eventDuration = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DURATION));
		selectedCalendar = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.CALENDAR_ID));
		allDay = (cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.ALL_DAY)) == 1);

		cursor.close();

		projection = new String[] { CalendarContract.Reminders.MINUTES };
		cursor = getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, projection,
				CalendarContract.Reminders.EVENT_ID + " = ?", new String[] { "" + eventId }, null);
		// Only the first reminder row is read; any others are dropped when the event is saved.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			reminderMinutes = cursor.getInt(cursor.getColumnIndex(CalendarContract.Reminders.MINUTES));
		}
		if (cursor != null)
			cursor.close();
		// Only these three exact rule strings map back to list positions; any other rule is shown
		// as unknown.
		if (rrule == null)
			repeatIndex = 0;
		else if ("FREQ=YEARLY".equals(rrule))
			repeatIndex = 1;
		else if ("FREQ=MONTHLY".equals(rrule))
			repeatIndex = 2;
		else if ("FREQ=WEEKLY".equals(rrule))
			repeatIndex = 3;
		else
			repeatIndex = -1;

		if (eventDuration != null) {
			// only durations in whole days or seconds are supported
			if (!eventDuration.matches("P[0-9][0-9]*[D,S]")) {
				finishActivity();
				return;
			}
			long durationVal = -1;
			try {
				// The digits between "P" and the suffix are parsed; a parse failure or overflow
				// leaves -1, and the check below then closes the editor.
				durationVal = Integer.parseInt(eventDuration.substring(1, eventDuration.length() - 1));
			} catch (Exception e) {
			}
			if (durationVal < 1) {
				finishActivity();
				return;
			}
			// For example, "P2D" gives 2 × 3,600,000 × 24 = 172,800,000 ms after the start, and
			// "P3600S" gives 3600 × 1000 × 1 ms, which is one hour.
			endTime = startTime
					+ durationVal * (eventDuration.charAt(eventDuration.length() - 1) == 'S' ? 1000 : 60 * 60 * 1000)
					* (eventDuration.charAt(eventDuration.length() - 1) == 'S' ? 1 : 24);
		}
		// This reverses the conversion in saveEvent: the stored UTC midnight becomes local
		// midnight of the same calendar date.
		if (allDay) {
			Calendar calendar = Calendar.getInstance();
			Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			utcCalendar.setTimeInMillis(startTime);
			calendar.set(utcCalendar.get(Calendar.YEAR), utcCalendar.get(Calendar.MONTH), utcCalendar.get(Calendar.DATE), 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			startTime = calendar.getTimeInMillis();
			// With no stored end and no duration, endTime stays 0 and is shown as described in
			// updateItem.
			if (endTime == 0)
				return;
			utcCalendar.setTimeInMillis(endTime);
			calendar.set(utcCalendar.get(Calendar.YEAR), utcCalendar.get(Calendar.MONTH), utcCalendar.get(Calendar.DATE), 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			// Subtracting one millisecond turns the exclusive end midnight into the last covered
			// day for display; saveEvent's round-up brings it back to midnight.
			endTime = calendar.getTimeInMillis() - 1;
		}
	}

	/**
	 * Removes every reminder row whose EVENT_ID matches, whatever its method or minutes.
	 */
	public void deleteReminders(long pEventId) { // delete the reminders
		// for the event
		getContentResolver().delete(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID + " = ?",
				new String[] { "" + pEventId });
	}

}
