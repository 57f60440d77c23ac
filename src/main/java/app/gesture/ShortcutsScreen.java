/*
 * Shows one shortcut map (native or web, chosen by the launching intent) as a searchable list, and
 * lets the user add, delete or reset shortcuts. onArgumentsLoaded builds the list, either from a
 * profile preference file or from the GestureMapper defaults. Each edit changes activeShortcuts,
 * calls saveShortcuts and then calls onArgumentsLoaded again to rebuild items. Dialog and editor
 * answers come back through onActivityResultHost, which passes them on to those same edit methods.
 * pendingGesture and pendingCommand hold an editor result while the user confirms overwriting an
 * existing shortcut.
 */
package app.gesture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.settings.PrefsBackup;
import app.settings.ProfileList;
import app.settings.SettingsActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

/**
 * Lists and edits the native or web screen reader shortcut map.
 *
 * <p>Shortcuts can be added, deleted and reset to the defaults. When a profile preference
 * file is active, the maps are read from and stored into that file instead of the defaults.
 */
public class ShortcutsScreen extends ListDialogActivity {
        /** Store of the default shortcut maps, command names and gesture names. */
        public GestureMapper shortcutStore;

        /** Selects whether the screen edits the native or web shortcut map. */
        public boolean webMode = false;

        /** Current in-memory shortcut map being displayed and modified. */
        public JSONObject activeShortcuts = null;

        /** Custom action definitions keyed by command id. */
        public JSONObject customActions = null;

        /** Gesture names used to label swipe shortcuts. */
        public String[] gestureTable = null;

        /** Gesture waiting to be assigned, or {@code null} when none is pending. */
        public String pendingGesture = null;

        /** Command waiting to be assigned to the pending gesture. */
        public int pendingCommand = 0;

        /** Current profile preference file or {@code null} when edits target the defaults. */
        public PrefsBackup preferenceFile = null;

        /** Native shortcut map read from the profile preference file. */
        public JSONObject nativeShortcuts = null;

        /** Web shortcut map read from the profile preference file. */
        public JSONObject webShortcuts = null;

