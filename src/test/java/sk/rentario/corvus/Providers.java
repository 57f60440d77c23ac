package sk.rentario.corvus;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;

/**
 * Test support: the phone's contacts, call log and SMS providers, which Robolectric does not have,
 * as small SQLite providers holding what a test puts in them (Android's column names and URIs).
 */
public final class Providers {
	private Providers() {}

	/** Registers the three providers for this test (each starts empty) and grants the phone's permissions. */
	public static void install() {
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		Robolectric.buildContentProvider(Calls.class).create(CallLog.AUTHORITY);
		Robolectric.buildContentProvider(Sms.class).create("sms");
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS,
				android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_CALL_LOG,
				android.Manifest.permission.WRITE_CALL_LOG, android.Manifest.permission.READ_SMS, android.Manifest.permission.SEND_SMS,
				android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ANSWER_PHONE_CALLS);
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class))
				.setNotificationPolicyAccessGranted(true);
	}

	/** Empty selections count as none. */
	static String where(String selection) {
		return selection == null || selection.trim().isEmpty() ? null : selection;
	}

	/** One table whose columns appear as they are first named (call log, SMS). */
	public abstract static class Table extends ContentProvider {
		SQLiteDatabase db;
		final Set<String> columns = new HashSet<>();
		/** Columns that Android's providers declare as numbers (so "type = ?" matches 2 with "2"). */
		static final Set<String> NUMBERS = Set.of("type", "date", "date_sent", "duration", "is_read", "read", "new", "seen", "thread_id", "status", "person");
		abstract String table();
		/** The rows that a URI names (a box, an id), as an SQL condition, or null for all. */
		abstract String scope(Uri uri);
		/** Values that a URI implies on insert. */
		void fill(Uri uri, ContentValues values) {}

		@Override public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE " + table() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
			columns.add("_id");
			return true;
		}

		void ensure(Iterable<String> names) {
			if (names == null) return;
			for (String name : names)
				if (name.matches("\\w+") && columns.add(name))
					db.execSQL("ALTER TABLE " + table() + " ADD COLUMN " + name + (NUMBERS.contains(name) ? " INTEGER" : " TEXT"));
		}

		String both(Uri uri, String selection) {
			String scope = scope(uri);
			selection = where(selection);
			if (scope == null) return selection;
			return selection == null ? scope : "(" + scope + ") AND (" + selection + ")";
		}

		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (projection != null) ensure(List.of(projection));
			return db.query(table(), projection, both(uri, selection), args, null, null, where(order) == null ? defaultOrder() : order);
		}

		/** The order rows come in when the caller gives none. */
		String defaultOrder() { return null; }

		@Override public Uri insert(Uri uri, ContentValues values) {
			values = new ContentValues(values);
			fill(uri, values);
			ensure(values.keySet());
			long id = db.insert(table(), "_id", values);
			getContext().getContentResolver().notifyChange(uri, null);
			return ContentUris.withAppendedId(uri, id);
		}

		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
			ensure(values.keySet());
			return db.update(table(), values, both(uri, selection), args);
		}

		@Override public int delete(Uri uri, String selection, String[] args) {
			return db.delete(table(), both(uri, selection), args);
		}

		@Override public String getType(Uri uri) { return null; }
	}

	/** content://call_log/calls. */
	public static class Calls extends Table {
		@Override String table() { return "calls"; }
		@Override String scope(Uri uri) {
			List<String> path = uri.getPathSegments();
			return path.size() > 1 ? "_id = " + Long.parseLong(path.get(1)) : null;
		}
	}

	/** content://sms, content://sms/inbox|sent|failed|outbox|draft[/id], content://sms/id. */
	public static class Sms extends Table {
		static int box(String name) {
			switch (name) {
				case "inbox": return 1;
				case "sent": return 2;
				case "draft": return 3;
				case "outbox": return 4;
				case "failed": return 5;
				case "queued": return 6;
				default: return 0;
			}
		}
		@Override String table() { return "sms"; }
		@Override String defaultOrder() { return "date DESC"; }
		@Override public boolean onCreate() {
			super.onCreate();
			ensure(List.of("type", "address", "body", "date", "read", "thread_id"));
			return true;
		}
		@Override String scope(Uri uri) {
			List<String> path = uri.getPathSegments();
			String scope = null;
			for (String part : path)
				if (part.matches("\\d+")) scope = (scope == null ? "" : scope + " AND ") + "_id = " + part;
				else if (box(part) > 0) scope = (scope == null ? "" : scope + " AND ") + "type = " + box(part);
			return scope;
		}
		@Override void fill(Uri uri, ContentValues values) {
			List<String> path = uri.getPathSegments();
			if (!values.containsKey("type") && !path.isEmpty() && box(path.get(0)) > 0) values.put("type", box(path.get(0)));
			if (!values.containsKey("date")) values.put("date", System.currentTimeMillis());
			if (!values.containsKey("read")) values.put("read", 0);
		}
	}

	/**
	 * com.android.contacts: raw contacts with their data rows (names, phones, e-mails). A contact
	 * is one raw contact; its lookup key is "k" + its id; its display name is "given family".
	 */
	public static class Contacts extends ContentProvider {
		SQLiteDatabase db;

		@Override public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type, account_name, lookup, custom_ringtone, starred INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
			StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0");
			for (int i = 1; i <= 15; i++) data.append(", data").append(i);
			db.execSQL(data.append(")").toString());
			String name = "(SELECT trim(coalesce(n.data2,'') || ' ' || coalesce(n.data3,'')) FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '"
					+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "' LIMIT 1)";
			db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, r._id AS name_raw_contact_id, r.lookup AS lookup, " + name + " AS display_name, "
					+ name + " AS display_name_primary, r.custom_ringtone AS custom_ringtone, r.starred AS starred, EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '"
					+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM raw_contacts r");
			db.execSQL("CREATE VIEW data_view AS SELECT d.*, d.raw_contact_id AS contact_id, c.lookup AS lookup, c.display_name AS display_name, c.custom_ringtone AS custom_ringtone FROM data d JOIN contacts c ON c._id = d.raw_contact_id");
			return true;
		}

		/** The view, and the condition, that a URI names. */
		static String[] target(Uri uri) {
			List<String> path = uri.getPathSegments();
			String first = path.isEmpty() ? "" : path.get(0);
			switch (first) {
				case "contacts":
					if (path.size() > 2 && path.get(1).equals("lookup")) return new String[] {"contacts", "lookup = " + android.database.DatabaseUtils.sqlEscapeString(path.get(2))};
					if (path.size() > 1) return new String[] {"contacts", "_id = " + Long.parseLong(path.get(1))};
					return new String[] {"contacts", null};
				case "raw_contacts":
					return new String[] {"raw_contacts", path.size() > 1 ? "_id = " + Long.parseLong(path.get(1)) : null};
				case "data":
					if (path.size() > 1 && path.get(1).equals("phones")) return new String[] {"data_view", "mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"};
					if (path.size() > 1 && path.get(1).equals("emails")) return new String[] {"data_view", "mimetype = '" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'"};
					return new String[] {"data_view", path.size() > 1 ? "_id = " + Long.parseLong(path.get(1)) : null};
				case "phone_lookup":
					String digits = path.get(path.size() - 1).replaceAll("[^0-9+*#]", "");
					return new String[] {"data_view", "mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' AND replace(replace(data1, ' ', ''), '-', '') = "
							+ android.database.DatabaseUtils.sqlEscapeString(digits)};
				default:
					throw new IllegalArgumentException("unknown contacts URI " + uri);
			}
		}

		static String both(String scope, String selection) {
			selection = where(selection);
			if (scope == null) return selection;
			return selection == null ? scope : "(" + scope + ") AND (" + selection + ")";
		}

		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String[] t = target(uri);
			return db.query(t[0], projection, both(t[1], selection), args, null, null, where(order));
		}

		@Override public Uri insert(Uri uri, ContentValues values) {
			String[] t = target(uri);
			long id;
			if (t[0].equals("raw_contacts")) {
				id = db.insert("raw_contacts", "account_type", values);
				ContentValues key = new ContentValues();
				key.put("lookup", "k" + id);
				db.update("raw_contacts", key, "_id = " + id, null);
			} else {
				id = db.insert("data", null, values);
			}
			getContext().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
			return ContentUris.withAppendedId(uri, id);
		}

		/** Rows of the stored table behind a URI that the view rows matching the selection are. */
		String rows(Uri uri, String selection) {
			String[] t = target(uri);
			String view = t[0].equals("data_view") ? "data_view" : t[0];
			return "_id IN (SELECT _id FROM " + view + (both(t[1], selection) == null ? "" : " WHERE " + both(t[1], selection)) + ")";
		}

		static String table(Uri uri) {
			return target(uri)[0].equals("data_view") ? "data" : "raw_contacts";
		}

		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
			int n = db.update(table(uri), values, rows(uri, selection), args);
			getContext().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
			return n;
		}

		@Override public int delete(Uri uri, String selection, String[] args) {
			String table = table(uri);
			List<String> ids = new ArrayList<>();
			if (table.equals("raw_contacts")) {
				try (Cursor c = db.rawQuery("SELECT _id FROM raw_contacts WHERE " + rows(uri, selection), args)) {
					while (c.moveToNext()) ids.add(c.getString(0));
				}
				for (String id : ids) db.delete("data", "raw_contact_id = ?", new String[] {id});
			}
			int n = db.delete(table, rows(uri, selection), args);
			getContext().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
			return n;
		}

		@Override public String getType(Uri uri) { return null; }
	}

	/** Puts an SMS into a box (content://sms/inbox, sent, failed) and returns its id. */
	public static long addSms(String box, String address, String body, long date, int read) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", date);
		v.put("date_sent", date);
		v.put("read", read);
		return ContentUris.parseId(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/" + box), v));
	}

	/** Adds a contact with a given name, surname, phone numbers and e-mails; returns its lookup key. */
	public static String addContact(String given, String family, String[] phones, String... emails) {
		android.content.ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
		long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues name = new ContentValues();
		name.put("raw_contact_id", raw);
		name.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		name.put("data2", given);
		name.put("data3", family);
		resolver.insert(ContactsContract.Data.CONTENT_URI, name);
		for (String phone : phones) {
			ContentValues row = new ContentValues();
			row.put("raw_contact_id", raw);
			row.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			row.put("data1", phone);
			row.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			resolver.insert(ContactsContract.Data.CONTENT_URI, row);
		}
		for (String email : emails) {
			ContentValues row = new ContentValues();
			row.put("raw_contact_id", raw);
			row.put("mimetype", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			row.put("data1", email);
			resolver.insert(ContactsContract.Data.CONTENT_URI, row);
		}
		return "k" + raw;
	}
}
