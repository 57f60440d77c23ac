/*
 * Turns gesture codes and key strings into numeric command ids, and stores the user's changes to
 * those bindings in app settings. The constructor fills a fixed gesture-code table and a set of
 * reserved keys, then loadDefaults reads custom gestures and the stored native/web maps, or builds
 * built-in defaults if none are stored. getCommandIdForKey checks the override maps set by
 * loadOverrideMaps before the native/web maps and returns 1000 when nothing matches. Ids from
 * 1000000 to 1999999 name custom entries held in customCommands or customMap. getInstance shares a
 * single mapper.
 */
package app.gesture;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ToneSequences;
import app.settings.SettingsStore;

import sk.rentario.corvus.R;

/**
 * Maps swipes/keys to commands
 * Enables modifications of commands associated with gestures
 */
public class GestureMapper implements CommandIds, ToneSequences {
	/**
	 * Used to resolve string resources in getCommandName and getGestureNames.
	 */
	public Context context;
	/**
	 * Filled only in the constructor and read only by getCommandForCode; the gesture maps below
	 * are separate.
	 */
	public HashMap<Integer, Integer> gestureToCommand =
		new HashMap<Integer, Integer>();

	/**
	 * Keys are "key_meta_repeat" strings from gestureKey or "char_meta" strings from
	 * keyWithSuffix, and values are command ids. This map is persisted together with webMap under
	 * settings key S_10235.
	 */
	public JSONObject nativeMap = null;
	/**
	 * getCommandIdForKey consults this map only while overrideEnabled is true.
	 */
	public JSONObject webMap = null;
	/**
	 * Custom entries keyed by instance-id strings. Persisted under S_10252 and never left null by
	 * loadCustomGestures.
	 */
	public JSONObject customMap = null;

	/**
	 * Loaded by loadOverrideMaps and never saved by this class. Where it has a key, it wins over
	 * nativeMap.
	 */
	public JSONObject overrideNativeMap = null;
	public JSONObject overrideWebMap = null;
	/**
	 * Set only by loadCustomCommands. It is checked before customMap in getCustomName and
	 * getEntry, and listed first by addCustomEntries.
	 */
	public JSONObject customCommands = null;

	public boolean enabled = true;
	/**
	 * Despite its name, this flag decides whether the web maps take part in getCommandIdForKey.
	 */
	public boolean overrideEnabled = false;

	/**
	 * Built on the first getGestureNames call and returned unchanged afterwards. Nothing in this
	 * class clears it.
	 */
	public String[] gestureNameCache = null;


	/**
	 * isReserved tests exact key strings against the five entries added in the constructor.
	 */
	public HashSet<String> reservedKeys = new HashSet<>(10);


	/**
	 * Created on the first getInstance call. Later calls return it and ignore their context
	 * argument.
	 */
	public static  GestureMapper instance = null;


	/**
	 * The tables are filled before loading. loadDefaults already loads customMap, and the
	 * loadCustomGestures call after it reads the same setting again.
	 */
	public GestureMapper(Context context) {
		this.context  = context;

		// Keys reserved for the app itself
		reservedKeys.add("266240_0_0");
		reservedKeys.add("128_0_0");
		reservedKeys.add("16_0_0");
		reservedKeys.add("1024_0_0");
		reservedKeys.add("2_0_0");

		// gesture code -> default command id
		gestureToCommand.put(128, 1001);
		gestureToCommand.put(64, 1002);
		gestureToCommand.put(512, 1103);
		gestureToCommand.put(256, 1104);

		gestureToCommand.put(2048, 1010);
		gestureToCommand.put(1024, 1009);
		gestureToCommand.put(1088, 1011);
		gestureToCommand.put(2176, 1012);

		gestureToCommand.put(69632, 1003);
		gestureToCommand.put(139264, 1004);
		gestureToCommand.put(20480, 1005);
		gestureToCommand.put(81920, 1006);
		gestureToCommand.put(86016, 1007);
		gestureToCommand.put(172032, 1008);

		gestureToCommand.put(5184, 1013);
		gestureToCommand.put(10368, 1014);
		gestureToCommand.put(5376, 1023);

		gestureToCommand.put(16640, 1051);
		gestureToCommand.put(33280, 1052);
		gestureToCommand.put(66560, 1053);
		gestureToCommand.put(133120, 1054);
		gestureToCommand.put(83200, 1055);
		gestureToCommand.put(166400, 1056);

		loadDefaults();
		loadCustomGestures();
	}


