/*
 * A named settings snapshot is kept as a JSON object that always gets a description key, and it is
 * stored in a file under the app data directory. On disk the file is a 16-byte MD5 followed by the
 * JSON text, and the hash covers the text plus a fixed salt. load rejects a file whose hash or
 * description does not check out and starts again from empty data. copyPreferences fills the
 * snapshot from SharedPreferences and saves it.
 */
package app.settings;

import android.content.SharedPreferences;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PrefsBackup {
	
	/**
	 * Set when the class first loads, so AppContext.instance must exist before then.
	 */
	public static File baseDir = app.core2.AppContext.instance.dataDir;
	
	public JSONObject data = null;
	public String name = null, description = null;
	public File file;
	public MessageDigest digest = null;

	public PrefsBackup(String name, String description) {
		this.name = name;
		this.description = description;
		this.file = new File(baseDir, name);

		try {
			// If MD5 is unavailable, digest stays null, so load falls back to empty data and save
			// returns false.
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {}

		if (!file.exists()) {
			resetData();
		}
		else {
			int num = 0;

			// A directory in the way is skipped by trying name1, name2 and so on. If "backup" is a
			// directory and "backup1" does not exist, the name becomes "backup1", and load fails
			// to open it and resets the data.
			while (file.exists() && file.isDirectory()) {
				num++;
				file = new File(baseDir, name + num);
			}

			if (num > 0) {
				name = name + num;
			}

			load();
		}
	}
	
	public void copyPreferences(SharedPreferences source,
			SharedPreferences.Editor target, boolean skipUnknown) {
		Map<String, ?> entries = source.getAll();
		Object value;
		FlaggedItem item;
		SettingsStore store = SettingsStore.getInstance();
		String key;

		for (Iterator<String> it = entries.keySet().iterator(); it.hasNext();) {
			key = it.next();
			item = store.getSettingValue(key);

			// Keys with flag bit 1 are never copied, and keys the store does not know are copied
			// only when skipUnknown is false.
			if ((item == null && skipUnknown)
					|| (item != null && item.isFlagOne())) {
				continue;
			}

			value = entries.get(key);

			if (value == null) {
				continue;
			}

			// Each value goes both to this snapshot and, if given, to the target editor, and
			// Doubles are narrowed to float. Values of other types, such as string sets, are
			// skipped.
			if (value instanceof Boolean) {
				Boolean val = (Boolean) value;

				this.putBoolean(key, val);
				if (target != null) target.putBoolean(key, val);
			} else if (value instanceof String) {
				String val = (String) value;
				this.putString(key, val);
				if (target != null) target.putString(key, val);
			} else if (value instanceof Integer) {
				Integer val = (Integer) value;
				this.putInt(key, val);
				if (target != null) target.putInt(key, val);
			} else if (value instanceof Long) {
				Long val = (Long) value;
				this.putLong(key, val);
				if (target != null) target.putLong(key, val);
			} else if (value instanceof Float) {
				Float val = (Float) value;
				this.putFloat(key, val);
				if (target != null) target.putFloat(key, val);
			} else if (value instanceof Double) {
				Double val = (Double) value;
				this.putFloat(key, new Float(val.doubleValue()));
				if (target != null) target.putFloat(key, new Float(val.doubleValue()));
			}
		}

		if (target != null) target.commit();
		// Runs after the editor commit; its result is not checked.
		save();
	}
	
	public boolean getBoolean(String key, boolean def) {
		return data.optBoolean(key, def);
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getName() {
		return name;
	}
	
	public float getFloat(String key, float def) {
		// Numbers are stored as double in JSON and cast back to float here.
		return (float) data.optDouble(key, def);
	}
	
	public int getInt(String key, int def) {
		return data.optInt(key, def);
	}
	
	public long getLong(String key, long def) {
		return data.optLong(key, def);
	}

	public String getString(String key, String def) {
		return data.optString(key, def);
	}

	public boolean hasKey(String key) {
		return data.has(key);
	}

	public void resetData() {
		this.data = new JSONObject();

		try {
			data.put("description", description);
		} catch (Exception e) {}
	}

	public boolean hasOnlyDescription() {
		return data.length() == 1;
	}

	public void load() {
		try {
			FileInputStream fin = new FileInputStream(file);
			DataInputStream din = new DataInputStream(fin);
			// the file starts with the MD5 of the JSON text plus salt, followed by the JSON text
			byte[] hash = new byte[16];

			din.read(hash, 0, 16);
			// Whatever remains after the hash is read as the JSON body.
			byte[] bfile = new byte[fin.available()];
			din.readFully(bfile);
			din.close();
			digest.reset();
			digest.update(bfile);
			digest.update("Idesho!".getBytes());

			if (!Arrays.equals(hash, digest.digest())) {
				throw new Exception();
			}

			data = new JSONObject(new String(bfile));

			// A valid hash is not enough: the JSON must also parse and hold a non-empty
			// description, or everything is reset.
			if (!data.has("description")
					|| data.optString("description", "").length() == 0) {
				throw new Exception();
			}
			
			description = data.optString("description", "");
		} catch (Exception e) {
			resetData();
		}
	}

	public boolean putFloat(String key, float val) {
		try {
			// The float is widened to double, and JSONObject throws on NaN or infinity, so this
			// returns false for those.
			data.put(key, val);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean putInt(String key, int val) {
		try {
			data.put(key, val);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean putLong(String key, long val) {
		try {
			data.put(key, val);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean putString(String key, String val) {
		try {
			data.put(key, val);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean putBoolean(String key, boolean val) {
		try {
			data.put(key, val);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean removeKey(String key) {
		// True only when the key existed, since remove returns the previous value.
		return (data.remove(key) != null);
	}

	public boolean replaceData(JSONObject newData) {
		// Objects without a description are refused and nothing changes; otherwise the result is
		// that of writing to disk.
		if (!newData.has("description")) return false;
		description = newData.optString("description", "");
		this.data = newData;
		return save();
	}

	public boolean save() {
		try {
			digest.reset();
			byte[] bfile = data.toString().getBytes();

			// The hash must be computed before writing because it comes first in the file, in the
			// layout load expects.
			digest.update(bfile);
			digest.update("Idesho!".getBytes());

			OutputStream out = new FileOutputStream(file);

			try {
				out.write(digest.digest());
				out.write(bfile);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}
	
	@Override
	public String toString() {
		// The JSON text only, without the hash.
		return data.toString();
	}
}