        @Override
        public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
                super.onActivityResultHost(requestCode, resultCode, data);
                // Any result that is not OK clears pendingGesture, so a cancelled editor or
                // overwrite dialog leaves no assignment waiting.
                if (resultCode != Activity.RESULT_OK) {
                        this.pendingGesture = null;
                        return;
                }
                switch (requestCode) {
                        case 110:
                                // The reset dialog's chosen position is passed on as the action;
                                // only 2 also strips the stored maps from every profile file.
                                this.resetShortcuts(false, data.getIntExtra("position", 0));
                                break;
                        case 107:
                                int rsh = data.getExtras().getInt("position", 0);
                                // Only position 500 of the delete dialog removes the selected row;
                                // any other answer does nothing.
                                if (rsh == 500) {
                                        this.deleteSelectedItem(false);
                                }
                                break;
                        case 108:
                                this.pendingGesture = data.getStringExtra("gesture");
                                this.pendingCommand = data.getIntExtra("command", 0);
                                // The editor's gesture and command are assigned with overwrite
                                // checking, so reusing a gesture that is already mapped opens the
                                // 518 dialog first.
                                this.assignPendingGesture(true);
                                break;
                        case 518:
                                int pos = data.getExtras().getInt("position", 0);
                                // At the overwrite prompt, any answer other than 500 drops the
                                // pending gesture; 500 assigns it without asking again.
                                if (pos != 500) {
                                        this.pendingGesture = null;
                                        return;
                                }
                                this.assignPendingGesture(false);
                                break;
                }
        }

        @Override
        public boolean canHandleIntent(Intent intent) {
                // webMode must be read before the title is built, because the title suffix depends
                // on it. The extras are written into the intent that is then handed to the base
                // class.
                super.ready = true;
                this.webMode = intent.getBooleanExtra("webshortcuts", false);
                intent.putExtra("title", this.translate("title_shortcuts") + " - " + this.translate(this.webMode ? "title_web" : "title_screenreadersettings"));
                intent.putExtra("strings", new int[]{R.array.nostrings});
                intent.putExtra("searchmode", 1);
                return super.canHandleIntent(intent);
        }

        @Override
        public void updateItem(int index, boolean inline) {
                // When moveAndShow reports no displayable item, the view and speech are left
                // unchanged.
                if (!this.moveAndShow(index, inline)) {
                        return;
                }
                // Here displayText holds the shortcut id of the row, and it is replaced by its
                // readable form, for example "1-shift + a".
                this.displayText = this.describeShortcut(this.displayText);
                String colorAttr = "Color='" + KioskActivity.colors.valueColor + "'";
                this.bodyView.setText(Html.fromHtml(this.currentText + "<br/><font " + colorAttr + ">" + this.displayText + "</font>"));
                if (!inline) {
                        // Speech is skipped for inline refreshes; a disabled item is spoken with
                        // the "not available" prefix.
                        AppContext.instance.speech.speak(((this.hasCodes && this.isDisabled(this.currentItem) ? this.translate("msg_not_available") : "") + this.currentText + " " + this.displayText + this.buildCountText()));
                }
        }

        /**
         * Selecting a row starts no action; edits start from the menu.
         */
        @Override
        public void selectItem(int position) {
        }

        @Override
        public boolean handleMenuAction(int menuId) {
                // Base-class menu ids are handled first. Unknown ids return false, so the caller
                // can treat them as unhandled.
                if (super.handleMenuAction(menuId)) {
                        return true;
                }
                switch (menuId) {
                        case 1:
                                this.resetShortcuts(true, 0);
                                break;
                        case 513:
                                this.onKeyActionU1();
                                break;
                        case 523:
                                this.searchDirection = 1;
                                this.startSearch(1);
                                break;
                        case 527:
                                this.assignPendingGesture(true);
                                break;
                        default:
                                return false;
                }
                return true;
        }

        @Override
        public void onKeyActionS1() {
                // Entry 513 (delete) is disabled when the list is empty. That keeps
                // deleteSelectedItem from indexing an empty items array.
                int[] disabler = this.items.length != 0 ? new int[]{} : new int[]{513};
                String[] menu = null;
                // When a profile preference file is active, the menu has no reset entry, because
                // resetting acts on the GestureMapper defaults.
                menu = this.preferenceFile != null ? AppUtils.getStringArrays(new int[]{R.string.item_gesturesManagerContextMenu_addShortcut, R.string.item_universal_delete, R.string.item_univerzal_find}) : AppUtils.getStringArrays(new int[]{R.string.item_gesturesManagerContextMenu_addShortcut, R.string.item_gesturesManagerContextMenu_reset, R.string.item_universal_delete, R.string.item_univerzal_find});
                this.startStringArrayActivity(this.translate("title_menu"), menu, disabler, 0, 103);
        }

        @Override
        public void onKeyActionU1() {
                // deleteSelectedItem reads items[itemIndex], so an empty or missing list must stop
                // here.
                if (this.items == null || this.items.length == 0) {
                        return;
                }
                this.deleteSelectedItem(true);
        }

        @Override
        public void onArgumentsLoaded(Bundle savedInstanceState) {
                String action;
                String fullId;
                this.shortcutStore = GestureMapper.getInstance(this.getContextHost());
                // A non-null preference file switches every read and write in this screen to that
                // profile instead of the defaults.
                this.preferenceFile = SettingsActivity.settingsHostOrNull();
                if (this.preferenceFile != null) {
                        try {
                                // S_10235 holds one JSON object with a "native" and a "web" map. A
                                // missing key starts from "{}".
                                String rawSettings = this.preferenceFile.getString("S_10235", "{}");
                                JSONObject combined = new JSONObject(rawSettings);
                                // Both maps are created when absent. This lets getJSONObject
                                // succeed, and lets saveShortcuts write both back.
                                if (!combined.has("native")) {
                                        combined.put("native", new JSONObject());
                                }
                                if (!combined.has("web")) {
                                        combined.put("web", new JSONObject());
                                }
                                this.nativeShortcuts = combined.getJSONObject("native");
                                this.webShortcuts = combined.getJSONObject("web");
                                // activeShortcuts is the same object as nativeShortcuts or
                                // webShortcuts, so edits made through it appear in what
                                // saveShortcuts stores.
                                this.activeShortcuts = !this.webMode ? this.nativeShortcuts : this.webShortcuts;
                                this.customActions = new JSONObject(this.preferenceFile.getString("S_10252", "{}"));
                        }
                        catch (Exception e) {
                                // Settings that fail to parse as JSON close the screen instead of
                                // showing a partial list.
                                this.finishActivity();
                                return;
                        }
                } else {
                        this.activeShortcuts = this.webMode ? this.shortcutStore.getWebMap() : this.shortcutStore.getNativeMap();
                }
                // Outside profile mode customActions comes from the store; describeAction still
                // consults it only in profile mode.
                if (this.customActions == null) {
                        this.customActions = this.shortcutStore.getCustomMap();
                }
                // Each row is stored as "index`action`id". The index counts every key, including
                // skipped ones; for example, the second key mapped to 1005 gives "1`<name of
                // 1005>`<key>".
                ArrayList<String> entries = new ArrayList<String>(this.activeShortcuts.length());
                int displayIndex = -1;
                Iterator<String> keys = this.activeShortcuts.keys();
                while (keys.hasNext()) {
                        fullId = keys.next();
                        displayIndex++;
                        int command = this.activeShortcuts.optInt(fullId, 1000);
                        // Values of 1000, and values that optInt cannot read as an int, are left
                        // out of the list.
                        if (command == 1000) {
                                continue;
                        }
                        action = this.describeAction(command);
                        entries.add(displayIndex + "`" + action + "`" + fullId);
                }
                this.items = entries.toArray(new String[entries.size()]);
                // Sort by the action description and shortcut id, ignoring the leading index.
                Arrays.sort(this.items, (l, r) -> {
                        l = l.substring(l.indexOf("`"));
                        r = r.substring(r.indexOf("`"));
                        return l.compareTo(r);
                });
                if (this.gestureTable == null) {
                        this.gestureTable = this.shortcutStore.getGestureNames();
                }
                // itemIndex is clamped after a delete shrinks the list. With an empty list it
                // becomes -1.
                if (this.itemIndex >= this.items.length) {
                        this.itemIndex = this.items.length - 1;
                }
        }

        /**
         * Runs in three stages. With no pending gesture, it opens GestureEditorFragment for the
         * current mode, and the result returns as request 108. If confirmation is asked and the
         * gesture is already mapped, it shows the 518 dialog, naming the existing command through
         * nameResIds[value - 1000]. Otherwise it stores the gesture, saves and reloads.
         */
        public void assignPendingGesture(boolean confirmOverwrite) {
                if (this.pendingGesture == null) {
                        Intent intent = new Intent(this.getContextHost(), UIUniversalActivity.class);
                        intent.putExtra("uiclassname", GestureEditorFragment.class.getCanonicalName());
                        intent.putExtra("webmode", this.webMode);
                        this.startActivityForResultHost(intent, 108);
                        return;
                }
                if (confirmOverwrite && this.activeShortcuts.has(this.pendingGesture)) {
                        this.showDialog(2, this.translate("title_defineshortcut"), String.format(this.translate("msg_shortcutallreadyused"), this.describeShortcut(this.pendingGesture), this.getString2(CommandIds.nameResIds[this.activeShortcuts.optInt(this.pendingGesture) - 1000])), 518, this.translate("title_defineshortcut"), R.array.okcancelstr, new int[0], false);
                        return;
                }
                try {
                        this.activeShortcuts.put(this.pendingGesture, this.pendingCommand);
                        this.saveShortcuts();
                        this.onArgumentsLoaded(null);
                }
                catch (Exception exception) {
                        // empty catch block
                }
                // The pending gesture is cleared even if storing or saving threw. A later call
                // then opens the editor again.
                this.pendingGesture = null;
        }

        /**
         * Builds the spoken or displayed label from a shortcut id split on "_". Ids of the form
         * "0_0_<flags>" read bit 4 as long versus short and bit 1 as 1-shift versus 2-shift. Other
         * ids ending in "_1" or "_2" get a shift prefix. A two-part id with a one-character first
         * part is a key symbol; other ids are swipe gestures looked up in gestureTable.
         */
        public String describeShortcut(String shortcutId) {
                String keyLabel;
                StringBuilder displayBuilder = new StringBuilder(50);
                String[] parts = shortcutId.split("_");
                if (shortcutId.startsWith("0_0_")) {
                        // For example, "0_0_5" gives 5 & 4 = 4, so long, and 5 & 1 = 1, so "
                        // 1-shift".
                        int flags = Integer.valueOf(parts[parts.length - 1]);
                        displayBuilder.append(this.getString2((flags & 4) != 0 ? R.string.msg_long : R.string.msg_short));
                        displayBuilder.append((flags & 1) > 0 ? " 1-shift" : " 2-shift");
                } else if (shortcutId.endsWith("_1")) {
                        displayBuilder.append("1-shift + ");
                } else if (shortcutId.endsWith("_2")) {
                        displayBuilder.append("2-shift + ");
                }
                if (parts.length == 2 && parts[0].length() == 1) {
                        // For example, "a_1" produces "1-shift + " followed by the symbol name
                        // from speech.translateSymbol("a").
                        keyLabel = AppContext.instance.speech.translateSymbol(parts[0]);
                        displayBuilder.append(keyLabel);
                } else if (!shortcutId.startsWith("0_0_")) {
                        // Swipe ids need integer first and second parts. The gestureTable entry is
                        // "id`label", and only the label is shown; when no entry matches, only the
                        // prefix is returned.
                        int index = AppUtils.indexOfIdPrefix(this.gestureTable, GestureMapper.makeSwipeId(Integer.valueOf(parts[0]), Integer.valueOf(parts[1])));
                        if (index >= 0) {
                                keyLabel = this.gestureTable[index].split("`")[1];
                                displayBuilder.append(keyLabel);
                        }
                }
                return displayBuilder.toString();
        }

        public void resetShortcuts(boolean askConfirmation, int action) {
                if (askConfirmation) {
                        // The answer returns as request 110, with the chosen position used as
                        // action.
                        this.showDialog(2, "", this.translate("msg_shortcutsfactoryresetquestion"), 110, this.translate("title_menu"), R.array.shortcutsfactoryresetstr, new int[0], true);
                        return;
                }
                // Defaults are reset first; action 2 then also deletes the saved maps in all
                // profile files, and the list is rebuilt from whatever source is active.
                this.shortcutStore.reset(false);
                if (action == 2) {
                        this.deleteStoredShortcuts();
                }
                this.onArgumentsLoaded(null);
                this.showNotice(4, "", this.translate("msg_operationcomplete"));
        }

        public void deleteStoredShortcuts() {
                File[] files = ProfileList.listProfileFiles();
                // A null or empty profile list means there is nothing to strip.
                if (files == null || files.length == 0) {
                        return;
                }
                for (int i = 0; i < files.length; ++i) {
                        PrefsBackup psf = new PrefsBackup(files[i].getName(), "");
                        // Only files that contain S_10235 are changed and saved; other settings in
                        // the file are kept.
                        if (!psf.hasKey("S_10235")) continue;
                        psf.removeKey("S_10235");
                        psf.save();
                }
        }

        public String describeAction(int actionId) {
                // Custom action labels are used only in profile mode, and only when the action id,
                // as a string key, is in customActions.
                if (this.preferenceFile != null && this.customActions.has("" + actionId)) {
                        return AppUtils.getLocalizedString("msg_runcustomaction") + " " + GestureMapper.getDisplayName(this.customActions.optJSONObject("" + actionId));
                }
                return this.shortcutStore.getCommandName(actionId);
        }

        public void saveShortcuts() {
                if (this.preferenceFile != null) {
                        try {
                                // Both maps are written back together, so the map not being edited
                                // is kept unchanged in S_10235.
                                JSONObject combined = new JSONObject();
                                combined.put("native", this.nativeShortcuts);
                                combined.put("web", this.webShortcuts);
                                this.preferenceFile.putString("S_10235", combined.toString());
                                this.preferenceFile.save();
                        }
                        catch (Exception e) {
                                // empty catch block
                        }
                        // Profile mode never writes through the GestureMapper store.
                        return;
                }
                this.shortcutStore.saveCurrentMaps();
        }

        public void deleteSelectedItem(boolean askConfirmation) {
                if (askConfirmation) {
                        // The answer returns as request 107, where position 500 triggers the
                        // actual delete.
                        this.showIntList(this.translate("title_deleteitem"), R.array.okcancelstr, 107);
                        return;
                }
                String itemKey = this.items[this.itemIndex];
                // The third backtick field of the row is the shortcut id that was used as the key
                // when onArgumentsLoaded built the row.
                String[] parts = itemKey.split("`");
                this.activeShortcuts.remove(parts[2]);
                this.saveShortcuts();
                this.onArgumentsLoaded(null);
        }
}