	/**
	 * Removes, in place through the key iterator, every key whose value reads as instanceId.
	 * Because optString turns the int 1000123 into "1000123", it matches numeric values. A null or
	 * empty map returns true; otherwise the result is whether at least one key was removed.
	 */
	public static boolean removeMatchingEntries(JSONObject map, int instanceId) {
		if(map == null || map.length() == 0)
			return true;

		Iterator<String> iterator = map.keys();
		String key;

		int count = 0;
		while(iterator.hasNext()) {
			key = iterator.next();

			if(("" + instanceId).equals(map.optString(key))) {
				iterator.remove();
				count++;
			}
		}

		return count > 0;
	}


	/**
	 * Second-finger direction zero means a single swipe. For example, makeSwipeId(64, 0) is 64,
	 * and makeSwipeId(64, 512) is 64000512.
	 */
	public static int makeSwipeId(int finger1, int finger2) {
		return (finger2 == 0) ?
			finger1 :
			finger1 * 1000000 + finger2;
	}


	/**
	 * nextInt(999999) yields 0..999998, so candidates fall in 1000000..1999998, inside
	 * isCustomId's range. The loop redraws when a candidate equals either value isCustomId
	 * rejects, or when any given map already has it as a key. Called with no maps, it keeps the
	 * first allowed draw.
	 */
	public static int generateUniqueId(JSONObject ... maps) {
		Random rand = new Random();

		int instanceId = 0;
		boolean alreadyExists = true;

		while(alreadyExists) {
			instanceId = rand.nextInt(999999) + 1000000;

			if(instanceId == 2097152 || instanceId == 1048576)
				continue;

			alreadyExists = false;

			for(JSONObject map : maps) {
				// Overwritten per map; the break keeps a true result from being reset by a later
				// map.
				alreadyExists = map.has(instanceId + "");

				if(alreadyExists)
					break;
			}
		}

		return instanceId;
	}


	/**
	 * For example, gestureKey(64, 8, 0) gives "64_8_0", the format of the nativeMap keys.
	 */
	public static String gestureKey(int key, int meta, int repeat) {
		return key + "_" + meta + "_" + repeat;
	}

	/**
	 * Used for character keys. For example, ("b", 0) gives "b_0".
	 */
	public static String keyWithSuffix(String str, int meta) {
		return str + "_" + meta;
	}


	/**
	 * Entries that have "formalname" show their "title"; others show "name". A missing field or a
	 * null entry gives "".
	 */
	public static String getDisplayName(JSONObject entry) {
		if(entry == null)
			return "";

		return entry.optString(hasFormalName(entry) ? "title" : "name", "");
	}


	/**
	 * Returns "id`name" strings for ids 1001 and up; index 0 (id 1000) is skipped. It uses
	 * AppContext's context, so it works without a mapper instance.
	 */
	public static String[] getActionList(boolean includeDynamicFunctions) {
		ArrayList<String> entries = new ArrayList<>(150);
		int i = 1;

		while(i < CommandIds.nameResIds.length) {
			boolean isDynamic = CommandIds.commandIdSet.contains(i + 1000);

			// When true, every command is listed. When false, the condition reduces to !isDynamic,
			// which drops the ids in commandIdSet.
			if(includeDynamicFunctions || includeDynamicFunctions == isDynamic)
				entries.add((i + 1000) + "`" + AppContext.instance.context.getString(CommandIds.nameResIds[i]));

			i++;
		}

		// Both substrings start at the backtick, so entries sort by display name alone.
		// Collections.sort is stable, so equal names keep id order.
		Collections.sort(
			entries,
			(a, b) -> a.substring(a.indexOf("`")).compareTo(b.substring(b.indexOf("`")))
		);


		return entries.toArray(new String[entries.size()]);
	}


