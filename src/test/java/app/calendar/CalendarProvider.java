package app.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.robolectric.Robolectric;

/**
 * Test support: Android's calendar provider (content://com.android.calendar), which Robolectric does
 * not have, as a small SQLite provider with CalendarContract's tables calendars, events and reminders.
 * Instances are expanded from the events for the range a query names (DTSTART with DTEND or
 * DURATION, RRULE FREQ=DAILY/WEEKLY/MONTHLY/YEARLY with INTERVAL and COUNT; cancelled exceptions
 * are left out); an instance's _ID is eventId * 100000 + its number in the series, so it stays the
 * same across queries. HAS_ALARM follows the event's reminders, as in Android.
 */
public class CalendarProvider extends ContentProvider {
	SQLiteDatabase db;
	final Set<String> eventColumns = new HashSet<>(), calendarColumns = new HashSet<>();

	/** Registers an empty provider for this test and grants the calendar permissions. */
	public static void install() {
		Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarContract.AUTHORITY);
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
	}

	@Override public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, visible INTEGER DEFAULT 1, calendar_access_level INTEGER DEFAULT 700,"
				+ " account_name TEXT, account_type TEXT, name TEXT, calendar_displayName TEXT, ownerAccount TEXT, calendar_color INTEGER, calendar_timezone TEXT)");
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0,"
				+ " hasAlarm INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, eventStatus INTEGER, originalInstanceTime INTEGER, original_id INTEGER,"
				+ " title TEXT, description TEXT, rrule TEXT, duration TEXT, eventTimezone TEXT, _sync_id TEXT, original_sync_id TEXT)");
		db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER, method INTEGER)");
		db.execSQL("CREATE TABLE instances (_id INTEGER PRIMARY KEY, event_id INTEGER, begin INTEGER, end INTEGER, startDay INTEGER, endDay INTEGER)");
		return true;
	}

	/** Adds the columns a caller names that the table lacks (as text). */
	void ensure(String table, Iterable<String> names) {
		if (names == null) return;
		Set<String> known = table.equals("events") ? eventColumns : calendarColumns;
		if (known.isEmpty()) try (Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) { known.addAll(List.of(c.getColumnNames())); }
		for (String name : names)
			if (name.matches("\\w+") && known.add(name)) db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + name + " TEXT");
	}

	static String table(Uri uri) {
		String first = uri.getPathSegments().get(0);
		return first.equals("reminders") ? "reminders" : first.equals("calendars") ? "calendars" : "events";
	}

	/** The selection with the row id that the URI names, if any. */
	static String both(Uri uri, String selection) {
		List<String> path = uri.getPathSegments();
		String scope = path.size() > 1 && path.get(1).matches("\\d+") ? "_id = " + Long.parseLong(path.get(1)) : null;
		if (selection == null || selection.trim().isEmpty()) return scope;
		return scope == null ? selection : "(" + scope + ") AND (" + selection + ")";
	}

	@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("instances")) return instances(Long.parseLong(path.get(2)), Long.parseLong(path.get(3)), projection, selection, args, order);
		String table = table(uri);
		if (projection != null && !table.equals("reminders")) ensure(table, List.of(projection));
		return db.query(table, projection, both(uri, selection), args, null, null, order);
	}

	@Override public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		if (!table.equals("reminders")) ensure(table, values.keySet());
		long id = db.insert(table, "_id", values);
		if (table.equals("reminders")) hasAlarm(values.getAsLong("event_id"));
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
		String table = table(uri);
		if (!table.equals("reminders")) ensure(table, values.keySet());
		return db.update(table, values, both(uri, selection), args);
	}

	@Override public int delete(Uri uri, String selection, String[] args) {
		String table = table(uri);
		List<Long> events = new ArrayList<>();
		try (Cursor c = db.query(table, new String[] {table.equals("reminders") ? "event_id" : "_id"}, both(uri, selection), args, null, null, null)) {
			while (c.moveToNext()) events.add(c.getLong(0));
		}
		int count = db.delete(table, both(uri, selection), args);
		for (long event : events)
			if (table.equals("reminders")) hasAlarm(event);
			else if (table.equals("events")) db.delete("reminders", "event_id = " + event, null);
		return count;
	}

	void hasAlarm(Long event) {
		if (event != null) db.execSQL("UPDATE events SET hasAlarm = EXISTS (SELECT 1 FROM reminders WHERE event_id = ?) WHERE _id = ?", new Object[] {event, event});
	}

	@Override public String getType(Uri uri) { return null; }

	/** Instances/WHEN/begin/end: the events' occurrences in the range, with their event's and calendar's columns. */
	Cursor instances(long begin, long end, String[] projection, String selection, String[] args, String order) {
		db.execSQL("DELETE FROM instances");
		ensure("calendars", List.of(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
		ensure("events", List.of());
		try (Cursor c = db.rawQuery("SELECT _id, dtstart, dtend, duration, rrule, allDay, eventTimezone, _sync_id FROM events"
				+ " WHERE deleted = 0 AND original_id IS NULL AND original_sync_id IS NULL AND dtstart IS NOT NULL", null)) {
			while (c.moveToNext()) expand(c.getLong(0), c.getLong(1), c.isNull(2) ? null : c.getLong(2), c.getString(3), c.getString(4), c.getInt(5) == 1, c.getString(6), c.getString(7), begin, end);
		}
		StringBuilder columns = new StringBuilder("i._id AS _id, i.event_id AS event_id, i.begin AS begin, i.end AS end, i.startDay AS startDay, i.endDay AS endDay");
		for (String column : eventColumns) if (!column.equals("_id")) columns.append(", e.").append(column).append(" AS ").append(column);
		for (String column : calendarColumns) if (!column.equals("_id") && !eventColumns.contains(column)) columns.append(", c.").append(column).append(" AS ").append(column);
		String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM (SELECT " + columns
				+ " FROM instances i JOIN events e ON e._id = i.event_id LEFT JOIN calendars c ON c._id = e.calendar_id) AS instances"
				+ (selection == null || selection.trim().isEmpty() ? "" : " WHERE " + selection) + (order == null ? "" : " ORDER BY " + order);
		return db.rawQuery(sql, args);
	}

	void expand(long event, long start, Long dtend, String duration, String rrule, boolean allDay, String zone, String syncId, long begin, long end) {
		long length = dtend != null ? dtend - start : duration(duration);
		Calendar at = Calendar.getInstance(allDay || zone == null ? TimeZone.getTimeZone("UTC") : TimeZone.getTimeZone(zone));
		at.setTimeInMillis(start);
		String freq = part(rrule, "FREQ");
		int field = "DAILY".equals(freq) ? Calendar.DAY_OF_MONTH : "WEEKLY".equals(freq) ? Calendar.WEEK_OF_YEAR
				: "MONTHLY".equals(freq) ? Calendar.MONTH : "YEARLY".equals(freq) ? Calendar.YEAR : -1;
		int interval = part(rrule, "INTERVAL") == null ? 1 : Integer.parseInt(part(rrule, "INTERVAL"));
		int count = part(rrule, "COUNT") == null ? (field < 0 ? 1 : Integer.MAX_VALUE) : Integer.parseInt(part(rrule, "COUNT"));
		for (int n = 0; n < count && n < 10000 && at.getTimeInMillis() <= end; n++, at.add(field, interval)) {
			long from = at.getTimeInMillis();
			if (from + length >= begin && !cancelled(event, syncId, from)) {
				TimeZone dayZone = allDay ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
				db.execSQL("INSERT INTO instances VALUES (?, ?, ?, ?, ?, ?)", new Object[] {event * 100000 + n, event, from, from + length,
						julianDay(from, dayZone), julianDay(from + length - (allDay ? 1 : 0), dayZone)});
			}
			if (field < 0) break;
		}
	}

	boolean cancelled(long event, String syncId, long instanceTime) {
		try (Cursor c = db.rawQuery("SELECT 1 FROM events WHERE originalInstanceTime = ? AND eventStatus = ? AND (original_id = ? OR original_sync_id = ?)",
				new String[] {"" + instanceTime, "" + CalendarContract.Events.STATUS_CANCELED, "" + event, syncId == null ? "" : syncId})) {
			return c.moveToFirst();
		}
	}

	static String part(String rrule, String name) {
		if (rrule == null) return null;
		for (String part : rrule.split(";"))
			if (part.startsWith(name + "=")) return part.substring(name.length() + 1);
		return null;
	}

	/** An RFC 2445 duration (P1D, P3600S, PT1H30M, P2W) in ms. */
	static long duration(String text) {
		if (text == null) return 0;
		long ms = 0, number = 0;
		for (char ch : text.toCharArray()) {
			if (Character.isDigit(ch)) { number = number * 10 + (ch - '0'); continue; }
			ms += number * (ch == 'W' ? 604800000L : ch == 'D' ? 86400000L : ch == 'H' ? 3600000L : ch == 'M' ? 60000L : ch == 'S' ? 1000L : 0);
			number = 0;
		}
		return ms;
	}

	static int julianDay(long ms, TimeZone zone) {
		return (int) Math.floorDiv(ms + zone.getOffset(ms), 86400000L) + 2440588;
	}
}
