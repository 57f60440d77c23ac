/*
 * Loads, saves, lists and deletes key remappings kept in the shared key mapping table and stored
 * as one settings string. Each stored key is a source key code plus module index times 10000,
 * mapped to a target key code, and entries are written as key, backtick, target, separated by
 * semicolons. loadMappings and saveMappings convert between the string and the table, while the
 * list screen shows the table, opens KeyMappingEditor to add entries and saves after every change.
 */
package app.keymap;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class KeyMappingsManager extends ListDialogActivity {
    public String[] moduleNames;
    public static final void loadMappings() {
    	// The table is cleared first, so loading replaces any entries already in memory.
    	String keyMappingList = AppContext.instance.settings.getString("S_10094", "");
    	AppContext.instance.keyMappings.clear();
        if (keyMappingList.length() == 0) {
            // on the alps SOWA N207 device, fall back to built-in mappings
            if (!"alps SOWA N207".equals(Build.MANUFACTURER + " " + Build.MODEL))
                return; // otherwise just finish
            else keyMappingList = "40004`25;50008`131;50008`131;50009`132;50010`133;50011`134;50012`135;50013`136;50014`137;50015`138;50016`139;50007`140;" +
            		"10082`24;10004`25;40066`23;10066`23;40082`24;30005`67;50017`141;50018`142";
        }
    	String[] mappings = keyMappingList.split(";");
    	if (mappings.length == 0) return;
    	for (int i = 0; i < mappings.length; i++) {
    		try {
    			// An entry that is not a number, backtick and number throws and is skipped, so one
    			// bad entry does not stop the rest from loading.
    			String[] map = mappings[i].split("`");
    			int firstKeyCode = Integer.valueOf(map[0]);
    			int secondKeyCode = Integer.valueOf(map[1]);
    			// When a key repeats, the first entry wins and later ones are ignored.
    			if (!AppContext.instance.keyMappings.containsKey(firstKeyCode)) AppContext.instance.keyMappings.put(firstKeyCode, secondKeyCode);
    		} catch (Exception e) {
    		}
    	}
    }

    public static void saveMappings() {
    	StringBuilder mappings = new StringBuilder();
    	for (Integer firstCode: AppContext.instance.keyMappings.keySet()) {
    		if (mappings.length() > 0) mappings.append(";");
    		mappings.append(firstCode + "`" + String.valueOf(AppContext.instance.keyMappings.get(firstCode)));
    	}
    	// An empty table removes the setting instead of storing an empty string, so the next load
    	// takes the empty-setting path.
    	if (mappings.length() > 0) {
    		AppContext.instance.settings.beginEdit();
    		AppContext.instance.settings.setString("S_10094", mappings.toString());
    		AppContext.instance.settings.commit();
    	} else {
    		AppContext.instance.settings.beginEdit();
    		AppContext.instance.settings.removeKey("S_10094");
    		AppContext.instance.settings.commit();
    	}
    }

    @Override
    public void onActivityResultHost(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResultHost(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        // 106 is the request code used when opening KeyMappingEditor; its OK result means a
        // mapping was added to the table, which is saved and shown here.
        if (requestCode == 106) {
            saveMappings();
            refreshMappingList();
            updateItem(0, false);
        }
    }

    @Override
    public boolean canHandleIntent(Intent and_intent) {
        if (activity == null) return false;
        ready = true;
        and_intent.putExtra("strings", new int[]{R.array.nostrings});
        and_intent.putExtra("title", translate("title_keymappings"));
        return super.canHandleIntent(and_intent);
    }

    @Override
    public boolean handleMenuAction(int actionId) {
        switch (actionId) {
        case 0: {
            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("uiclassname", KeyMappingEditor.class.getCanonicalName());
            startActivityForResultHost(intent, 106);
            return true;
        }
        case 1:
            if (items.length == 0) return true;
            // Removes the table entry whose key equals currentItem, then saves and rebuilds the
            // list.
            AppContext.instance.keyMappings.remove(currentItem);
            saveMappings();
            refreshMappingList();
            updateItem(0, false);
            return true;
        default:
            return super.handleMenuAction(actionId);
        }
    }

    @Override
    public void onKeyActionS1() {
        Intent and_intent = new Intent(getContextHost(), UIUniversalActivity.class);
        and_intent.putExtra("strings",
                new int[]{R.array.mappingsmanagercontextstr});
        and_intent.putExtra("title", translate("title_menu"));
        if (items.length == 0)
            and_intent.putExtra("disableditems", new int[]{1});
        and_intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        startActivityForResultHost(and_intent, 103);
    }

    @Override
    public void onArgumentsLoaded(Bundle savedInstanceStateInUIThread) {
        moduleNames = getResources2().getStringArray(R.array.modulesstr);
        refreshMappingList();
    }
    
	public void refreshMappingList() {
		if (AppContext.instance.keyMappings.size() == 0) {
			items = new String[0];
			itemIndex = 0;
			return;
		} else {
			items = new String[AppContext.instance.keyMappings.size()];
			int i = 0;
			for (Integer firstCode: AppContext.instance.keyMappings.keySet()) {
				// The combined key is split back: 30024 gives key code 24 and module index 3.
				int keyCode = firstCode % 10000;
				int actionIndex = firstCode / 10000;
				// Each item starts with the combined key and a backtick, followed by the source
				// key name, an arrow, the target key name and the module name in parentheses.
				items[i++] = firstCode + "`" + KeyEvent.keyCodeToString(keyCode) + "->" + KeyEvent.keyCodeToString(AppContext.instance.keyMappings.get(firstCode)) +
						"(" + moduleNames[AppUtils.indexOfIdPrefix(moduleNames, actionIndex)].split("`")[1] + ")"; 
			}
			// Pulls the current index back inside the list after an entry has been removed.
			if (itemIndex >= items.length) itemIndex = items.length - 1;
		}
	}

	@Override
    public void onKeyActionQ2() {
	    // In state 1 this key deletes the current mapping, the same as menu action 1; otherwise
	    // the base class handles it.
	    if (state == 1) handleMenuAction(1);
	    else super.onKeyActionQ2();
	}
}