	public static GestureMapper getInstance(Context context) {
		if(instance == null)
			instance = new GestureMapper(context);

		return instance;
	}


	/**
	 * This is the same numeric range generateUniqueId draws from, minus the two values it also
	 * skips.
	 */
	public static boolean isCustomId(int commandId) {
		return commandId >= 1000000 &&
			commandId <= 1999999 &&
			commandId != 2097152 &&
			commandId != 1048576;
	}


	public static boolean hasFormalName(JSONObject json) {
		return json != null && json.has("formalname");
	}


	/**
	 * A missing or unparsable setting leaves an empty object, so later customMap.keys() calls have
	 * a map to work on.
	 */
	public void loadCustomGestures() {
		String jsonStr = AppContext.instance.settings.getString("S_10252", null);

		if(jsonStr != null)
			try {
				customMap = new JSONObject(jsonStr);
				return;
			}
			catch(Exception e) { }

		customMap = new JSONObject();
	}


	/**
	 * Reads {"native": {...}, "web": {...}} from S_10235. It returns true only when it installs
	 * maps. With no stored value and fillEmpty set, it installs two empty maps. A malformed value,
	 * or one missing either half, returns false and leaves both maps unchanged.
	 */
	public boolean loadStoredMaps(boolean fillEmpty) {
		String jsonStr = AppContext.instance.settings.getString("S_10235", null);

		// The inner if/else belongs to this null check; the outer else below parses the stored
		// string.
		if(jsonStr == null)
			if(fillEmpty) {
				try {
					nativeMap = new JSONObject();
					webMap = new JSONObject();
					return true;
				}
				catch(Exception e) { }
			}
			else
				return false;

		else
			try {
				// {"native": {}, "web": {}}

				JSONObject json = new JSONObject(jsonStr);

				JSONObject native_json = json.optJSONObject("native");
				JSONObject web_json = json.optJSONObject("web");

				// Both halves are required, so the two maps are always replaced together.
				if(native_json != null && web_json != null) {
					nativeMap = native_json;
					webMap = web_json;

					return true;
				}
			}
			catch(Exception e) { }

		return false;
	}


	/**
	 * With false, the stored maps are deleted first, so loadDefaults rebuilds the built-in
	 * bindings. With true, the stored key survives and loadDefaults reloads it.
	 */
	public void reset(boolean reloadDefaults) {
		if(!reloadDefaults) {
			SettingsStore store = AppContext.instance.settings;
			store.beginEdit();
			store.removeKey("S_10235");
			store.commit();
		}

		webMap = nativeMap = null;

		loadDefaults();
	}


	/**
	 * A null json throws on toString, which is caught and returns false.
	 */
	public boolean saveCustomGestures(JSONObject json) {
		try {
			SettingsStore store = AppContext.instance.settings;
			store.setString("S_10252", json.toString());
			store.commit();
			return true;
		} catch (Exception e) { }

		return false;
	}


	public void saveCurrentMaps() {
		saveMaps(nativeMap, webMap);
	}

	/**
	 * Writes the same two-key shape that loadStoredMaps expects to read back. Any exception is
	 * swallowed, so a failed save leaves the previous setting in place.
	 */
	public void saveMaps(JSONObject nativeMap, JSONObject webMap) {
		try {
			JSONObject json = new JSONObject();
			json.put("native", nativeMap);
			json.put("web", webMap);

			SettingsStore store = AppContext.instance.settings;
			store.beginEdit();
			store.setString("S_10235", json.toString());
			store.commit();
		}
		catch(Exception e) { }
	}


	public void setOverrideEnabled(boolean enabled) {
		overrideEnabled = enabled;
	}


	/**
	 * Appends "id`name (run)" strings, first for customCommands and then for customMap. Values
	 * that are not objects are skipped. A key present in both maps is added twice.
	 */
	public void addCustomEntries(List<String> res) {
		String str;

		if(customCommands != null) {
			Iterator<String> iterator = customCommands.keys();

			while(iterator.hasNext()) {
				str = iterator.next();
				JSONObject entry = customCommands.optJSONObject(str);

				if(entry == null)
					continue;

				res.add(str + "`" + getDisplayName(entry)
					+ " (" + AppUtils.getLocalizedString("msg_run") + ")");
			}
		}

		Iterator<String> iterator = customMap.keys();

		while(iterator != null && iterator.hasNext()) {
			str = iterator.next();
			JSONObject entry = customMap.optJSONObject(str);

			if(entry == null)
				continue;

			res.add(str + "`" + getDisplayName(entry) + " (" + AppUtils.getLocalizedString("msg_run") + ")");
		}
	}


