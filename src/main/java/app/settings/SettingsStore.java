package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.core2.AppContext;

/**
 * The program's settings: typed values under keys such as "S_10101" in one SharedPreferences
 * file. Writes between beginEdit() and commit() are stored together; a write outside such a batch
 * is stored at once.
 */
public class SettingsStore {
	public static final String PREFS_NAME = "settings";

	private final SharedPreferences prefs;
	private SharedPreferences.Editor editor = null;

	public SettingsStore(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The program-wide store held by AppContext. */
	public static SettingsStore getInstance() {
		return AppContext.instance.settings;
	}

	/** Starts a batch of writes that commit() stores. */
	public void beginEdit() {
		if (editor == null) editor = prefs.edit();
	}

	/** Stores the writes made since beginEdit(). */
	public void commit() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}

	private SharedPreferences.Editor writer() {
		return editor != null ? editor : prefs.edit();
	}

	private void written(SharedPreferences.Editor e) {
		if (e != editor) e.commit();
	}

	public boolean hasKey(String key) { return prefs.contains(key); }

	public boolean getBoolean(String key, boolean def) { return prefs.getBoolean(key, def); }

	public int getInt(String key, int def) { return prefs.getInt(key, def); }

	public long getLong(String key, long def) { return prefs.getLong(key, def); }

	public float getFloat(String key, float def) { return prefs.getFloat(key, def); }

	public String getString(String key, String def) { return prefs.getString(key, def); }

	public void setBoolean(String key, boolean value) { SharedPreferences.Editor e = writer(); e.putBoolean(key, value); written(e); }

	public void setInt(String key, int value) { SharedPreferences.Editor e = writer(); e.putInt(key, value); written(e); }

	public void setLong(String key, long value) { SharedPreferences.Editor e = writer(); e.putLong(key, value); written(e); }

	public void setFloat(String key, float value) { SharedPreferences.Editor e = writer(); e.putFloat(key, value); written(e); }

	public void setString(String key, String value) { SharedPreferences.Editor e = writer(); e.putString(key, value); written(e); }

	public void removeKey(String key) { SharedPreferences.Editor e = writer(); e.remove(key); written(e); }
}
