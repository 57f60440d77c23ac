/*
 * Shows a spoken, gesture-driven day-by-day calendar over the device calendar provider, and also
 * works as a date chooser that returns the picked day to its caller. Static helpers keep a cached
 * list of active calendar ids built from settings, create or reuse a local calendar as the
 * default, check that stored selections still match existing calendars, and count a day's event
 * instances. Gestures and buttons call updateItem, which moves the shared calendar field, redraws
 * the body and speaks the result; menu codes and activity results launch list, editor, search and
 * date-input screens. postEventNotifications and EventAlarmReceiver form a loop in which each
 * alarm shows due events and schedules the next earliest reminder.
 */
package app.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.Html;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

import app.core.DateTimeInputActivity;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.cron.CronManager;
import app.editor.EditorActivity;
import app.settings.SettingsStore;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class CalendarActivity extends ListDialogActivity {
    /**
     * Process-wide cache of active calendar ids parsed from setting S_10123, filled lazily by
     * getCalendarIds; every writer of that setting here sets this to null and calls getCalendarIds
     * again so the cache is rebuilt.
     */
    public static int[] calendarIds = null;
    public static EventAlarmReceiver eventAlarmReceiver = null;
    /**
     * Last text searched for; it prefills the search editor and is passed on to the event list.
     */
    public String searchText4 = "";
    /**
     * The day currently shown; navigation mutates it in place, and outside chooser mode it
     * normally holds midnight of that day.
     */
    public Calendar calendar;
    public boolean chooserMode;
    /**
     * With 2 the third and fourth buttons step by one day, with 1 they step by one week;
     * onSecondButton toggles between the two.
     */
    public int viewMode = 2;
    /**
     * -1 means all active calendars; otherwise an index used into both calendarIds and
     * calendarNames to limit counts, titles and launched lists to one calendar.
     */
    public int selectedCalendarIndex = -1; //none
    /**
     * Entries have the form "id`display name", as built by getCalendarNames without serialization.
     */
    public String[]calendarNames=null;

    /**
     * Finds the earliest reminder time still ahead among alarmed event instances of the active
     * calendars and schedules a single one-time job for it. The previous job is removed first, so
     * if nothing qualifies no job is left pending. Synchronized so overlapping runs cannot
     * interleave the remove-and-add of the job.
     */
    public static synchronized void postEventNotifications() {
        if(!KioskActivity.checkPermissions(new String[] {Manifest.permission.READ_CALENDAR})) return;
        CronManager cronHandler = CronManager.getInstance();
        cronHandler.removeJob("sk.rentario.corvus.calendar.action_SHOW_EVENTS_NOTIFICATIONS");

        int []calendarIdsInternal = getCalendarIds();
        String where = "";
        String calendarQueryClause="(";
        long now = Calendar.getInstance().getTimeInMillis();
        // Builds one "?" placeholder per calendar, e.g. three ids give "(?,?,?)", bound below
        // through instanceQueyParams.
        for (int i = 0; i < calendarIdsInternal.length; i++) {
            calendarQueryClause+=(i>0?",":"")+"?";
        }
        calendarQueryClause+=")";
        where = CalendarContract.Events.CALENDAR_ID + " in " + calendarQueryClause+" AND " + CalendarContract.Events.HAS_ALARM + " =1";
        String[] instanceQueyParams = new String[calendarIdsInternal.length];
        for (int i = 0; i < calendarIdsInternal.length; i++) {
            instanceQueyParams[i] = ""+calendarIdsInternal[i];
        }
        // The provider expands instances over the window from now to now plus 730 days of
        // 86,400,000 ms each, so a recurring event yields one row per occurrence.
        String[] projection = new String[]{CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.BEGIN, CalendarContract.Instances._ID};
        //search for events from now within next 2 years
        Uri instanceUri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI,
                String.valueOf(now) + "/" + String.valueOf(now + 1000L * 60L * 60L * 24L * 365L * 2L) + "/");
        ContentResolver contentResolver = AppContext.instance.context.getContentResolver();
        Cursor cursorInstances = contentResolver.query(instanceUri, projection, where, instanceQueyParams, CalendarContract.Instances.BEGIN);
        // A null cursor or no rows means nothing to schedule, and the old job has already been
        // removed above.
        if (cursorInstances == null || cursorInstances.getCount() == 0) {
            //no notifications to show
            if (cursorInstances != null) cursorInstances.close();
            return;
        }
        cursorInstances.moveToFirst();
        ArrayList<Integer> eventInstanceIds = new ArrayList<Integer>();
        long eventTobeShownTimestamp = 0;
        // For each instance, every reminder of its event becomes an absolute time; the smallest
        // time wins and all instance ids sharing that exact time are collected so one alarm can
        // show them together.
        while (cursorInstances.isAfterLast() == false) {
            int eventId = cursorInstances.getInt(cursorInstances.getColumnIndex(CalendarContract.Instances.EVENT_ID));
            //check if it has reminder
            String[] projectionReminders = new String[]{CalendarContract.Reminders.MINUTES};
            String queryReminders = CalendarContract.Reminders.EVENT_ID + " = ?";
            String[] queryRemindersParams = new String[]{eventId + ""};
            // One reminder query per instance row, so a recurring event's reminders are read once
            // per occurrence.
            Cursor cursorReminders = contentResolver.query(CalendarContract.Reminders.CONTENT_URI, projectionReminders, queryReminders, queryRemindersParams, null);
            if (cursorReminders == null || cursorReminders.getCount() == 0) {
                //no reminder in event
                if (cursorReminders != null) cursorReminders.close();
                cursorInstances.moveToNext();
                continue;
            }
            //for each reminder, check if it is closest one
            cursorReminders.moveToFirst();
            while (cursorReminders.isAfterLast() == false) {
                long reminderMinutes = cursorReminders.getLong(cursorReminders.getColumnIndex(CalendarContract.Reminders.MINUTES));
                // The cursor is advanced before any continue below, so skipping a reminder cannot
                // stall this loop.
                cursorReminders.moveToNext();
                // Example: an instance beginning at 10:00 with reminders of 15 and 60 minutes
                // gives 09:45 and 09:00; the 09:00 candidate clears any later ids and becomes the
                // new minimum.
                long reminderTime = cursorInstances.getLong(cursorInstances.getColumnIndex(CalendarContract.Instances.BEGIN)) - reminderMinutes * 60000L;
                //reminders due within the next 5 sec are ignored as well
                if (reminderTime < now + 1000L * 5L) continue;
                // A time later than the current minimum is ignored; an equal time falls through
                // and is added alongside the others.
                if (eventTobeShownTimestamp > 0 && reminderTime > eventTobeShownTimestamp) continue;
                // A strictly earlier time invalidates everything collected so far.
                if (eventTobeShownTimestamp > 0 && reminderTime < eventTobeShownTimestamp) {
                    eventInstanceIds.clear();
                }
                // Instances._ID is stored, not the event id, so the receiver gets occurrence row
                // ids under the "eventids" key. An instance with two reminders at the same minute
                // is added twice.
                eventInstanceIds.add(cursorInstances.getInt(cursorInstances.getColumnIndex(CalendarContract.Instances._ID)));
                eventTobeShownTimestamp = reminderTime;
            }
            cursorReminders.close();
            cursorInstances.moveToNext();
        }
        cursorInstances.close();
        // Reached when every reminder was past or within the 5-second margin.
        if (eventInstanceIds.size() == 0) return;//empty, there is nothnig to show
        //schedule the earliest reminder

        String ids = "";
        // Joins ids as e.g. "12,40" for the JSON payload that EventAlarmReceiver splits back on
        // commas.
        for (int i = 0; i < eventInstanceIds.size(); i++) {
            ids += (ids.length() > 0 ? "," : "") + eventInstanceIds.get(i);
        }
        try {
            JSONObject json = new JSONObject();
            json.put("eventids", ids);
            // Job name and action share one string, which is also the key removeJob uses at the
            // top of the next run. Exceptions from JSON or scheduling are swallowed, leaving no
            // job scheduled.
            cronHandler.addOneTime("sk.rentario.corvus.calendar.action_SHOW_EVENTS_NOTIFICATIONS",
                    "sk.rentario.corvus.calendar.action_SHOW_EVENTS_NOTIFICATIONS", json.toString(),
                    eventTobeShownTimestamp, true);
            // EventAlarmReceiver is declared in the manifest; registering it here too made it fire twice.
        } catch (Exception e) {
        }
    }

    /**
     * Returns false when the stored calendar choice no longer matches the calendars on the device,
     * after repairing the settings, so the caller can tell the user. The cache is reset first so
     * S_10123 is read afresh.
     */
    public static boolean checkCalendarSelection() {
        long defaultCalendarId = getSelectedCalendarId();
        calendarIds = null;
        getCalendarIds();
        // A selection holding just the selected calendar needs no further checks.
        if (calendarIds.length == 1 && calendarIds[0] == defaultCalendarId) {
            return true;
        }
        String[] calendarNames = getCalendarNames(calendarIds, true);
        // The provider returns rows only for ids that still exist, so a shorter name list means
        // calendars were removed; the surviving ids are taken from the text before each backtick
        // and written back.
        if (calendarNames != null && calendarNames.length != calendarIds.length) {
            //some calendars have been deleted, fix it
            String newCalendarIds = "";
            for (int i = 0; i < calendarNames.length; i++) {
                newCalendarIds += (newCalendarIds.length() > 0 ? "," : "") + calendarNames[i].split("`")[0];
            }
            SettingsStore settings = AppContext.instance.settings;
            settings.beginEdit();
            settings.setString("S_10123", newCalendarIds);
            settings.commit();
            calendarIds = null;
            getCalendarIds();
        }

        // Builds a signature by concatenating serialized names (id, display name, name and
        // account) in provider order; the first time it is stored, later it is compared, and any
        // rename, removal or account change yields false. The stored signature is not updated
        // here, so false repeats until S_10180 is rewritten, as the calendar-picker result does.
        if (calendarNames != null && calendarNames.length != 0
                && AppUtils.indexOfIdPrefix(calendarNames,
                (int)defaultCalendarId) != -1) {
            String sCalendarNames = "";
            for (String name : calendarNames) {
                sCalendarNames += name;
            }
            if(!AppContext.instance.settings.hasKey("S_10180")){
                SettingsStore settings = AppContext.instance.settings;
                settings.beginEdit();
                settings.setString("S_10180", sCalendarNames);
                settings.commit();
            }
            if (AppContext.instance.settings.getString("S_10180", "").equals(sCalendarNames) == false) {
                return false;
            }
        } else {
            // Falls back to defaults: removing the ids, the selected id and the signature makes
            // getCalendarIds rebuild from the default calendar alone.
            SettingsStore settings = AppContext.instance.settings;
            settings.beginEdit();
            settings.removeKey("S_10123");
            settings.removeKey("S_10125");
            settings.removeKey("S_10180");
            settings.commit();
            calendarIds = null;
            getCalendarIds();
            return false;
        }
        return true;
    }

    /**
     * Returns the id of the app's own local calendar, found by a fixed account name and the local
     * account type, creating it when absent; -1 without read permission.
     */
    public static long getDefaultCalendarId() {
        if(!KioskActivity.checkPermissions(new String[] {Manifest.permission.READ_CALENDAR})) return -1;
        String[] projection = {"_id", CalendarContract.Calendars.VISIBLE};
        String where = CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?";
        String[] attach_whereParams = new String[]{"sk.rentario.corvus", CalendarContract.ACCOUNT_TYPE_LOCAL};
        AppContext app = AppContext.instance;
        Cursor cursor = app.context.getContentResolver()
                .query(CalendarContract.Calendars.CONTENT_URI, projection, where, attach_whereParams, null);
        long calendarId = -1;
        if (cursor != null && cursor.moveToFirst()) {
            calendarId = cursor.getLong(cursor.getColumnIndex("_id"));
            //make sure that calendar is showing!
            int visibleCalendar = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars.VISIBLE));
            // Sets VISIBLE back to 1 when the found calendar is hidden.
            if (visibleCalendar == 0) {
                ContentValues cv = new ContentValues();
                cv.put(CalendarContract.Calendars.VISIBLE, 1);
                app.context.getContentResolver()
                        .update(CalendarContract.Calendars.CONTENT_URI, cv, "_id = ?", new String[]{"" + calendarId});
            }

        } else {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Calendars.ACCOUNT_NAME, "sk.rentario.corvus");
            values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            values.put(CalendarContract.Calendars.NAME, "Corvus Calendar");
            values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Corvus Calendar");
            values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xffff0000);
            values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
            values.put(CalendarContract.Calendars.OWNER_ACCOUNT, "");
            values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
            values.put(CalendarContract.Calendars.VISIBLE, 1);
            // Inserting a calendar needs the sync-adapter flag plus matching account name and type
            // query parameters on the URI.
            Uri.Builder builder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
            builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "sk.rentario.corvus");
            builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,
                    CalendarContract.ACCOUNT_TYPE_LOCAL);
            builder.appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true");
            Uri result = app.context.getContentResolver().insert(builder.build(), values);
            // The new row id is the last path segment of the returned URI.
            calendarId = new Long(result.getLastPathSegment());
        }
        if (cursor != null) cursor.close();
        return calendarId;
    }

    /**
     * Returns the cached ids, parsing them on first use from S_10123, which this class writes as
     * comma-joined ids, or the single default calendar id when the setting is absent. Null without
     * read permission.
     */
    public static int[] getCalendarIds() {
        if(!KioskActivity.checkPermissions(new String[] {Manifest.permission.READ_CALENDAR})) return null;
        if (calendarIds != null) return calendarIds;
        calendarIds = AppUtils.parseIntArray(AppContext.instance.settings.getString("S_10123", null), new int[]{(int)getDefaultCalendarId()});
        return calendarIds;
    }

    /**
     * Reads the chosen calendar from S_10125; when unset, or when its id is not among the active
     * calendars' names, the default calendar id is returned instead.
     */
    public static final long getSelectedCalendarId() {
        int id = AppContext.instance.settings.getInt("S_10125", -1);
        if (id == -1) return getDefaultCalendarId();
        else {
            //make sure that calendar with given Id exists
            String []calendarNames=getCalendarNames(getCalendarIds(),false);
            if(AppUtils.indexOfIdPrefix(calendarNames,id)==-1){
                return getDefaultCalendarId();
            }
        }
        return id;
    }

    /**
     * Converts the local date of timeMs to a Julian Day Number with the integer Gregorian formula,
     * the day numbering of Instances START_DAY and END_DAY. Example: 1 January 2000 gives a=1,
     * y=6799, m=10, then 1+306+2481635+1699-67+16-32045 = 2451545.
     */
    public static int toJulianDay(long timeMs) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMs);
        int year = cal.get(java.util.Calendar.YEAR);
        int month = cal.get(java.util.Calendar.MONTH) + 1;
        int day = cal.get(java.util.Calendar.DAY_OF_MONTH);
        // a is 1 only for January and February, which are counted as months 10 and 11 of the
        // previous year so leap days fall at the end of the counted year.
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        int julianDay = day
                + (153 * m + 2) / 5
                + 365 * y
                + y / 4
                - y / 100
                + y / 400
                - 32045;
        return julianDay;
    }

    /**
     * Returns one string per calendar, "id`display name", with NAME and ACCOUNT_NAME appended
     * directly when serialize is true; null ids means all calendars. Returns null when none match
     * or read permission is missing; order follows the provider, not ids.
     */
    public static String[] getCalendarNames(int[] ids, boolean serialize) {
        if(!KioskActivity.checkPermissions(new String[] {Manifest.permission.READ_CALENDAR})) return null;
        String where = null;
        String[] selectArgs = null;
        if (ids != null) {
            selectArgs = new String[ids.length];
            String selectIds = "";
            for (int i = 0; i < ids.length; i++) {
                selectIds += ((i == 0) ? "" : ",") + "?";
                selectArgs[i] = ids[i] + "";
            }
            where = "_id in (" + selectIds + ")";
        }
        Cursor calendarCursor = AppContext.instance.context.getContentResolver()
                .query(CalendarContract.Calendars.CONTENT_URI,
                        new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                                CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.NAME},
                        where, selectArgs, null);
        // An empty result gives null rather than an empty array, which callers test for.
        if (calendarCursor.getCount() == 0) { calendarCursor.close(); return null; }
        String[] calendarNames = new String[calendarCursor.getCount()];
        for (int i = 0; i < calendarCursor.getCount(); i++) {
            calendarCursor.moveToPosition(i);
            calendarNames[i] = calendarCursor.getString(calendarCursor.getColumnIndex(CalendarContract.Calendars._ID)) + "`"
                    + calendarCursor.getString(calendarCursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME))
                    + (serialize ? calendarCursor.getString(calendarCursor.getColumnIndex(CalendarContract.Calendars.NAME))
                    + calendarCursor.getString(calendarCursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME)) : "");
        }
        calendarCursor.close();
        return calendarNames;
    }

    /**
     * Counts instance rows of the given calendars, or of the active ones when null, that fall in
     * the 24 hours starting at timeMs; callers pass the shown day, normally its midnight.
     */
    public static int countEventsForDay(long timeMs, int[] listOfCalendars) {
        if(!KioskActivity.checkPermissions(new String[] {Manifest.permission.READ_CALENDAR})) return 0;
        if (listOfCalendars == null)
            listOfCalendars = getCalendarIds();
        String[] selectArgs = new String[listOfCalendars.length];
        String calendarsSelectionClause = "(";
        for (int i = 0; i < listOfCalendars.length; i++) {
            calendarsSelectionClause += (i > 0 ? "," : "") + "?";
            selectArgs[i] = listOfCalendars[i] + "";
        }
        calendarsSelectionClause += ")";
        // The end is inclusive: a day starting at 00:00:00.000 ends at 23:59:59.999, 86,399,999 ms
        // later.
        long endInterval = timeMs + 1000L * 60L * 60L * 24L - 1L;
        String selection = CalendarContract.Events.CALENDAR_ID + " in " + calendarsSelectionClause + " AND " +
                CalendarContract.Events.DELETED + " = 0";
        // Timed instances pass on the window alone; all-day instances must also span the Julian
        // day of the window's start or of its end.
        String eventsForDaySelection = selection
                + " AND ("
                + CalendarContract.Events.ALL_DAY + " = 0 OR ("
                + toJulianDay(timeMs) + " BETWEEN " + CalendarContract.Instances.START_DAY
                + " AND " + CalendarContract.Instances.END_DAY + " OR "
                + toJulianDay(endInterval) + " BETWEEN " + CalendarContract.Instances.START_DAY
                + " AND " + CalendarContract.Instances.END_DAY
                + "))";
        String[] projection = new String[]{CalendarContract.Instances.EVENT_ID};
        Uri uri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, String.valueOf(timeMs) + "/" + endInterval + "/");
        Cursor eventCalendarCursor = null;
        eventCalendarCursor = AppContext.instance.context.getContentResolver().query(
                uri,
                projection, eventsForDaySelection, selectArgs, null);
        // Each occurrence counts separately, so a recurring event can add more than one to the
        // total.
        int counter = eventCalendarCursor.getCount();
        eventCalendarCursor.close();
        return counter;
    }

    /**
     * True when the access level on that calendar is contributor or higher; false for a missing
     * calendar or a null cursor.
     */
    public static boolean isCalendarWritable(int id) {
        Cursor cr = AppContext.instance.context.getContentResolver().query(Uri.withAppendedPath(CalendarContract.Calendars.CONTENT_URI, "" + id), null, null, null, null);
        if (cr == null)
            return false;
        boolean access = false;
        if (cr.getCount() > 0) {
            cr.moveToFirst();
            int accesslevel = cr.getInt(cr.getColumnIndex(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL));
            if (accesslevel == CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR
                    || accesslevel == CalendarContract.Calendars.CAL_ACCESS_EDITOR
                    || accesslevel == CalendarContract.Calendars.CAL_ACCESS_OWNER
                    || accesslevel == CalendarContract.Calendars.CAL_ACCESS_ROOT) {
                access = true;
            }
        }
        cr.close();
        return access;
    }


    /**
     * Reads chooser mode and the starting date from the launching intent, then validates the
     * calendar selection; returns false when permissions are missing outside chooser mode.
     */
    @Override
    public boolean loadArguments(Intent arguments) {
        chooserMode = arguments.getExtras().getBoolean("chooser", false);
        // Chooser mode skips the permission request because it counts and shows no events.
        if (!chooserMode&&!ensurePermissions()) return false;
        helpText = translate("msg_help_calendar") + helpText;
        // The calendar must exist before resetToNow, which copies its time of day in chooser mode.
        calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        long selectedDate = arguments.getExtras().getLong("date", -1);
        if (selectedDate > -1) {
            calendar.setTimeInMillis(selectedDate);

        } else {
            //set time to now
            resetToNow();
        }
        borderTopView.setVisibility(View.INVISIBLE);
        borderBottomView.setVisibility(View.INVISIBLE);
        if (!chooserMode) {
            // The check may rewrite settings and reset the cache, so ids and names are loaded
            // after it.
            if (!checkCalendarSelection())
                showNotice(2, "", translate("msg_activecalendarschanged"));
            getCalendarIds();
            calendarNames = getCalendarNames(calendarIds, false);
        }
        updateTitle();
        // Mode 0 moves nothing; it only draws and speaks the starting day.
        updateItem(0, false);
        return true;
    }

    @Override
    public String buildCountText(){
        // Day-of-week label, e.g. " 3 of 7" on Wednesday when labels are enabled.
        return getPeriodLabel(2);
    }

    /**
     * Toggles between day steps and week steps and relabels the gestures to match.
     */
    @Override
    public boolean onSecondButton() {
        if (viewMode == 2) viewMode = 1;
        else if (viewMode == 1) viewMode = 2;
        resetGestures();
        return true;
    }

    /**
     * Forward step: a week in mode 1 (or the search in state 1), a day in mode 2.
     */
    @Override
    public boolean onFourthButton() {
        if (viewMode == 1) onVolumeUpPress();
        else if (viewMode == 2) onSwipeRight();
        return true;
    }

    /**
     * Backward step mirroring onFourthButton: a week in mode 1, a day in mode 2.
     */
    @Override
    public boolean onThirdButton() {
        if (viewMode == 1) onVolumeUpShort();
        else if (viewMode == 2) onSwipeLeft();
        return true;
    }

    /**
     * In chooser mode returns the shown day's timestamp to the caller and closes; otherwise opens
     * the day's event list.
     */
    @Override
    public void selectItem(int selectedItem) {
        if (chooserMode) {
            Intent intentResult = new Intent();
            intentResult.putExtra("date", calendar.getTimeInMillis());
            setResultHost(Activity.RESULT_OK, intentResult);
            finishActivity();
        } else handleMenuAction(0);
    }

    /**
     * Request codes match requests made in this class: 1 is the search text, 17 a typed date, 6
     * the calendar multi-select.
     */
    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHost(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 1: {
                // Opens the event list filtered by the typed text, limited to the selected
                // calendar when one is chosen.
                searchText4 = (String) data.getExtras().getString("text", "");
                Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("date", calendar.getTimeInMillis());
                intent.putExtra("texttofind", searchText4);
                if (selectedCalendarIndex > -1) {
                    intent.putExtra("calendartoview", calendarIds[selectedCalendarIndex]);
                    // The title template's ":" becomes " - display name:", using the part after
                    // the backtick.
                    intent.putExtra("title", (translate("title_activity_calendar_event_list").replace(":", " - " + calendarNames[selectedCalendarIndex].split("`")[1] + ":")));
                }
                intent.putExtra("uiclassname", CalendarEventsActivity.class.getCanonicalName());
                startActivityHost(intent);
                break;
            }
            case 17: {
                // The typed date replaces the shown day as is; updateItem(0) redraws without
                // moving.
                calendar.setTimeInMillis(data.getExtras().getLong("datetime"));
                updateItem(0, false);
                break;
            }
            case 6: {
                // Checked calendar ids from the picker. The currently selected calendar must stay
                // checked, otherwise the choice is rejected with a notice and nothing is saved.
                int[] result = data.getIntArrayExtra("multiselecteditems");
                long selectedCalendarId = getSelectedCalendarId();
                if (result != null && result.length != 0 && selectedCalendarId >= 0) {
                    boolean found = false;
                    for (int i = 0; i < result.length && !found; i++) {
                        found = result[i] == selectedCalendarId;
                    }
                    if (selectedCalendarId >= 0 && !found) {
                        showNotice(1, "", translate("msg_defaultcalendarmustbechecked"));
                        return;
                    }
                    SettingsStore settings = AppContext.instance.settings;
                    settings.beginEdit();
                    // S_10123 and the signature S_10180 are rewritten together so
                    // checkCalendarSelection finds them consistent on the next launch.
                    settings.setString("S_10123", AppUtils.joinIntArray(result, "" + getDefaultCalendarId()));
                    settings.commit();
                    String calendarNames[] = getCalendarNames(result, true);
                    String sCalendarNames = "";
                    for (int i = 0; i < calendarNames.length; i++) {
                        sCalendarNames += calendarNames[i];
                    }
                    settings.beginEdit();
                    settings.setString("S_10180", sCalendarNames);
                    settings.commit();
                    calendarIds = null;
                    getCalendarIds();
                    this.calendarNames = getCalendarNames(calendarIds, false);
                }
                break;
            }
        }
    }

    /**
     * Requests both calendar permissions before handling; false without an attached activity.
     */
    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity == null)
            return false;
        pendingPermissions = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        ready = true;
        return super.canHandleIntent(intent);
    }

    /**
     * After moving, counts the day's events for one calendar or all active ones, renders week
     * number, weekday, date and count as coloured HTML, and unless force is set speaks count, date
     * and the period label for the step size.
     */
    @Override
    public void updateItem(int speechMode, boolean force) {
        // +-64 moves by a week, +-2 by a day, +-1 by a month
        if (speechMode == -64 || speechMode == 64) {
            calendar.add(Calendar.WEEK_OF_YEAR, (speechMode > 0 ? 1 : -1));
        } else if (speechMode == -2 || speechMode == 2) {
            //move 1 day
            calendar.add(Calendar.DAY_OF_MONTH, (speechMode > 0 ? 1 : -1));
        } else if (speechMode == -1 || speechMode == 1) {
            calendar.add(Calendar.MONTH, (speechMode > 0 ? 1 : -1));
        }
        // In chooser mode no count is queried and 0 is used; the window starts at the shown time,
        // normally midnight.
        int eventCount = !chooserMode ? countEventsForDay(calendar.getTimeInMillis(), (selectedCalendarIndex < 0) ? null : new int[]{calendarIds[selectedCalendarIndex]}) : 0;
        String html = "";
        html += AppUtils.formatColoredText(KioskActivity.colors.primaryTextColor, translate("msg_week") + ": ") + AppUtils.formatColoredText(KioskActivity.colors.highlightColor, "" + calendar.get(Calendar.WEEK_OF_YEAR)) + "<br/><br/>";
        html += AppUtils.formatColoredText(KioskActivity.colors.primaryTextColor, "" + String.format("%1$tA\n", calendar));
        html += AppUtils.formatColoredText(KioskActivity.colors.highlightColor, "" + String.format("%1$td.%1$tm.%1$tY", calendar)) + "<br/><br/>";
        if (!chooserMode) {

            html += AppUtils.formatColoredText(KioskActivity.colors.primaryTextColor, translate("msg_events") + ": ");
            html += AppUtils.formatColoredText(KioskActivity.colors.highlightColor, eventCount+"");

        }
        bodyView.setText(Html.fromHtml(html));
        if (!force) {
            // The label uses abs(speechMode): a week step speaks the week of year, a month step
            // the month, and a day step or 0 the weekday. A zero count is left unspoken.
            AppContext.instance.speech.speak(((eventCount > 0) ? translate("msg_events") + ":" + eventCount: "")
                    + String.format(" %1$tA %1$td.%1$tm.%1$tY", calendar)
                    + getPeriodLabel(Math.abs(speechMode)));
        }
    }

    /**
     * Codes: 514 closes, 517 opens the main menu, 2 asks for a date (result 17), 6 opens the
     * calendar picker (result 6), 5 searches (result 1), 0 shows the day's events, 4 starts a new
     * event, 1 returns to today; others go to the superclass.
     */
    @Override
    public boolean handleMenuAction(int commandCode) {
        if (commandCode == 514) {
            finishActivity();
            return true;
        }
        if (commandCode == 517) {
            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("cmd", 218);
            intent.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
            startActivityHost(intent);
            return true;
        }

        if (commandCode == 2) {
            //ask for date
            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("title", translate("title_goto_date"));
            intent.putExtra("mask", 7);
            intent.putExtra("datetime", calendar.getTimeInMillis());
            intent.putExtra("uiclassname", DateTimeInputActivity.class.getCanonicalName());
            startActivityForResultHost(intent, 17);
            return true;
        }
        if (commandCode == 6) {
            // The picker lists all device calendars with the active ids pre-checked; commandCode 6
            // doubles as the request code.
            showArrayPicker(translate("title_choosecalendars"), getCalendarNames(null, false), getCalendarIds(), commandCode);
            return true;
        }
        if (commandCode == 5) {
            openFindReminders(1);
            return true;
        }
        if (commandCode == 0) {
            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("date", calendar.getTimeInMillis());
            if (selectedCalendarIndex > -1) {
                intent.putExtra("calendartoview", calendarIds[selectedCalendarIndex]);
                intent.putExtra("title", (translate("title_activity_calendar_event_list").replace(":", " - " + calendarNames[selectedCalendarIndex].split("`")[1] + ":")));
            }

            intent.putExtra("uiclassname", CalendarEventsActivity.class.getCanonicalName());
            startActivityHost(intent);
            return true;

        }
        if (commandCode == 4) {
            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            // The hour is set to 0 on the shared day before it is sent as the new event's start;
            // minutes and seconds are left as they are.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            intent.putExtra("datetime", calendar.getTimeInMillis());
            if (selectedCalendarIndex != -1)
                intent.putExtra("defaultcalendar", calendarIds[selectedCalendarIndex]);
            intent.putExtra("uiclassname", EventEditor.class.getCanonicalName());
            startActivityHost(intent);
            return true;
        }
        if (commandCode == 1) {
            resetToNow();
            updateItem(0, false);
            return true;
        }
        return super.handleMenuAction(commandCode);
    }

    /**
     * Outside state 0 the superclass handles the press; otherwise a context menu opens with
     * request 103, a fixed three-item menu in chooser mode and the resource menu otherwise.
     */
    @Override
    public void onSpecialPress() {
        if (state != 0) {
            super.onSpecialPress();
            return;
        }
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("title", translate("title_calendar_context"));
        intent.putExtra("position", 0);
        if (chooserMode) {
            intent.putExtra("stringarray",
                    new String[]{
                            translate("item_calendarContextMenu_gotoToday"),
                            translate("item_calendarContextMenu_enterDateManually"),
                            translate("item_universal_exit")
                    }
            );
        } else {
            intent.putExtra("strings", new int[]{R.array.calendarcontextstr});
        }
        intent.putExtra("defaultitem", 0);
        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        startActivityForResultHost(intent, 103);

    }

    /**
     * In state 1 opens the search with keyboard index 1; in state 0 moves forward one week.
     */
    @Override
    public void onVolumeUpPress() {
        if (state == 1) {
            openFindReminders(1);
            return;
        }
        if (state != 0) {
            super.onVolumeUpPress();
            return;
        }
        updateItem(64, false);
    }

    /**
     * Forward one month in state 0.
     */
    @Override
    public void onVolumeDownPress() {
        if (state != 0) {
            super.onVolumeDownPress();
            return;
        }
        updateItem(1, false);
    }

    /**
     * In state 1 finishes the activity from a background task; in state 0 goes back one day.
     */
    @Override
    public void onSwipeLeft() {
        if (state == 1) {
            runInBackground(() -> refresh());
            return;
        }
        if (state != 0) {
            super.onSwipeLeft();
            return;
        }
        updateItem(-2, false);
    }

    private void refresh() {
        finishActivity();
    }

    /**
     * Ctrl swipe left selects the previous calendar.
     */
    @Override
    public void onSwipeLeftCtrl() {
        if (state != 0) {
            super.onSwipeLeftCtrl();
            return;
        }
        moveSelectedCalendar(-1);
    }

    /**
     * Cycles the selection through -1 (all active) and each index of calendarIds, then speaks the
     * new title. Example with three ids: -1 minus 1 wraps to 2, and 2 plus 1 wraps to -1.
     */
    public void moveSelectedCalendar(int delta) {
        if(chooserMode)return;
        selectedCalendarIndex = selectedCalendarIndex + delta;
        if (selectedCalendarIndex < -1) {
            selectedCalendarIndex = calendarIds.length - 1;
        } else if (selectedCalendarIndex >= calendarIds.length) selectedCalendarIndex = -1;
        updateTitle();
        AppContext.instance.speech.speak(titleView.getText().toString());

    }
    /**
     * Forward one day in state 0.
     */
    @Override
    public void onSwipeRight() {
        if (state != 0) {
            super.onSwipeRight();
            return;
        }
        updateItem(2, false);
    }

    /**
     * Ctrl swipe right selects the next calendar.
     */
    @Override
    public void onSwipeRightCtrl() {
        if (state != 0) {
            super.onSwipeRightCtrl();
            return;
        }
        moveSelectedCalendar(1);
    }

    /**
     * Returns "" when bit 2 of setting S_10103 is clear; the default 511 has it set. Otherwise " n
     * of m": week of year out of the year's maximum, month out of 12, or weekday out of 7.
     */
    public String getPeriodLabel(int mode) {
        //1 - month of year
        //64 - week of year
        //otherwise - day of week
        if ((int) (AppContext.instance.settings.getInt("S_10103", 511) & 2) == 0) {
            return "";
        }
        String speechText = "";
        if (mode == 64) {
            speechText = String.format(" %d %s %d", calendar.get(Calendar.WEEK_OF_YEAR), translate("msg_of"), calendar.getActualMaximum(Calendar.WEEK_OF_YEAR));
        } else if (mode == 1) {
            speechText = String.format(" %d %s %d", calendar.get(Calendar.MONTH) + 1, translate("msg_of"), 12);
        } else {
            // DAY_OF_WEEK is 1 on Sunday and 2 on Monday, so after subtracting 1 Monday is 1 and
            // Sunday's 0 is mapped to 7.
            int dayNo = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (dayNo == 0) dayNo = 7;
            speechText = String.format(" %d %s %d", dayNo, translate("msg_of"), 7);
        }
        return speechText;
    }

    /**
     * Moves to today; outside chooser mode to midnight, in chooser mode keeping the previous time
     * of day so a picked date keeps its time.
     */
    public void resetToNow() {
        Calendar oldCalendar = null;
        if (chooserMode) {
            oldCalendar = calendar;
        }
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, chooserMode ? oldCalendar.get(Calendar.HOUR_OF_DAY) : 0);
        calendar.set(Calendar.MINUTE, chooserMode ? oldCalendar.get(Calendar.MINUTE) : 0);
        calendar.set(Calendar.SECOND, chooserMode ? oldCalendar.get(Calendar.SECOND) : 0);
        calendar.set(Calendar.MILLISECOND, chooserMode ? oldCalendar.get(Calendar.MILLISECOND) : 0);

    }

    /**
     * Receives the one-time job scheduled by postEventNotifications. The payload's comma-joined
     * ids open the event list in alarm mode; a missing, invalid or empty payload only reschedules.
     */
    public static class EventAlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String arguments = (intent.hasExtra("cronarguments")) ? intent.getExtras().getString("cronarguments") : null;
            String eventIds = "";
            try {
                // A missing extra leaves arguments null, which makes the JSONObject constructor
                // throw and ends in the catch with null.
                eventIds = new JSONObject(arguments).optString("eventids", null);
            } catch (Exception ex) {
                eventIds = null;
            }
            if (eventIds == null || eventIds.length() == 0) {
                postEventNotifications();
                return;
            }
            String []eventIdsArray=eventIds.split(",");
            long now = Calendar.getInstance().getTimeInMillis();
            Intent launchIntent = new Intent(context, UIUniversalActivity.class);
            launchIntent.putExtra("alarmmode",true);
            launchIntent.putExtra("date", now);
            launchIntent.putExtra("eventids",eventIdsArray);
            // Starting an activity from a receiver's context requires a new task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.putExtra("uiclassname", CalendarEventsActivity.class.getCanonicalName());
            context.startActivity(launchIntent);
            // Schedules the next reminder; the 5-second margin there keeps the reminder that just
            // fired from being picked again.
            postEventNotifications();
        }
    }

    /**
     * Opens the text editor prefilled with the last search; the result returns as request 1. Does
     * nothing in chooser mode.
     */
    public void openFindReminders(int speechMode) {
        if (chooserMode) return;
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("text", searchText4);
        intent.putExtra("title", translate("title_find_reminders"));
        intent.putExtra("kbdindex", speechMode);
        intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
        startActivityForResultHost(intent, 1);

    }
    /**
     * In state 1 opens the search with keyboard index -1; in state 0 moves back one week.
     */
    @Override
    public void onVolumeUpShort() {
        if (state == 1) {
            openFindReminders(-1);
            return;
        }
        if (state != 0) {
            super.onVolumeUpShort();
            return;
        }

        updateItem(-64, false);
    }
    /**
     * In chooser mode shows the plain title; otherwise inserts the selected calendar's display
     * name, or the all-active label, before the template's ":". An index past the names list is
     * reset to -1 first.
     */
    public void updateTitle(){
        if(chooserMode){
            titleView.setText(translate("title_activity_real_calendar"));
            return;
        }
        if (selectedCalendarIndex >= calendarNames.length) selectedCalendarIndex = -1;
        titleView.setText((translate("title_activity_real_calendar").replace(":", (selectedCalendarIndex < 0) ? (" - " + translate("msg_allactive") + ":") : (" - " + calendarNames[selectedCalendarIndex].split("`")[1] + ":"))));
    }
    /**
     * Back one month in state 0.
     */
    @Override
    public void onSwipeUpAction() {
        if (state != 0) {
            super.onSwipeUpAction();
            return;
        }
        updateItem(-1, false);
    }
    /**
     * Sets the three gesture labels for the current view mode before the superclass applies them.
     */
    @Override
    public void resetGestures(){
        if(viewMode==2){
            gestureHandler.firstLabel="\uf0b4";
            gestureHandler.secondLabel="\uf060";
            gestureHandler.thirdLabel="\uf061";
        }
        else if(viewMode==1){
            gestureHandler.firstLabel="\uf0b3";
            gestureHandler.secondLabel="\uf062";
            gestureHandler.thirdLabel="\uf063";
        }
        super.resetGestures();
    }
}