	/**
	 * An unknown code makes get return null. Unboxing that throws, and the catch turns it into
	 * 1000, the undefined command.
	 */
	public int getCommandForCode(int code) {
		try {
			return gestureToCommand.get(code);
		} catch (Exception e) { }

		return 1000;
	}


	/**
	 * With overrideEnabled, the lookup order is overrideWebMap, webMap, overrideNativeMap, then
	 * nativeMap. Otherwise only overrideNativeMap and then nativeMap are checked. The first map
	 * that has the key is used, and a key present nowhere ends at nativeMap.optInt, which returns
	 * 1000.
	 */
	public int getCommandIdForKey(String key) {
		JSONObject map;

		if(overrideEnabled) {
			if(overrideWebMap != null && overrideWebMap.has(key)) {
				map = overrideWebMap;
			} else if(webMap.has(key)) {
				map = webMap;
			} else {
				map = overrideNativeMap != null && overrideNativeMap.has(key) ? overrideNativeMap : nativeMap;
			}
		}

		else {
			map = overrideNativeMap != null && overrideNativeMap.has(key) ? overrideNativeMap : nativeMap;
		}

		return map.optInt(key, 1000);
	}


	/**
	 * Only ids from 1000000 to 1999999 are looked up; the name is the localized "run custom
	 * action" text plus the entry's display name.
	 */
	public String getCustomName(int instanceId) {
		if(instanceId < 1000000 || instanceId > 1999999)
			return null;

		JSONObject entry = null;

		if(customCommands != null && customCommands.has(instanceId + ""))
			entry = customCommands.optJSONObject(instanceId + "");

		else if(customMap != null)
			entry = customMap.optJSONObject(instanceId + "");

		if(entry != null)
			return AppUtils.getLocalizedString("msg_runcustomaction") + " " + getDisplayName(entry);

		return null;
	}


	/**
	 * Ids of 1000000 and above go to getCustomName. Other ids are shifted to an index: 1024
	 * becomes 24, msg_nextheading. An id such as 999 becomes -1 and returns null.
	 */
	public String getCommandName(int id) {
		if(id >= 1000000)
			return getCustomName(id);

		id -= 1000;

		if(id >= 0 && id < nameResIds.length)
			try {
				return context.getString(nameResIds[id]);
			}
			catch(Exception e) {
				return null;
			}

		return null;
	}


	public JSONObject getNativeMap() {
		return nativeMap;
	}


	/**
	 * Entries in the resource array are "id`name". The first four are paired: each yields one
	 * single swipe and three two-part swipes via makeSwipeId, 16 entries in all, so the array
	 * needs at least four entries.
	 */
	public String[] getGestureNames() {
		if(gestureNameCache != null)
			return gestureNameCache;

		ArrayList<String> gestureList = new ArrayList<>(200);
		String names[] = context.getResources().getStringArray(R.array.basicgesturesstr);
		String[] splited;
		int id, id2;
		String name, name2;

		for(int i = 0; i < 4; i++) {
			splited = names[i].split("`");

			id = Integer.valueOf(splited[0]);
			name = splited[1];

			// 1 finger swipes
			gestureList.add(id + "`" + context.getString(R.string.msg_swipe) + " " + name);

			for(int j = 0; j < 4; j++)
				if(i != j) {
					splited = names[j].split("`");

					id2 = Integer.valueOf(splited[0]);
					name2 = splited[1];

					gestureList.add(
						makeSwipeId(id, id2) + "`" +
						context.getString(R.string.msg_swipe) + " " + name + " " + context.getString(R.string.msg_a) + " " + name2);
				}
		}

		// On Android 13 and above, the remaining entries are added as they are. Then every entry
		// is repeated with its id doubled and tripled for two and three fingers, so an id of 64
		// becomes 128 and 192.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			for(int i = 4; i < names.length; i++)
				gestureList.add(names[i]);

			// 2 fingers swipes
			for(int i = 0; i < 4; i++) {
				splited = names[i].split("`");

				id = Integer.valueOf(splited[0]);

				gestureList.add(
					(id + id) + "`" +
						context.getString(R.string.msg_2FingersSwipe) + " " + splited[1]);
			}

			for(int i = 4; i < names.length; i++) {
				splited = names[i].split("`");

				id = Integer.valueOf(splited[0]);

				gestureList.add(
					(id + id) + "`" + splited[1] + " " +
						context.getString(R.string.msg_by2Fingers));
			}

			// 3 fingers swipes
			for(int i = 0; i < 4; i++) {
				splited = names[i].split("`");

				id = Integer.valueOf(splited[0]);

				gestureList.add(
					(id + id + id) + "`" +
						context.getString(R.string.msg_3FingersSwipe) + " " + splited[1]);
			}

			for(int i = 4; i < names.length; i++) {
				splited = names[i].split("`");

				id = Integer.valueOf(splited[0]);

				gestureList.add(
					(id + id + id) + "`" + splited[1] + " " +
						context.getString(R.string.msg_by3Fingers));

			}
		}

