/*
 * Lists calendar event instances from the Android calendar provider one at a time, showing and
 * speaking each one, and lets the user view, add, edit or delete them; it also serves as an alarm
 * screen. loadArguments copies the intent extras into fields, then reloadEvents runs one Instances
 * query over a time window and keeps the cursor. updateItem, showEventDetails, deleteEvent and the
 * menu handlers all read that cursor's current row. Child screens report back through
 * onActivityResultHost by request code: 107 reloads after the editor, 44 carries the delete
 * confirmation and 108 carries the alarm-screen choice. In alarm mode a looping sound grows louder
 * through alarmTimer, and finishing stores each event not marked with choice 500 as a notification
 * message.
 */
package app.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.CalendarContract;
import android.text.Html;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;

import app.core.CursorListScreen;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.notifications.MessageInfo;
import app.notifications.MessageStore;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class CalendarEventsActivity extends CursorListScreen {

    /**
     * Start of the query window, taken from the "date" extra; values below 1 mean "now" both in
     * reloadEvents and when creating a new event.
     */
    public long dateMillis = 0L;
    /**
     * Search pattern already wrapped in % by loadArguments; when non-null, reloadEvents filters by
     * title and description over a long window instead of one day.
     */
    public String searchText3 = null;
    /**
     * Instance ids from the "eventids" extra, never null after loadArguments; a non-empty array
     * restricts the query to these instances and widens the window to 3650 days.
     */
    public String[] eventIds = null;
    /**
     * Message to remove from MessageStore after a successful delete; only values above 0 are used.
     */
    public long notificationId = -1;
    /**
     * Calendar to show; -1 means every calendar returned by CalendarActivity.getCalendarIds, and
     * any other value is also passed to the editor as its default calendar.
     */
    public int defaultCalendarId = -1;
    /**
     * Set from the "alarmmode" extra and cleared by createNotifications, so notifications are
     * stored at most once per screen.
     */
    public boolean alarmMode = false;
    /**
     * Null whenever no sound is loaded; stopAlarm releases the player and resets the field.
     */
    public MediaPlayer alarmPlayer = null;
    /**
     * Events._ID values the user acknowledged with choice 500 on the alarm dialog; these are
     * skipped by createNotifications and shown preselected when the dialog reopens.
     */
    public HashSet<Integer> selectedEventIds = new HashSet<>();


    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHost(requestCode, resultCode, data);
        // Cancelled child screens are ignored, so only confirmed choices reach the handlers below.
        if(resultCode != Activity.RESULT_OK) return;
        if(requestCode==107)
        {
            reloadEvents();
        }
        else if(requestCode==44)
        {
            // The fallback 501 makes deleteEvent return at once, so a result without a position
            // deletes nothing.
            deleteEvent(data.getIntExtra("position", 501));
        }
        else if(requestCode==108)
        {
            // The same 501 fallback matches no case in selectEvent and is ignored there.
            selectEvent(data.getIntExtra("position", 501));
        }
    }

    @Override
    public boolean canHandleIntent(Intent intent) {
        // Both calendar permissions are listed before the base class handles the intent, because
        // the screen reads and writes the provider.
        pendingPermissions = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        // The sound starts only when the alarm extra is true and setting S_10127 is off; with that
        // setting on, loadArguments finishes the screen instead. ready is false while the alarm is
        // set up and true in every other case.
        if (intent.hasExtra("alarmmode") && intent.getBooleanExtra("alarmmode", false) && !AppContext.instance.settings.getBoolean("S_10127", false)) {
            startAlarm("android.resource://sk.rentario.corvus/2131755013");
            ready = false;
        }
        else ready = true;

        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int pos, boolean fromOnResume)
    {
        // Stops when moveAndShow reports that there is nothing to show; the reads below use the
        // cursor row it moved to.
        if(!moveAndShow(pos, fromOnResume)) return;

        String title = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
        long datetimeMillis = Long.parseLong(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.BEGIN)));
        Calendar datetime;
        // All-day instances are stored at UTC midnight, so they are formatted in UTC to keep the
        // shown date from moving by a day in other time zones.
        if (cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY)) != 0) {
            //Nastaví časovú zónu kalendára
            datetime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        } else {
            //Nastaví defaultnú časovú zónu
            datetime = Calendar.getInstance();
        }
        datetime.setTimeInMillis(datetimeMillis);
        String datetimeString;
        if (cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY)) != 0) {
            datetimeString = String.format("%1$tA %1$td. %1$tm. %1$tY ", datetime);
            try {
                // An all-day span longer than one day shows a range. END is exclusive midnight, so
                // END - 1 lands on the last day: a two-day event starting at midnight on the 1st
                // shows "to" the 2nd, not the 3rd. A span of exactly one day, or an unparsable
                // value, shows the all-day text.
                if (Long.parseLong(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.END))) - Long.parseLong(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.BEGIN))) > 24 * 3600 * 1000) {
                    datetime.setTimeInMillis(Long.parseLong(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.END))) - 1);
                    datetimeString += translate("msg_todatetime") + String.format(" %1$tA %1$td. %1$tm. %1$tY ", datetime);
                } else
                    datetimeString += translate("msg_allday");
            } catch (Exception e) {
                datetimeString += translate("msg_allday");
            }
        } else {
            datetimeString = String.format("%1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM ", datetime);
            // Builds a key from year, month and day without separators to test whether the end
            // falls on the same local day as the start.
            String endDate = "" + datetime.get(Calendar.YEAR) + datetime.get(Calendar.MONTH) + datetime.get(Calendar.DAY_OF_MONTH);
            datetime.setTimeInMillis(Long.parseLong(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.END))));
            if (!endDate.equals("" + datetime.get(Calendar.YEAR) + datetime.get(Calendar.MONTH) + datetime.get(Calendar.DAY_OF_MONTH)))
                endDate = null;

            // When the days match, only the end time is added (for example "10:00 to 11:00"); when
            // they differ, the end date is added too.
            datetimeString += translate("msg_todatetime") + String.format(endDate == null ? " %1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM " : " %1$tH:%1$tM ", datetime);
        }

        // An empty title keeps the text "null" out of the HTML.
        if (title == null) title = "";
        bodyView.setText(Html.fromHtml(title + "<br/><font color='" + KioskActivity.colors.valueColor + "'>" + datetimeString + "</font>"));
        // Speech runs only on navigation, so coming back to the screen does not repeat the event.
        // The spoken text adds the calendar name and the count text.
        if (!fromOnResume)
            AppContext.instance.speech.speak(bodyView.getText().toString() + " " + cursor.getString(cursor.getColumnIndex(CalendarContract.CalendarEntity.CALENDAR_DISPLAY_NAME)) + " " + buildCountText());
    }

    @Override
    public void selectItem(int position) {
        // Nothing happens when there is no current row.
        if (cursor == null || cursor.isAfterLast()) return;
        if (alarmMode) {
            if (alarmPlayer != null) stopAlarm();
            // In alarm mode the sound is stopped first, then a choice dialog opens with 500
            // preselected if this event was already acknowledged; the answer comes back under 108
            // to selectEvent.
            startIntList(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE)) + ":", R.array.calendareventsalarmstr, selectedEventIds.contains(cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID))) ? new int[]{500} : new int[0], 0, 108);
        } else
            handleMenuAction(516);
    }

    @Override
    public boolean handleMenuAction(int action) {
        Intent intent;
        // 516 shows details and 513 asks before deleting. 4 (new event, prefilled with the window
        // start) and 521 (edit the current event) both break out to launch EventEditor under
        // request 107, so the list reloads when it returns OK.
        switch (action) {
            case 516:
                showEventDetails();
                return true;
            case 513:
                deleteEvent(-1);
                return true;
            case 4:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("datetime", dateMillis < 1 ? Calendar.getInstance().getTimeInMillis() : dateMillis);
                if(defaultCalendarId != -1) intent.putExtra("defaultcalendar", defaultCalendarId);
                break;
            case 521:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("eventid", cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID)));
                break;
            default:
                return super.handleMenuAction(action);
        }
        intent.putExtra("uiclassname", EventEditor.class.getCanonicalName());
        startActivityForResultHost(intent, 107);
        return true;
    }

    @Override
    public boolean loadArguments(Intent intent) {
        // When AppUtils.isUserLocked reports true, the screen closes and no arguments are loaded.
        if(AppUtils.isUserLocked()) {
            finishActivity();
            return false;
        }

        //Title of the activity
        Bundle args = intent.getExtras();
        // Without extras the method returns false and loads nothing.
        if(args == null) return false;

        titleView.setText(args.getString("title", translate("title_activity_calendar_event_list")));

        dateMillis = args.getLong("date", -1L);

        eventIds = args.getStringArray("eventids");
        // An empty array lets later code use eventIds.length without null checks.
        if (eventIds == null)
            eventIds = new String[]{};

        AppUtils.logDebug("calendarMainActivity", "created" + eventIds.length);
        notificationId = args.getLong("notificationtodelete", -1L);
        defaultCalendarId = args.getInt("calendartoview", -1);

        searchText3 = args.getString("texttofind", null);
        alarmMode = args.getBoolean("alarmmode", false);
        // Turns "dentist" into "%dentist%", so LIKE matches it anywhere in the title or
        // description.
        if (searchText3 != null) searchText3 = "%" + searchText3 + "%";
        // Lets the alarm screen appear over the lock screen, wake the display and keep it on, but
        // only when the sound is enabled.
        if (alarmMode && !AppContext.instance.settings.getBoolean("S_10127", false))
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        reloadEvents();
        // With S_10127 on, alarm mode loads the events and closes at once; finishActivity then
        // stores them as notifications without any sound.
        if (alarmMode && AppContext.instance.settings.getBoolean("S_10127", false))
            finishActivity();

        return true;
    }

    @Override
    public void onKeyActionS1() {
        // The context menu is not offered on the alarm screen.
        if (alarmMode) return;
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("title", translate("title_event_context"));
        intent.putExtra("position", 0);
        intent.putExtra("strings", new int[]{R.array.calendareventcontextstr});
        // With no rows, details, delete and edit are disabled. On a read-only calendar, delete and
        // edit are disabled. A complex recurrence disables only edit.
        if (cursor == null || cursor.getCount() == 0) {
            intent.putExtra("disableditems", new int[]{513, 516, 521});
        } else if(!CalendarActivity.isCalendarWritable(cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.CALENDAR_ID))))
            intent.putExtra("disableditems", new int[]{513, 521});
        else if (hasComplexRecurrence())
            intent.putExtra("disableditems", new int[]{521});

        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        startActivityForResultHost(intent, 103);
    }

    @Override
    public void onKeyActionU1() {
        if (cursor == null || cursor.isAfterLast()) return;
        deleteEvent(-1);
    }

    /**
     * Returns false when there is no RRULE or when the rule is exactly a bare yearly, monthly or
     * weekly frequency with a simple duration. Example: "FREQ=WEEKLY" with timed duration "P3600S"
     * gives false, while "FREQ=WEEKLY;BYDAY=MO" or "FREQ=DAILY" give true.
     */
    public boolean hasComplexRecurrence()
    {
        String rr = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.RRULE));
        if (rr == null) return false;
        if (!rr.equals("FREQ=YEARLY") && !rr.equals("FREQ=MONTHLY") && !rr.equals("FREQ=WEEKLY"))
            return true;
        else {
            boolean isAllDay = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.ALL_DAY)) == 1;
            String duration = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DURATION));
            // Accepted durations are whole days ("P2D") for all-day events and whole seconds
            // ("P3600S") for timed ones; any other pairing counts as complex.
            if (!isAllDay || !duration.matches("P[0-9]*D")) {
                if (isAllDay || !duration.matches("P[0-9]*S"))
                    return true;
            }
        }
        return false;
    }

    /**
     * askUser below 0 asks first, 501 does nothing, 500 deletes the whole event, and any other
     * non-negative choice cancels only the current instance.
     */
    public void deleteEvent(int askUser) {
        if(askUser==501) return;

        // Events in calendars that are not writable are left alone without a message.
        if(!CalendarActivity.isCalendarWritable(cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.CALENDAR_ID))))
            return;

        if (askUser < 0) {
            int msg;
            if (cursor.getString(cursor.getColumnIndex(CalendarContract.Events.RRULE)) == null) msg = R.array.okcancelstr;
            else msg = R.array.deleterecurringeventstr;
            // Recurring events get a dialog that offers a choice between the series and one
            // instance; the choice returns under request 44 and comes back here with a
            // non-negative value.
            showIntList(translate("title_deleteitem"), msg, 44);
            return;
        }

        long eventid = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID));
        if (askUser == 500) {
            // Deleting by event id removes every instance of the series.
            getContentResolver().delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events._ID + " = ?", new String[]{"" + eventid});
        } else {
            // A single occurrence is removed by inserting a cancelled exception event that points
            // to the parent through ORIGINAL_SYNC_ID and the instance begin time; the parent's
            // sync id needs its own query because the instance cursor does not project _SYNC_ID.
            Cursor eventSyncIdCursor = getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._SYNC_ID}, CalendarContract.Events._ID + " = ?", new String[]{"" + eventid}, null);
            eventSyncIdCursor.moveToFirst();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.ORIGINAL_INSTANCE_TIME, cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.BEGIN)));
            values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CANCELED);
            values.put(CalendarContract.Events.ORIGINAL_SYNC_ID, eventSyncIdCursor.getString(eventSyncIdCursor.getColumnIndex(CalendarContract.Events._SYNC_ID)));
            values.put(CalendarContract.Events.CALENDAR_ID, cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.CALENDAR_ID)));
            // The helper cursor is closed before the insert, so it does not stay open.
            eventSyncIdCursor.close();
            getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        }
        // Runs after either kind of delete, before the screen closes or reloads.
        CalendarActivity.postEventNotifications();
        // When the screen was opened from a notification, that message is removed and the screen
        // closes; if removal throws, it falls through to a reload.
        if (notificationId > 0) {
            try {
                MessageStore.getInstance(AppContext.instance.context).deleteMessage(notificationId);
                finishActivity();
                return;
            } catch (Exception e) {
            }
        }
        reloadEvents();
    }


    public void stopAlarm() {
        // Cancelling first stops onTick from raising the volume and keeps onFinish from closing
        // the screen later; this runs even when no alarm was started.
        alarmTimer.cancel();
        try {
            // stop is guarded because the player can throw when it is in a state that does not
            // allow stopping.
            if (alarmPlayer != null && alarmPlayer.isPlaying()) alarmPlayer.stop();
        } catch (Exception e) {
        }
        if (alarmPlayer != null) alarmPlayer.release();
        alarmPlayer = null;

    }

    public synchronized void createNotifications(boolean isDelete) {
        if (!alarmMode) return;
        alarmMode = false;

        if (cursor == null || cursor.getCount() == 0)
            return;

        AppUtils.logDebug("calendarMainActivity", "notifications");

        cursor.moveToFirst();
        MessageStore store = MessageStore.getInstance(AppContext.instance.context);
        while (!cursor.isAfterLast()) {
            if (!selectedEventIds.contains(cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID)))) {
                MessageInfo msgInfo = new MessageInfo(
                        AppUtils.getLocalizedString("title_activity_real_calendar").replaceAll(":", ""),
                        "", "events.example",
                        cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE)),
                        cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.DESCRIPTION)),
                        "calendarevent://" + cursor.getString(cursor.getColumnIndex(CalendarContract.Instances._ID)),
                        0,
                        Calendar.getInstance().getTimeInMillis() / 1000,
                        0);
                // A null raw JSON is replaced with an empty string before storing.
                if (msgInfo.getRawJson() == null) msgInfo.setRawJson("");
                AppUtils.logDebug("calendarMainActivity", "adding notification" + cursor.getCount());
                // isDelete is passed through unchanged; finishActivity always passes true.
                store.insertMessage(msgInfo, isDelete);
            }
            cursor.moveToNext();
        }
        cursor.close();
        cursor = null;
    }


    /**
     * Function receives user selection from the alarm screen dialog.
     *
     * @param askUser user selection.
     */
    public void selectEvent(int askUser) {
        // 513 (delete with confirmation) and 516 (details) go through the normal menu path, 500
        // marks the current event as acknowledged, and any other value is ignored.
        switch (askUser) {
            case 513:
            case 516:
                handleMenuAction(askUser);
                break;
            case 500:
                if (!selectedEventIds.contains(cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID))))
                    selectedEventIds.add(cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID)));
                break;
        }
    }

    /**
     * Method does one big query, which asks for all entries for particular calendar or day.
     */
    public void reloadEvents() {
        // The previous cursor is closed before a new one replaces it.
        if (cursor != null) cursor.close();
        int[] calendarIds;
        if (defaultCalendarId == -1)
            calendarIds = CalendarActivity.getCalendarIds();
        else calendarIds = new int[]{defaultCalendarId};

        // Builds one placeholder per calendar, for example "(?,?,?)" for three ids. Arguments are
        // bound in the same order as the placeholders: calendar ids, then event ids, then the two
        // search patterns.
        String calendarIdString = "(";
        for (int i = 0; i < calendarIds.length; i++) {
            calendarIdString += (i > 0 ? "," : "") + "?";
        }
        calendarIdString += ")";

        String eventIdsString = "";

        long endMillis;
        // Without a date extra the window starts at the current time.
        long dateMillis = this.dateMillis < 1 ? Calendar.getInstance().getTimeInMillis() : this.dateMillis;

        if (eventIds != null)
            for (int i = 0; i < eventIds.length; i++) {
                eventIdsString += (i > 0 ? "," : "") + "?";
            }
        else eventIdsString = "";

        eventIdsString = "(" + eventIdsString + ")";

        // DELETED = 0 drops events marked deleted that still remain in the provider.
        String selection = CalendarContract.Instances.CALENDAR_ID + " in " + calendarIdString + " AND " + CalendarContract.Events.DELETED + " = 0";
        if (eventIds.length > 0) {
            // The id is qualified with the instances table so it matches instance ids from the
            // "eventids" extra rather than another _ID in the query.
            selection += " AND instances." + CalendarContract.Instances._ID + " in " + eventIdsString;
        }
        String[] selectionArgs;
        String[] projection = new String[]{
                CalendarContract.Instances._ID,
                CalendarContract.Instances.EVENT_ID,
                CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END,
                CalendarContract.Instances.TITLE,
                CalendarContract.Instances.DESCRIPTION,
                CalendarContract.Instances.RRULE,
                CalendarContract.Instances.CALENDAR_ID,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND,
                CalendarContract.Instances.CALENDAR_DISPLAY_NAME,
                CalendarContract.Instances.ALL_DAY,
                CalendarContract.Events.DURATION,
        };
        if (searchText3 == null) {
            // Without search the window is one day minus 1 ms (start T gives T + 86399999), or
            // 3650 days when specific instances are requested.
            endMillis = (eventIds.length > 0 ? 3650L : 1L) * 86400000L - 1 + dateMillis;
            selectionArgs = new String[calendarIds.length + eventIds.length];
            // Timed instances are kept as the window returns them, while all-day instances are
            // kept only if the Julian day of the window start or end lies between their START_DAY
            // and END_DAY.
            selection += " AND (" + CalendarContract.Instances.ALL_DAY + " = 0 OR (" + CalendarActivity.toJulianDay(dateMillis) + " BETWEEN " + CalendarContract.Instances.START_DAY + " AND " + CalendarContract.Instances.END_DAY
                    + " OR " + CalendarActivity.toJulianDay(endMillis) + " BETWEEN " + CalendarContract.Instances.START_DAY + " AND " + CalendarContract.Instances.END_DAY + "))";
        } else {
            selection += " AND (" + CalendarContract.Instances.TITLE + " like ? OR " + CalendarContract.Instances.DESCRIPTION + " like ? ) ";
            // The search pattern is bound twice, once for the title and once for the description,
            // after all calendar and event ids.
            selectionArgs = new String[calendarIds.length + eventIds.length + 2];
            selectionArgs[calendarIds.length + eventIds.length] = searchText3;
            selectionArgs[calendarIds.length + eventIds.length + 1] = searchText3;
            // A text search looks 8000 days ahead from the window start.
            endMillis = dateMillis + 8000 * 86400000L - 1;
        }

        for (int i = 0; i < calendarIds.length; i++) {
            selectionArgs[i] = "" + calendarIds[i];
        }
        for (int i = 0; i < eventIds.length; i++) {
            selectionArgs[calendarIds.length + i] = "" + eventIds[i];
        }

        ContentResolver cr = getContentResolver();
        //Gets all event instances between dateMillis and endMillis.
        cursor = cr.query(Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, String.valueOf(dateMillis) + "/" + endMillis + "/"), projection, selection, selectionArgs, CalendarContract.Instances.BEGIN);
        // An alarm with nothing left to show closes the screen.
        if(alarmMode && cursor.getCount() == 0)
            finishActivity();
        cursor.moveToFirst();
        // Shows and speaks the first instance.
        updateItem(0, false);
    }

    /**
     * Loads the alarm sound, sets the alarm volume low, plays it in normal ringer mode and starts the timer that raises the volume for 2 minutes.
     *
     * @param path uri of the alarm sound.
     * @return true if the alarm started successfully.
     */
    public boolean startAlarm(String path) {
        // The volume starts at step 1 and alarmTimer raises it every two seconds. The sound plays
        // only in normal ringer mode, but the timer always starts, so the screen still closes
        // after two minutes. On any failure the player is released, a notice shows the exception
        // and false is returned.
        alarmPlayer = new MediaPlayer();
        alarmPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

        try {
            alarmPlayer.setDataSource(getContextHost(), Uri.parse(path));
            alarmPlayer.prepare();
            alarmPlayer.setLooping(true);
            AudioManager manager = AppContext.instance.audioManager;
            manager.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
            if (manager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                alarmPlayer.start();
            }
            alarmTimer.start();
        } catch (Exception e) {
            alarmPlayer.release();
            alarmPlayer = null;
            showNotice(4, "", e.toString());
            return false;
        }

        return true;
    }

    /**
     * Displays dialog with details about this event.
     */
    public void showEventDetails() {
        // The start and end are formatted as in updateItem, except that a timed end gets its own
        // labelled line with a full date. An empty description shows a placeholder text.
        if (cursor == null || cursor.getCount() == 0)
            return;

        String title = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
        String description = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
        String calendarName = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.CALENDAR_DISPLAY_NAME));

        long datetimeMillis = Long.parseLong(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.BEGIN)));
        Calendar endDateTime = null;
        Calendar startDateTime;
        if (cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY)) != 0) {
            //Nastaví časovú zónu kalendára
            startDateTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        } else {
            //Nastaví defaultnú časovú zónu
            startDateTime = Calendar.getInstance();
        }

        startDateTime.setTimeInMillis(datetimeMillis);

        String dateTimeEnd = null;
        String dateTimeStart;
        if (cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY)) != 0) {
            dateTimeStart = String.format("%1$tA %1$td. %1$tm. %1$tY ", startDateTime);
            try {
                if (Long.parseLong(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.END))) - Long.parseLong(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.BEGIN))) > 24 * 3600 * 1000) {
                    endDateTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    // END - 1 moves the exclusive end midnight back onto the last day of the
                    // event.
                    endDateTime.setTimeInMillis(Long.parseLong(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.END))) - 1);
                    dateTimeStart += translate("msg_todatetime") + String.format(" %1$tA %1$td. %1$tm. %1$tY ", endDateTime);
                } else
                    dateTimeStart += translate("msg_allday");
            } catch (Exception e) {
                dateTimeStart += translate("msg_allday");
            }

        } else {
            dateTimeStart = String.format("%1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM", startDateTime);
            endDateTime = Calendar.getInstance();
            endDateTime.setTimeInMillis(Long.parseLong(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.END))));
            dateTimeEnd = String.format("%1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM ", endDateTime);
        }


        if (description == null) description = "";
        String message = ""
                + AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_date_and_time")) + " " + AppUtils.formatColoredText(KioskActivity.colors.valueColor, dateTimeStart) + "<br/>";
        if (dateTimeEnd != null)
            message += AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_todatetime")) + " " + AppUtils.formatColoredText(KioskActivity.colors.valueColor, dateTimeEnd) + "<br/>";
        message += AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_title")) + " " + AppUtils.formatColoredText(KioskActivity.colors.valueColor, title) + "<br/>"
                + AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_description")) + " " + AppUtils.formatColoredText(KioskActivity.colors.valueColor, description.equals("") ? translate("msg_empty_description") : description) + "<br/>"
                + AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("title_activity_real_calendar")) + " " + AppUtils.formatColoredText(KioskActivity.colors.valueColor, calendarName) + "<br/>";

        showNoticeCode(12, translate("title_event_details"), message, -1);
    }

    @Override
    public void handleVolumeDownHold(boolean checkRepeat) {
        // A single volume-down hold silences a running alarm; repeats, or holds with no alarm, go
        // to the base class handler.
        if (!checkRepeat && alarmPlayer != null)
            stopAlarm();
        else super.onPowerHoldEnd(checkRepeat);
    }

    /**
     * Runs 120000 ms with a tick every 2000 ms, so the volume can rise by about 60 steps in normal
     * ringer mode. When it finishes it closes the screen, which stores notifications in alarm
     * mode.
     */
    public CountDownTimer alarmTimer = new CountDownTimer(120000, 2000) {
        @Override
        public void onFinish() {
            finishActivity();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            AudioManager manager = AppContext.instance.audioManager;
            if (manager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
                manager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_RAISE, 0);
        }
    };

    @Override
    public synchronized void finishActivity() {
        // The sound and timer are always stopped first, and notifications are created before the
        // base class finishes because they read the cursor that is still open.
        stopAlarm();
        if (alarmMode)
            createNotifications(true);

        super.finishActivity();
    }


    @Override
    public void onKeyActionQ2() {
        // Quick delete asks for confirmation and works only in state 1 with a current row.
        if(state == 1 && cursor != null && !cursor.isAfterLast())
            deleteEvent(-1);
    }
}
