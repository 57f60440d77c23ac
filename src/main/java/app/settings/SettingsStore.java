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

	/** Whether choosing an item (or a long press on it) opens its context menu instead of its default action: the context menu button setting S_10063, off unless set. */
	public boolean isMenuOnSelect() { return prefs.getBoolean("S_10063", false); }

	/** Whether the torch may open the camera even when the device reports no flash; off unless set. */
	public boolean isCameraAllowed() { return prefs.getBoolean("cameraallowed", false); }

	/**
	 * Restores the settings from a backup file in the PrefsBackup format (the MD5 of the JSON text
	 * plus salt, then the JSON text). False when the file cannot be read or its check fails.
	 */
	public boolean importBackup(String path) {
		try {
			byte[] all = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
			byte[] json = java.util.Arrays.copyOfRange(all, 16, all.length);
			java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(json);
			digest.update("Idesho!".getBytes());
			if (!java.util.Arrays.equals(java.util.Arrays.copyOfRange(all, 0, 16), digest.digest())) return false;
			org.json.JSONObject data = new org.json.JSONObject(new String(json));
			SharedPreferences.Editor e = prefs.edit();
			for (java.util.Iterator<String> it = data.keys(); it.hasNext();) {
				String key = it.next();
				if (!key.equals("description")) putValue(e, key, data.opt(key));
			}
			return e.commit();
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Saves every setting into a backup file in the data folder, in the PrefsBackup format that
	 * importBackup reads; the file browser restores *.cfbackup files. Returns the file's name, or
	 * null when it could not be written.
	 */
	public String exportBackup() {
		String name = String.format("%1$tY-%1$tm-%1$td-%1$tH-%1$tM-%1$tS.cfbackup", java.util.Calendar.getInstance());
		PrefsBackup backup = new PrefsBackup(name, name);
		backup.copyPreferences(prefs, null, false);
		return backup.file.exists() ? backup.file.getName() : null;
	}

	/** Every stored key with its value (crash report configuration dump). */
	public java.util.Map<String, ?> getAll() { return prefs.getAll(); }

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

	/** The listener hears every stored change of a setting until unregisterListener. */
	public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) { prefs.registerOnSharedPreferenceChangeListener(listener); }

	public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) { prefs.unregisterOnSharedPreferenceChangeListener(listener); }

	/** Settings as they were before applyBackup laid a per-app profile over them. */
	private java.util.Map<String, ?> savedSettings = null;
	/** Settings right after the profile was laid over them; what differs later was changed meanwhile. */
	private java.util.Map<String, ?> appliedSettings = null;
	private PrefsBackup appliedProfile = null;

	/**
	 * apply true with a profile: the current settings are put aside and the profile's values are
	 * laid over them, so reads and writes see the per-app profile. apply false: the settings
	 * changed meanwhile are stored into the profile and the put-aside settings come back.
	 * A null profile (no profile being edited) changes nothing.
	 */
	public void applyBackup(PrefsBackup profile, boolean apply) {
		if (apply) {
			if (profile == null || appliedProfile != null) return;
			savedSettings = prefs.getAll();
			SharedPreferences.Editor e = prefs.edit();
			for (java.util.Iterator<String> it = profile.data.keys(); it.hasNext();) {
				String key = it.next();
				if (key.equals("description")) continue;
				putValue(e, key, profile.data.opt(key));
			}
			e.commit();
			appliedSettings = prefs.getAll();
			appliedProfile = profile;
			return;
		}
		if (appliedProfile == null) return;
		java.util.Map<String, ?> now = prefs.getAll();
		for (java.util.Map.Entry<String, ?> entry : now.entrySet()) {
			Object before = appliedSettings.get(entry.getKey());
			if (before == null || !before.equals(entry.getValue())) {
				try { appliedProfile.data.put(entry.getKey(), entry.getValue()); } catch (Exception ex) {}
			}
		}
		for (String key : appliedSettings.keySet())
			if (!now.containsKey(key)) appliedProfile.removeKey(key);
		appliedProfile.save();
		SharedPreferences.Editor e = prefs.edit().clear();
		for (java.util.Map.Entry<String, ?> entry : savedSettings.entrySet()) putValue(e, entry.getKey(), entry.getValue());
		e.commit();
		appliedProfile = null;
		savedSettings = appliedSettings = null;
	}

	private static void putValue(SharedPreferences.Editor e, String key, Object value) {
		if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
		else if (value instanceof Integer) e.putInt(key, (Integer) value);
		else if (value instanceof Long) e.putLong(key, (Long) value);
		else if (value instanceof Float) e.putFloat(key, (Float) value);
		else if (value instanceof Double) e.putFloat(key, ((Double) value).floatValue());
		else if (value instanceof String) e.putString(key, (String) value);
	}

	/** Whether a per-app profile file of that name ("app_<package>") exists. */
	public boolean profileExists(String name) { return new java.io.File(PrefsBackup.baseDir, name).exists(); }

	/** Per-app profile of the app the screen reader is in ("app_<package>"), null outside such apps. */
	private PrefsBackup overrideProfile = null;
	public PrefsBackup getOverrideProfile() { return overrideProfile; }
	/** apply true also lays the profile's values over the settings (applyBackup). */
	public void setOverrideProfile(PrefsBackup profile, boolean apply) { overrideProfile = profile; if (apply) applyBackup(profile, true); }

	/** The stored value of a setting with its flags (none set), or null when it is not stored. */
	public FlaggedItem getSettingValue(String key) {
		Object value = prefs.getAll().get(key);
		return value == null ? null : new FlaggedItem(value, (byte) 0);
	}
}