		gestureNameCache = gestureList.toArray(new String[gestureList.size()]);

		return gestureNameCache;
	}


	/**
	 * Ids outside the custom range return null. customCommands wins over customMap for the same
	 * id.
	 */
	public JSONObject getEntry(int commandId) {
		if(!isCustomId(commandId))
			return null;

		if(customCommands != null && customCommands.has(commandId + ""))
			return customCommands.optJSONObject(commandId + "");

		return customMap.optJSONObject(commandId + "");
	}


	public JSONObject getCustomMap() {
		return customMap;
	}


	public JSONObject getWebMap() {
		return webMap;
	}


	public boolean isOverrideEnabled() {
		return overrideEnabled;
	}


	/**
	 * Stored maps take priority; the built-in bindings are created only when loadStoredMaps(false)
	 * finds nothing usable.
	 */
	public void loadDefaults() {
		loadCustomGestures();

		if(this.loadStoredMaps(false))
			return;

		nativeMap = new JSONObject();
		webMap = new JSONObject();

		// Default bindings: key_meta_repeat -> command id
		try {
			nativeMap.put(gestureKey(64, 0, 0), 1002);
			nativeMap.put(gestureKey(64, 0, 1), 1049);
			nativeMap.put(gestureKey(64, 0, 2), 1057);
			nativeMap.put(gestureKey(64, 8, 0), 1013);
			nativeMap.put(gestureKey(64, 1, 0), 1011);
			nativeMap.put(gestureKey(512, 0, 0), 1001);
			nativeMap.put(gestureKey(512, 0, 1), 1048);
			nativeMap.put(gestureKey(512, 0, 2), 1058);
			nativeMap.put(gestureKey(512, 8, 0), 1012);
			nativeMap.put(gestureKey(512, 64, 0), 1015);
			nativeMap.put(gestureKey(1, 0, 0), 1047);
			nativeMap.put(gestureKey(1, 0, 1), 1004);
			nativeMap.put(gestureKey(1, 0, 2), 1060);
			nativeMap.put(gestureKey(1, 8, 1), 1005);
			nativeMap.put(gestureKey(1, 8, 2), 1114);
			nativeMap.put(gestureKey(8, 0, 1), 1023);
			nativeMap.put(gestureKey(8, 0, 2), 1094);
			nativeMap.put(gestureKey(8, 0, 0), 1046);
			nativeMap.put(gestureKey(0, 0, 1), 1071);
			nativeMap.put(gestureKey(0, 0, 2), 1073);
			nativeMap.put(gestureKey(0, 0, 6), 1005);
			nativeMap.put(gestureKey(512, 64, 1), 1100);
			// These bindings exist only on Android 13 and above; on older versions webMap stays
			// empty.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				nativeMap.put(gestureKey(32768, 0, 1), 1050);
				nativeMap.put(gestureKey(32768, 0, 0), 1003);
				nativeMap.put(gestureKey(65536, 0, 0), 1013);
				nativeMap.put(gestureKey(98304, 0, 0), 1014);
				nativeMap.put(gestureKey(1024, 0, 1), 1101);
				nativeMap.put(gestureKey(128, 0, 1), 1102);
				nativeMap.put(gestureKey(98304, 0, 2), 1112);
				nativeMap.put(gestureKey(1024, 0, 2), 1008);
				nativeMap.put(gestureKey(192, 0, 1), 1120);
				nativeMap.put(gestureKey(128, 0, 0), 1009);
				nativeMap.put(gestureKey(2, 0, 0), 1110);
				nativeMap.put(gestureKey(1024, 0, 0), 1010);
				nativeMap.put(gestureKey(16, 0, 0), 1111);
				nativeMap.put(gestureKey(262144, 0, 0), 1013);
				nativeMap.put(keyWithSuffix("b", 0), 1015);
				nativeMap.put(keyWithSuffix("B", 0), 1016);
				nativeMap.put(keyWithSuffix("c", 0), 1017);
				nativeMap.put(keyWithSuffix("C", 0), 1018);
				nativeMap.put(keyWithSuffix("e", 0), 1019);
				nativeMap.put(keyWithSuffix("E", 0), 1020);
				nativeMap.put(keyWithSuffix("s", 0), 1021);
				nativeMap.put(keyWithSuffix("S", 0), 1022);

				webMap.put(keyWithSuffix("h", 0), 1024);
				webMap.put(keyWithSuffix("H", 0), 1025);
				webMap.put(keyWithSuffix("1", 0), 1026);
				webMap.put(keyWithSuffix("2", 0), 1028);
				webMap.put(keyWithSuffix("3", 0), 1030);
				webMap.put(keyWithSuffix("4", 0), 1032);
				webMap.put(keyWithSuffix("5", 0), 1034);
				webMap.put(keyWithSuffix("6", 0), 1036);
				// These escaped characters bind the "previous" variant of each heading level,
				// pairing with the "next" bindings on keys 1–6 above.
				webMap.put(keyWithSuffix("\u03b1", 0), 1027);
				webMap.put(keyWithSuffix("\u03b2", 0), 1029);
				webMap.put(keyWithSuffix("\u1f72", 0), 1031);
				webMap.put(keyWithSuffix("\u03b4", 0), 1033);
				webMap.put(keyWithSuffix("\u03b5", 0), 1035);
				webMap.put(keyWithSuffix("\u03c6", 0), 1037);
				webMap.put(keyWithSuffix("k", 0), 1038);
				webMap.put(keyWithSuffix("K", 0), 1039);
				webMap.put(keyWithSuffix("t", 0), 1040);
				webMap.put(keyWithSuffix("T", 0), 1041);
				webMap.put(keyWithSuffix("l", 0), 1042);
				webMap.put(keyWithSuffix("L", 0), 1043);
				webMap.put(keyWithSuffix("f", 0), 1044);
				webMap.put(keyWithSuffix("F", 0), 1045);

			}
		}
		catch(Exception e) { }
	}


	public boolean isEnabled() {
		return enabled;
	}

	public boolean isReserved(String key) {
		return reservedKeys.contains(key);
	}



	/**
	 * Unlike customMap, a missing or invalid string leaves customCommands null, and every reader
	 * checks for that.
	 */
	public void loadCustomCommands(String jsonStr) {
		if(jsonStr != null)
			try {
				customCommands = new JSONObject(jsonStr);
				return;
			}
			catch(Exception e) { }

		customCommands = null;
	}


	/**
	 * getJSONObject throws when either half is missing. In that case, an already assigned
	 * overrideNativeMap is cleared as well, so the two override maps are set or cleared together.
	 */
	public void loadOverrideMaps(String jsonStr) {
		if(jsonStr != null)
			try {
				JSONObject json = new JSONObject(jsonStr);

				overrideNativeMap = json.getJSONObject("native");
				overrideWebMap = json.getJSONObject("web");

				return;
			}
			catch(Exception e) { }

		overrideNativeMap = overrideWebMap = null;
	}
}
