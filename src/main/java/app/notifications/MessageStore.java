package app.notifications;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.library.BookSource;
import app.library.DownloadQueue;
import app.library.SknBookSource;
import app.library.SknMagazineSource;

/**
 * The message centre's store: the program's own messages (MessageInfo) in SQLite messages.db,
 * with the domains that have screens of their own (left out of the general list) and the sender
 * patterns subscribed to. A message's id is its row id, handed back as MessageInfo's end time.
 * Every change is broadcast as "com.example.launcher.notifications.action_notificationchanged"
 * with the message id and whether it was deleted. Messages stay until deleted, so every stored
 * message counts as unread.
 */
public class MessageStore extends SQLiteOpenHelper
{
	public static final String ACTION_CHANGED = "com.example.launcher.notifications.action_notificationchanged";
	public static MessageStore instance = null;

	public final Context context;
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final Runnable checkTask = () -> checkNow(false);

	public static synchronized MessageStore getInstance(Context context)
	{
		if (instance == null) instance = new MessageStore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		return instance;
	}

	public MessageStore(Context context)
	{
		super(context, "messages.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, sender TEXT, title TEXT, url TEXT, subject TEXT, body TEXT, command TEXT, type INTEGER, time INTEGER)");
		db.execSQL("CREATE TABLE domains (name TEXT PRIMARY KEY)");
		db.execSQL("CREATE TABLE senders (pattern TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	public MessageInfo readMessage(Cursor c)
	{
		return new MessageInfo(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getInt(7), c.getLong(8), c.getLong(0));
	}

	public void broadcastChange(long id, boolean deleted)
	{
		Intent intent = new Intent(ACTION_CHANGED);
		intent.setPackage(context.getPackageName());
		intent.putExtra("id", id);
		intent.putExtra("deleted", deleted);
		context.sendBroadcast(intent);
	}

	/** Stores a message and returns its id (also set as its end time); announce speaks its sender and subject. */
	public synchronized long insertMessage(MessageInfo info, boolean announce)
	{
		ContentValues v = new ContentValues();
		v.put("sender", info.getId());
		v.put("title", info.getTitle());
		v.put("url", info.getUrl());
		v.put("subject", info.getSubject());
		v.put("body", info.getRawJson());
		v.put("command", info.getCommand());
		v.put("type", info.getType());
		v.put("time", info.getStartTime());
		long id = getWritableDatabase().insert("messages", null, v);
		if (id < 0) return id;
		info.endTime = id;
		broadcastChange(id, false);
		if (announce && AppContext.instance != null && AppContext.instance.speech != null)
			AppContext.instance.speech.speak(info.getId() + ": " + info.getLocalizedSubject(Locale.getDefault().getLanguage()));
		return id;
	}

	public synchronized MessageInfo getMessage(long id)
	{
		Cursor c = getReadableDatabase().query("messages", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
		try
		{
			return c.moveToFirst() ? readMessage(c) : null;
		}
		finally
		{
			c.close();
		}
	}

	public synchronized boolean deleteMessage(long id)
	{
		boolean deleted = getWritableDatabase().delete("messages", "_id=?", new String[]{String.valueOf(id)}) > 0;
		if (deleted) broadcastChange(id, true);
		return deleted;
	}

	/** Changes the given fields of a message; a null field stays as it is. */
	public synchronized boolean updateMessage(long id, String subject, String body, String command, String title, String url)
	{
		ContentValues v = new ContentValues();
		if (subject != null) v.put("subject", subject);
		if (body != null) v.put("body", body);
		if (command != null) v.put("command", command);
		if (title != null) v.put("title", title);
		if (url != null) v.put("url", url);
		if (v.size() == 0) return false;
		boolean updated = getWritableDatabase().update("messages", v, "_id=?", new String[]{String.valueOf(id)}) > 0;
		if (updated) broadcastChange(id, false);
		return updated;
	}

	/** A message's domain matches an entry when it is the entry or ends with "." and the entry. */
	public static boolean inDomains(String url, String[] domains)
	{
		if (domains == null || url == null) return false;
		for (String d : domains)
			if (d != null && d.length() > 0 && (url.equals(d) || url.endsWith("." + d))) return true;
		return false;
	}

	/** Messages of the given domains (all when null) and none of the blacklisted ones, newest first. */
	public synchronized List<MessageInfo> getMessages(String[] domains, String[] blacklist)
	{
		ArrayList<MessageInfo> list = new ArrayList<>();
		Cursor c = getReadableDatabase().query("messages", null, null, null, null, null, "time DESC, _id DESC");
		try
		{
			while (c.moveToNext())
			{
				MessageInfo m = readMessage(c);
				if (domains != null && !inDomains(m.getUrl(), domains)) continue;
				if (inDomains(m.getUrl(), blacklist)) continue;
				list.add(m);
			}
		}
		finally
		{
			c.close();
		}
		return list;
	}

	public int getUnreadCount(String[] domains, String[] blacklist)
	{
		return getMessages(domains, blacklist).size();
	}

	/** Removes the request message (command "pr://" and the request) that was answered elsewhere. */
	public synchronized void receiveMessage(String request, String domain)
	{
		String normalized = request;
		try
		{
			normalized = new JSONObject(request).toString();
		}
		catch (Exception e)
		{
		}
		for (MessageInfo m : getMessages(new String[]{domain}, null))
			if (("pr://" + normalized).equals(m.getCommand()) || ("pr://" + request).equals(m.getCommand()))
				deleteMessage(m.getEndTime());
	}

	public synchronized String[] getDomains()
	{
		return readColumn("domains", "name");
	}

	public void addDomains(String[] domains)
	{
		writeColumn("domains", "name", domains, true);
	}

	public void removeDomains(String[] domains)
	{
		writeColumn("domains", "name", domains, false);
	}

	public synchronized String[] getSenderPatterns()
	{
		return readColumn("senders", "pattern");
	}

	public boolean addSenderPatterns(String[] patterns)
	{
		return writeColumn("senders", "pattern", patterns, true);
	}

	public boolean removeSenderPatterns(String[] patterns)
	{
		return writeColumn("senders", "pattern", patterns, false);
	}

	public synchronized String[] readColumn(String table, String column)
	{
		ArrayList<String> values = new ArrayList<>();
		Cursor c = getReadableDatabase().query(table, new String[]{column}, null, null, null, null, column);
		try
		{
			while (c.moveToNext()) values.add(c.getString(0));
		}
		finally
		{
			c.close();
		}
		return values.toArray(new String[values.size()]);
	}

	public synchronized boolean writeColumn(String table, String column, String[] values, boolean add)
	{
		if (values == null) return false;
		SQLiteDatabase db = getWritableDatabase();
		for (String value : values)
		{
			if (value == null) continue;
			if (add)
			{
				ContentValues v = new ContentValues();
				v.put(column, value);
				db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_IGNORE);
			}
			else db.delete(table, column + "=?", new String[]{value});
		}
		return true;
	}

	/**
	 * Downloads the book or magazine a message points to ("book://id", "magazine://id") through the
	 * library's download queue; the message is updated when the download is ready.
	 */
	public boolean saveAttachment(long id, String language, boolean announce)
	{
		MessageInfo m = getMessage(id);
		if (m == null) return false;
		String command = m.getLocalizedCommand(language);
		if (command == null) return false;
		BookSource source = null;
		String name = null;
		if (command.startsWith("book://"))
		{
			name = command.substring(7);
			source = new SknBookSource(name);
		}
		else if (command.startsWith("magazine://"))
		{
			name = command.substring(11);
			source = new SknMagazineSource(name);
		}
		if (source == null || name.length() == 0) return false;
		if (!source.prepareDir(name, 0))
		{
			if (announce) AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_filecreationfailed"));
			return false;
		}
		source.setCallback(m);
		DownloadQueue.getInstance().enqueue(source);
		return true;
	}

	/**
	 * Looks for new messages and arms the next periodic check (setting S_10114, in steps of 15
	 * minutes). The server that delivers the program's messages is not part of this build, so no
	 * messages are fetched; a check asked for by the user says how many messages are waiting.
	 */
	public void checkNow(boolean manual)
	{
		scheduleCheckAlarm();
		if (manual && AppContext.instance != null && AppContext.instance.speech != null)
			AppContext.instance.speech.speak(AppUtils.getLocalizedString("msg_notifications") + ": " + getUnreadCount(null, getDomains()));
	}

	/** Arms the periodic check from setting S_10114 (0 = manual only). */
	public void scheduleCheckAlarm()
	{
		handler.removeCallbacks(checkTask);
		int steps = AppContext.instance == null ? 0 : AppContext.instance.settings.getInt("S_10114", 1);
		if (steps > 0) handler.postDelayed(checkTask, steps * 15L * 60L * 1000L);
	}
}
