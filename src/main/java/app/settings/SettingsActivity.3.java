package app.settings;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

import app.alarm.TimeAnnouncer;
import app.bluetooth.BluetoothManagerScreen;
import app.calendar.CalendarActivity;
import app.corvus.social.MyCorvusActivity;
import app.core.Colors;
import app.core.ListDialogActivity;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ToneSequences;
import app.editor.BrailleKeyboard;
import app.editor.EditorActivity;
import app.files.FileBrowserActivity;
import app.gesture.ShortcutsScreen;
import app.handlers.TouchGestureHandler;
import app.magnifier.MagnifierActivity;
import app.notifications.MessageStore;
import app.translator.LanguageChooserActivity;
import app.wifi.WifiListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;
import sk.rentario.corvus.screenreader.MyAccessibilityService;

/**
 * Settings list whose selectItem dispatches on the item id. Ids below 10000 are menu commands and
 * screens. Ids from 10000 up are stored settings, most under the key "S_" plus the id.
 */
public class SettingsActivity extends ListDialogActivity {
    /**
     * The option arrays below are used to turn a stored value into a list index via indexOfValue
     * or indexOfNumber.
     */
    public String[] sensitivityOptions;
    public String[] languageOptions;
    public String[] autoBookmarkOptions;
    public String[] menuOptions;
    public String[] beepOnEndOptions;
    public String[] granularityOptions;
    public String[] webGranularityOptions;
    public String[] localityInfoOptions;
    public String[] uiTypeOptions;
    public String[] verbosityOptions;
    public String[] colorSchemeOptions;
    public String[] checkIntervalOptions;
    public String[] callerSayOptions;
    public String[] calendarOptions;
    public String[] setting10140Options;
    public String[] extraOptions;
    public String[] setting10164Options;
    public String[] sayTimeMinuteOptions;
    public String[] brailleInHandsOptions;
    public String[] audioOptions;
    public String[] setting10203Options;
    public String[] defaultOptionNames;
    public String[] setting10219Options;
    public String[] setting10240Options;
    public String defaultText;
    public String alarmToneCache;
    public WifiManager wifiManager = null;
    public BluetoothAdapter bluetoothAdapter = null;
    /**
     * Cached table indexes for 10182 and 10186. -1 means none is cached.
     */
    public int cachedIndex1 = -1;
    public int cachedIndex2 = -1;
    public PrefsBackup accessibilityController = null;

    @Override
    public void selectItem(int position) {
        // The controller is installed for the length of this call and cleared at the end. Early
        // exits must clear it too, as the disabled-item branch does. The returns after the
        // root-directory notice and the missing-sensor notice skip that final clear.
        SettingsStore.getInstance().setController(accessibilityController, true);
        if (isDisabled(position)) {
            SettingsStore.getInstance().setController(null, false);
            return;
        }
        // Both intents are built before the switch with the foreground colour and a default UI
        // class. Cases that replace intent with a new Intent drop those extras unless they put
        // them back. Cases that only add extras open a ListDialogActivity.
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("bodyforeground", Colors.instance.foreground);
        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        // This intent is used by every slider-style parameter (volumes, rate, pitch, inflection).
        // It always opens VoiceSettings at position 0 and passes the item id as "parameter".
        Intent parameterIntent = new Intent(getContextHost(), UIUniversalActivity.class);
        parameterIntent.putExtra("bodyforeground", Colors.instance.foreground);
        parameterIntent.putExtra("uiclassname", VoiceSettings.class.getCanonicalName());
        switch (position) {
            case 107:
            case 162:
            case 253:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("title", translate("title_menu"));
                intent.putExtra("strings", new int[]{R.array.mainmenustr});
                intent.putExtra("position", 0);
                // cmd carries the item id, so the main menu runs that command without showing
                // itself.
                intent.putExtra("cmd", position);
                intent.putExtra("setvisible", false);
                intent.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
                startActivityHost(intent);
                break;
            case 263:
            case 271:
            case 272:
            case 276:
            case 277:
            case 278:
            case 281:
            case 282:
            case 283:
                MainMenuActivity.startMenuCommand(getContextHost(), position, null, null, null);
                break;
            case 177:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("uiclassname", ShortcutsScreen.class.getCanonicalName());
                startActivityHost(intent);
                break;
            case 178:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("uiclassname", WifiListActivity.class.getCanonicalName());
                startActivityHost(intent);
                break;
            case 198:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("uiclassname", BluetoothManagerScreen.class.getCanonicalName());
                startActivityHost(intent);
                break;
            case 204:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("cmd", position);
                intent.putExtra("setvisible", false);
                intent.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
                startActivityHost(intent);
                break;
            case 254:
            case 255:
                // 254 clears calibration slot 0 (the "in hands" layout). 255 clears slot 1 (the
                // "on the table" layout). The notice text uses the same choice.
                BrailleKeyboard.saveCalibration(null, position == 254 ? 0 : 1);
                showNotice(4, "", String.format(translate("msg_braillelayoutcleared"), translate(position == 254 ? "msg_inhands" : "msg_onthetable")));
                // The touch gesture handler is reset only on API level 33 and above. The same
                // guard appears wherever a keyboard or gesture mode changes.
                if (Build.VERSION.SDK_INT >= 33) {
                    TouchGestureHandler.reset();
                }
                break;
            case 275:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("uiclassname", ShortcutsScreen.class.getCanonicalName());
                intent.putExtra("webshortcuts", true);
                startActivityHost(intent);
                break;
            case 279: {
                Context contextHost = getContextHost();
                PrefsBackup prefsBackup = this.accessibilityController;
                // The controller's payload is passed only when a controller exists.
                MainMenuActivity.startMenuCommand(contextHost, 279, prefsBackup != null ? prefsBackup.getPayload() : null, null, null);
                break;
            }
            case 10000:
            case 10001:
                intent.putExtra("title", translate(position == 10000 ? "title_swipe_configuration" : "title_touch_configuration"));
                intent.putExtra("strings", new int[]{R.array.sensitivityvaluesstr});
                // Both items use the same list and the default 2. Request codes 29 and 30 tell the
                // results apart.
                intent.putExtra("position", AppContext.instance.settings.getInt(position == 10000 ? "swipe_sensitivity" : "touch_sensitivity", 2));
                startActivityForResultHost(intent, position == 10000 ? 29 : 30);
                break;
            case 10002:
                AppContext.instance.settings.edit();
                // Every toggle brackets its write between edit() and isAvailable() and then calls
                // updateItem(0, false) so the list redraws. Keep that sequence when adding a
                // toggle.
                AppContext.instance.settings.setBoolean("handle_calls", !AppContext.instance.settings.getBoolean("handle_calls", true));
                AppContext.instance.settings.isAvailable();
                updateItem(0, false);
                break;
            case 10003:
            case 10004:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("title", translate(position == 10003 ? "title_line1_prefix" : "title_line2_prefix"));
                intent.putExtra("text", AppContext.instance.settings.getString(position == 10003 ? "line1prefix" : "line2prefix", ""));
                intent.putExtra("kbdindex", 1);
                intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                // The request code is 35 for line 1 and 36 for line 2.
                startActivityForResultHost(intent, position == 10003 ? 35 : 36);
                break;
            case 10005:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("title", translate("title_securitycode"));
                intent.putExtra("text", AppContext.instance.settings.getString("security_code", "corvus"));
                intent.putExtra("kbdindex", 1);
                intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                startActivityForResultHost(intent, 39);
                break;
            case 10006:
                AppContext.instance.settings.edit();
                AppContext.instance.settings.setBoolean("special_lock", !AppContext.instance.settings.getBoolean("special_lock", false));
                AppContext.instance.settings.isAvailable();
                updateItem(0, false);
                break;
            case 10007:
                // pendingPermissions must be set before ensurePermissions() runs. When permission
                // is not yet granted, nothing opens, and the item has to be chosen again.
                this.pendingPermissions = new String[]{"android.permission.WRITE_SETTINGS"};
                if (ensurePermissions()) {
                    intent.putExtra("title", translate("title_autolock"));
                    intent.putExtra("strings", new int[]{R.array.autolockstr});
                    intent.putExtra("position", AppContext.instance.settings.getInt("auto_lock", 1));
                    startActivityForResultHost(intent, 40);
                    break;
                } else {
                    break;
                }
            case 10008:
                AppContext.instance.settings.edit();
                AppContext.instance.settings.setBoolean("shade", !AppContext.instance.settings.getBoolean("shade", false));
                AppContext.instance.settings.isAvailable();
                // After the toggle, shadeEnabled holds the opposite of the stored flag. For
                // example, stored "shade" true gives shadeEnabled false. toggleShade then runs on
                // that value.
                AppContext.instance.shadeEnabled = !AppContext.instance.settings.getBoolean("shade", false);
                toggleShade(false);
                updateItem(0, false);
                break;
            case 10009:
                // The title is the item's current text rather than a translated key.
                parameterIntent.putExtra("title", this.currentText);
                parameterIntent.putExtra("parameter", 10009);
                parameterIntent.putExtra("strings", new int[]{R.array.volumestr});
                parameterIntent.putExtra("position", 0);
                startActivityHost(parameterIntent);
                break;
            case 10010:
            case 10165:
                // 10010 uses a translated title. 10165 uses the item's current text.
                parameterIntent.putExtra("title", position == 10010 ? translate("title_rate") : this.currentText);
                parameterIntent.putExtra("parameter", position);
                parameterIntent.putExtra("strings", new int[]{R.array.ratestr});
                parameterIntent.putExtra("position", 0);
                startActivityHost(parameterIntent);
                break;
            case 10011:
            case 10250:
                parameterIntent.putExtra("title", translate("title_pitch"));
                parameterIntent.putExtra("parameter", position);
                parameterIntent.putExtra("strings", new int[]{R.array.pitchstr});
                parameterIntent.putExtra("position", 0);
                startActivityHost(parameterIntent);
                break;
            case 10014:
                parameterIntent.putExtra("title", translate("title_alarm_volume"));
                parameterIntent.putExtra("strings", new int[]{R.array.volumestr});
                parameterIntent.putExtra("position", 0);
                parameterIntent.putExtra("parameter", 10014);
                startActivityHost(parameterIntent);
                break;
            case 10015:
                parameterIntent.putExtra("title", translate("title_notifications_volume"));
                parameterIntent.putExtra("strings", new int[]{R.array.volumestr});
                parameterIntent.putExtra("position", 0);
                parameterIntent.putExtra("parameter", 10015);
                startActivityHost(parameterIntent);
                break;
            case 10016:
                parameterIntent.putExtra("title", translate("title_ringer_volume"));
                parameterIntent.putExtra("strings", new int[]{R.array.volumestr});
                parameterIntent.putExtra("position", 0);
                parameterIntent.putExtra("parameter", 10016);
                startActivityHost(parameterIntent);
                break;
            case 10017:
                parameterIntent.putExtra("title", translate("title_system_volume"));
                parameterIntent.putExtra("strings", new int[]{R.array.volumestr});
                parameterIntent.putExtra("position", 0);
                parameterIntent.putExtra("parameter", 10017);
                startActivityHost(parameterIntent);
                break;
            case 10018:
                intent.putExtra("title", translate("title_fontscheme"));
                intent.putExtra("strings", new int[]{R.array.font_schemestr});
                intent.putExtra("position", AppContext.instance.settings.getInt("font_scheme", 0));
                intent.putExtra("uiclassname", TextSizeActivity.class.getCanonicalName());
                startActivityForResultHost(intent, 47);
                break;
            case 10019:
                intent.putExtra("title", translate("title_keyboardmodel"));
                if (AppContext.instance.keyboardModel.getModelNames() != null) {
                    intent.putExtra("stringarray", AppContext.instance.keyboardModel.getModelNames());
                } else {
                    // When the keyboard model has no names, the resource list is used with the
                    // braille and qwerty strings added. 10080 and 10081 below use the array alone.
                    intent.putExtra("strings", new int[]{R.array.settingskeyboardmodelsstr, R.string.item_optionKeyboardModel_braille, R.string.item_optionKeyboardModel_qwerty});
                }
                intent.putExtra("position", AppContext.instance.settings.getInt("S_10019", 0));
                startActivityForResultHost(intent, 83);
                break;
            case 10020:
                AppContext.instance.settings.edit();
                AppContext.instance.settings.setBoolean("invert_15", !AppContext.instance.settings.getBoolean("invert_15", false));
                AppContext.instance.settings.isAvailable();
                updateItem(0, false);
                break;
            case 10021:
                AppContext.instance.settings.edit();
                AppContext.instance.settings.setBoolean("announce_first_touch", !AppContext.instance.settings.getBoolean("announce_first_touch", true));
                AppContext.instance.settings.isAvailable();
                updateItem(0, false);
                break;
            case 10013:
            case 10027:
            case 10034:
            case 10064:
            case 10069:
            case 10079:
            case 10093:
            case 10107:
            case 10121:
            case 10124:
            case 10133:
            case 10135:
            case 10171:
            case 10217:
            case 10221:
            case 10233:
            case 10236:
            case 10237:
            case 10238:
            case 10239:
            case 10243:
            case 10257:
            case 10270:
            case 10271:
                AppContext.instance.settings.edit();
                // These ids read as true when never stored. The list further down reads as false.
                // Moving an id between the two lists flips the value for every user who never
                // touched that setting.
                AppContext.instance.settings.setBoolean("S_" + position, !AppContext.instance.settings.getBoolean("S_" + position, true));
                AppContext.instance.settings.isAvailable();
                updateItem(0, false);
                break;
            case 10022:
                intent.putExtra("title", translate("title_missed_notifier"));
                intent.putExtra("strings", new int[]{R.array.missedeventsnotifierstr});
                intent.putExtra("position", AppContext.instance.settings.getInt("missed_events_notifier", 0));
                startActivityForResultHost(intent, 50);
                break;
            case 10023:
                // Ringtone and notification sound come from system settings and need
                // WRITE_SETTINGS. The alarm tone below comes from the app's own settings and needs
                // no permission.
                this.pendingPermissions = new String[]{"android.permission.WRITE_SETTINGS"};
                if (ensurePermissions()) {
                    intent = new Intent(getContextHost(), UIUniversalActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("uri", Settings.System.getString(getContentResolver(), "ringtone"));
                    intent.putExtra("bodyforeground", Colors.instance.foreground);
                    intent.putExtra("uiclassname", RingtoneChooser.class.getCanonicalName());
                    // Ringtone, notification sound and alarm tone all return under request code
                    // 59. The "type" extra (1, 2 or 4) tells them apart.
                    startActivityForResultHost(intent, 59);
                    break;
                } else {
                    break;
                }
            case 10024:
                this.pendingPermissions = new String[]{"android.permission.WRITE_SETTINGS"};
                if (ensurePermissions()) {
                    intent = new Intent(getContextHost(), UIUniversalActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("uri", Settings.System.getString(getContentResolver(), "notification_sound"));
                    intent.putExtra("bodyforeground", Colors.instance.foreground);
                    intent.putExtra("uiclassname", RingtoneChooser.class.getCanonicalName());
                    startActivityForResultHost(intent, 59);
                    break;
                } else {
                    break;
                }
            case 10025:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("type", 4);
                // The empty default passes an empty uri when no alarm tone was chosen.
                intent.putExtra("uri", AppContext.instance.settings.getString("alarmtone", ""));
                intent.putExtra("bodyforeground", Colors.instance.foreground);
                intent.putExtra("uiclassname", RingtoneChooser.class.getCanonicalName());
                startActivityForResultHost(intent, 59);
                break;
            case 10026:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("title", translate("title_speechvolumeduringcall"));
                // The volume is edited as text, so the stored int is turned into a string. The
                // default is 100. min_length 1 rejects an empty entry.
                intent.putExtra("text", "" + AppContext.instance.settings.getInt("duringcallspeech_volume", 100));
                intent.putExtra("allowedkeyboards", ToneSequences.beepPattern);
                intent.putExtra("kbdindex", 1);
                intent.putExtra("min_length", 1);
                intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                startActivityForResultHost(intent, 61);
                break;
            case 10029:
                intent.putExtra("title", translate("title_drawing_sensitivity"));
                intent.putExtra("strings", new int[]{R.array.sensitivityvaluesstr});
                intent.putExtra("position", AppContext.instance.settings.getInt("S_10029", 4));
                startActivityForResultHost(intent, 62);
                break;
            case 10012:
            case 10028:
            case 10030:
            case 10031:
            case 10033:
            case 10063:
            case 10065:
            case 10071:
            case 10072:
            case 10073:
            case 10084:
            case 10086:
            case 10109:
            case 10126:
            case 10127:
            case 10130:
            case 10134:
            case 10141:
            case 10143:
            case 10145:
            case 10163:
            case 10166:
            case 10170:
            case 10188:
            case 10202:
            case 10216:
            case 10234:
            case 10242:
            case 10247:
            case 10248:
            case 10253:
            case 10254:
            case 10255:
            case 10256:
            case 10258:
            case 10263:
            case 10264:
            case 10266:
                AppContext.instance.settings.edit();
                // These ids read as false when never stored. Keep each id in exactly one of the
                // two default groups.
                AppContext.instance.settings.setBoolean("S_" + position, !AppContext.instance.settings.getBoolean("S_" + position, false));
                AppContext.instance.settings.isAvailable();
                updateItem(0, false);
                break;
            case 10032:
                // Only switching S_10032 on is guarded. It needs a running accessibility service
                // and S_10035 on (default true). Switching it off is always allowed.
                if (!AppContext.instance.settings.getBoolean("S_10032", true) && (MyAccessibilityService.getServiceInstance() == null || !AppContext.instance.settings.getBoolean("S_10035", true))) {
                    showNotice(4, "", translate("msg_worksonlywithactivescreenreader"));
                    break;
                }
                AppContext.instance.settings.edit();
                AppContext.instance.settings.setBoolean("S_10032", !AppContext.instance.settings.getBoolean("S_10032", true));
                AppContext.instance.settings.isAvailable();
                updateItem(0, false);
                break;
            case 10035:
                AppContext.instance.settings.edit();
                AppContext.instance.settings.setBoolean("S_10035", !AppContext.instance.settings.getBoolean("S_10035", true));
                AppContext.instance.settings.isAvailable();
                // The touch region is refreshed directly only when no controller was passed in.
                if (this.accessibilityController == null) {
                    MyAccessibilityService.updateTouchRegion();
                }
                updateItem(0, false);
                break;
            case 10036:
                intent.putExtra("title", translate("title_select_language"));
                intent.putExtra("strings", new int[]{R.array.languagesstr});
                // Items listed by getHiddenLanguageCodes() are shown disabled.
                intent.putExtra("position", indexOfValue(this.languageOptions, AppContext.instance.settings.getInt("S_10036", -1)));
                intent.putExtra("disableditems", getHiddenLanguageCodes());
                startActivityForResultHost(intent, 64);
                break;
            case 10039:
                // Wi-Fi and the hotspot exclude each other, so the other item is disabled while one is on.
                if (this.wifiManager.isWifiEnabled()) {
                    // If Wi-Fi is on now, it is about to be turned off, so nothing stays disabled.
                    // Otherwise the hotspot item 10040 is disabled before Wi-Fi is enabled.
                    disabledItems = new int[0];
                } else {
                    disabledItems = new int[]{10040};
                }
                this.wifiManager.setWifiEnabled(!this.wifiManager.isWifiEnabled());
                updateItem(0, false);
                break;
            case 10040:
                if (isWifiApEnabled()) {
                    // If the hotspot is on now, it is about to be turned off, so nothing stays
                    // disabled. Otherwise Wi-Fi item 10039 is disabled.
                    disabledItems = new int[0];
                } else {
                    disabledItems = new int[]{10039};
                }
                toggleWifiAp();
                updateItem(0, false);
                break;
            case 10041:
                toggleMobileData();
                break;
            case 10042:
                if (this.bluetoothAdapter.isEnabled()) {
                    this.bluetoothAdapter.disable();
                } else {
                    this.bluetoothAdapter.enable();
                }
                updateItem(0, false);
                break;
            case 10043:
            case 10044:
            case 10045:
            case 10046:
            case 10047:
            case 10048:
            case 10049:
            case 10050:
            case 10051:
            case 10052:
            case 10053:
            case 10054:
            case 10055:
            case 10056:
            case 10057:
            case 10058:
            case 10059:
            case 10060:
            case 10061:
            case 10062:
            case 10190:
            case 10191:
            case 10192:
            case 10193:
            case 10194:
            case 10195:
            case 10196:
            case 10197:
            case 10198:
            case 10199:
                if (menuOptions == null) {
                    // The menu strings are loaded on first use and then kept for later selections
                    // of any of these ids.
                    menuOptions = MainMenuActivity.getMenuStrings(true);
                }
                intent.putExtra("title", displayText);
                intent.putExtra("stringarray", menuOptions);
                // indexOfValue maps the stored value to a list index. An unset key reads as -1.
                intent.putExtra("position", indexOfValue(menuOptions, AppContext.instance.settings.getInt("S_" + position, -1)));
                intent.putExtra("defaultitem", -100);
                intent.putExtra("searchmode", 1);
                // The request code equals the item id, so the result handler can recover which key
                // to store.
                startActivityForResultHost(intent, position);
                break;
            case 10068:
                intent.putExtra("title", translate("title_autobookmarkssettings"));
                intent.putExtra("strings", new int[]{R.array.autobookmarksvaluesstr});
                intent.putExtra("position", AppUtils.indexOfNumber(this.autoBookmarkOptions, AppContext.instance.settings.getInt("S_10068", 0)));
                startActivityForResultHost(intent, 76);
                break;
            case 10070:
            case 10074:
            case 10083: {
                String storedPath = AppContext.instance.settings.getString("S_" + position, null);
                File fileValue;
                if (storedPath == null) {
                    fileValue = null;
                } else {
                    fileValue = new File(storedPath);
                }
                // The browser falls back to external storage when the stored path is absent,
                // missing on disk, or not a directory.
                String browsePath = fileValue == null || !fileValue.exists() || !fileValue.isDirectory() ? Environment.getExternalStorageDirectory().getAbsolutePath() : storedPath;
                Intent browserIntent = new Intent(getContextHost(), UIUniversalActivity.class);
                browserIntent.putExtra("directorybrowser", true);
                browserIntent.putExtra("chooser", true);
                browserIntent.putExtra("path", browsePath);
                browserIntent.putExtra("bodyforeground", Colors.instance.foreground);
                browserIntent.putExtra("uiclassname", FileBrowserActivity.class.getCanonicalName());
                // The request code is 77 for 10070 and 80 for 10074. 10083 uses its own id.
                startActivityForResultHost(browserIntent, position == 10070 ? 77 : position == 10074 ? 80 : 10083);
                break;
            }
            case 10075: {
                String rootPath = AppContext.instance.settings.getString("S_10074", null);
                File rootDir;
                if (rootPath != null) {
                    rootDir = new File(rootPath);
                } else {
                    rootDir = null;
                }
                if (rootDir != null && rootDir.exists() && rootDir.isDirectory()) {
                    // The stored relative path is appended to the root with no separator inserted.
                    // For example, root "/sdcard/Books" plus "/Novels" gives
                    // "/sdcard/Books/Novels". The root is also passed so the browser is bounded by
                    // it.
                    String browsePath = rootPath + AppContext.instance.settings.getString("S_10075", "");
                    Intent browserIntent = new Intent(getContextHost(), UIUniversalActivity.class);
                    browserIntent.putExtra("directorybrowser", true);
                    browserIntent.putExtra("chooser", true);
                    browserIntent.putExtra("path", browsePath);
                    browserIntent.putExtra("root", rootDir.getAbsolutePath());
                    browserIntent.putExtra("bodyforeground", Colors.instance.foreground);
                    browserIntent.putExtra("uiclassname", FileBrowserActivity.class.getCanonicalName());
                    startActivityForResultHost(browserIntent, 81);
                    break;
                }
                showNoticeCode(4, "", translate("msg_configurerootdirfirst"), -1);
                // Returns rather than breaks, so the final controller clear does not run on this
                // path.
                return;
            }
            case 10076:
                intent.putExtra("title", translate("title_recorderquality"));
                intent.putExtra("strings", new int[]{R.array.recordingqualitystr});
                intent.putExtra("position", AppContext.instance.settings.getInt("S_10076", 3));
                startActivityForResultHost(intent, 82);
                break;
            case 10080:
            case 10081:
                intent.putExtra("title", translate("title_keyboardmodel"));
                if (AppContext.instance.keyboardModel.getModelNames() != null) {
                    intent.putExtra("stringarray", AppContext.instance.keyboardModel.getModelNames());
                } else {
                    intent.putExtra("strings", new int[]{R.array.settingskeyboardmodelsstr});
                }
                intent.putExtra("position", AppContext.instance.settings.getInt("S_" + position, 0));
                // 10081 returns under 85 and 10080 under 84.
                startActivityForResultHost(intent, position == 10081 ? 85 : 84);
                break;
            case 10085:
                intent.putExtra("title", translate("title_shortshiftinterval"));
                intent.putExtra("stringarray", this.beepOnEndOptions);
                // The stored value is one-based and the list index zero-based. The default 3
                // selects index 2.
                intent.putExtra("position", AppContext.instance.settings.getInt("S_10085", 3) - 1);
                startActivityForResultHost(intent, 10085);
                break;
            case 10087:
            case 10088:
            case 10089:
            case 10090:
            case 10091:
            case 10092:
            case 10224:
                if (position == 10224) {
                    // Only 10224 gets disabled entries. They come from the comma list in S_10222,
                    // with an empty array passed as the fallback.
                    intent.putExtra("disableditems", AppUtils.parseIntList(AppContext.instance.settings.getString("S_10222", null), new int[0]));
                }
                intent.putExtra("title", displayText);
                intent.putExtra("stringarray", granularityOptions);
                // The key and the request code come from currentItem, not from position.
                intent.putExtra("position", indexOfValue(granularityOptions, AppContext.instance.settings.getInt("S_" + currentItem, 0)));
                intent.putExtra("defaultitem", -100);
                startActivityForResultHost(intent, currentItem);
                break;
            case 10095:
                AppContext.instance.settings.edit();
                AppContext.instance.settings.setBoolean("S_10095", !AppContext.instance.settings.getBoolean("S_10095", false));
                AppContext.instance.settings.isAvailable();
                updateItem(0, false);
                // The warning is shown only when the flag has just been switched on.
                if (AppContext.instance.settings.getBoolean("S_10095", false)) {
                    showNotice(2, "", translate("msg_locationonmainscreenwarning"));
                }
                break;
            case 10096:
                intent.putExtra("title", translate("title_locationshortinfo"));
                intent.putExtra("strings", new int[]{R.array.shortlocalityinfostr});
                intent.putExtra("position", indexOfValue(this.localityInfoOptions, AppContext.instance.settings.getInt("S_10096", 3)));
                startActivityForResultHost(intent, 10096);
                break;
            case 10097:
                intent.putExtra("title", translate("title_uitype"));
                // The physical-button choices are appended only when the keyboard model reports
                // physical buttons. The stored index can then point past the shorter list.
                intent.putExtra("strings", AppContext.instance.keyboardModel.hasPhysicalButtons() ? new int[]{R.array.uitypesstr, R.array.uitypesphysicalbuttonsstr} : new int[]{R.array.uitypesstr});
                intent.putExtra("position", indexOfValue(this.uiTypeOptions, AppContext.instance.settings.getInt("S_10097", 0)));
                startActivityForResultHost(intent, 10097);
                break;
            case 10100:
                // Clearing S_10100 happens at once and also deactivates and refreshes speech.
                // Setting it goes through confirmation dialog 107 instead.
                if (AppContext.instance.settings.getBoolean("S_10100", false)) {
                    AppContext.instance.settings.edit();
                    AppContext.instance.settings.setBoolean("S_10100", false);
                    AppContext.instance.settings.isAvailable();
                    AppContext.instance.speech.setActive(false);
                    AppContext.instance.speech.refresh();
                    updateItem(0, false);
                    break;
                }
                showDialog(2, translate("title_deactivatespeech"), translate("msg_reallystoptts"), 107, translate("title_deactivatespeech"), R.array.okcancelstr, null, false);
                break;
            case 10101:
                // Clearing S_10101 is immediate. Setting it goes through confirmation dialog 108.
                if (AppContext.instance.settings.getBoolean("S_10101", false)) {
                    AppContext.instance.settings.edit();
                    AppContext.instance.settings.setBoolean("S_10101", false);
                    AppContext.instance.settings.isAvailable();
                    updateItem(0, false);
                    break;
                }
                showDialog(2, translate("title_deactivatespeech"), translate("msg_reallyusegesturetostoptts"), 108, translate("title_deactivatespeech"), R.array.okcancelstr, null, false);
                break;
            case 10104:
                intent.putExtra("title", translate("title_verbosity"));
                intent.putExtra("strings", new int[]{R.array.verbosityprofilesstr});
                intent.putExtra("position", indexOfValue(this.verbosityOptions, AppContext.instance.settings.getInt("S_10104", 0)));
                startActivityForResultHost(intent, position);
                break;
            case 10106:
                intent.putExtra("title", translate("title_colorscheme"));
                intent.putExtra("strings", new int[]{R.array.colorschemestr});
                intent.putExtra("position", indexOfValue(this.colorSchemeOptions, AppContext.instance.settings.getInt("S_10106", 0)));
                startActivityForResultHost(intent, position);
                break;
            case 10108:
                intent.putExtra("title", translate("title_displaymode"));
                intent.putExtra("stringarray", MagnifierActivity.colorEffects);
                intent.putExtra("position", AppContext.instance.settings.getInt("S_10108", 0));
                startActivityForResultHost(intent, 10108);
                break;
            case 10110:
                intent.putExtra("title", translate("title_zoom"));
                intent.putExtra("stringarray", MagnifierActivity.zoomLevels);
                intent.putExtra("position", AppContext.instance.settings.getInt("S_10110", 0));
                startActivityForResultHost(intent, 10110);
                break;
            case 10114:
                intent.putExtra("title", this.currentText + ":");
                intent.putExtra("strings", new int[]{R.array.notificationscheckintervalvaluesstr});
                intent.putExtra("position", indexOfValue(this.checkIntervalOptions, AppContext.instance.settings.getInt("S_10114", 1)));
                startActivityForResultHost(intent, 10114);
                break;
            case 10120:
                intent.putExtra("title", this.currentText);
                intent.putExtra("stringarray", this.beepOnEndOptions);
                // Same one-based storage as S_10085 and the same option array.
                intent.putExtra("position", AppContext.instance.settings.getInt("S_10120", 3) - 1);
                startActivityForResultHost(intent, 10120);
                break;
            case 10122:
                intent.putExtra("title", this.currentText);
                intent.putExtra("strings", new int[]{R.array.saycallerstr});
                intent.putExtra("position", AppUtils.indexOfNumber(this.callerSayOptions, AppContext.instance.settings.getInt("S_10122", 0)));
                startActivityForResultHost(intent, 10122);
                break;
            case 10125:
                // The calendar id is narrowed to int before lookup.
                showArrayPicker(this.currentText, this.calendarOptions, null, AppUtils.indexOfNumber(this.calendarOptions, (int) CalendarActivity.getSelectedCalendarId()), position);
                break;
            case 10128:
                toggleDeviceFeature();
                break;
            case 10136:
            case 10137:
                // Every colon in the label gets the unit inserted before it. For example,
                // "Distance:" becomes "Distance(<metres text>):". The defaults are 5 for 10136 and
                // 100 for 10137.
                showNumberInput(this.currentText.replace(":", "(" + translate("msg_inmetres") + "):"), AppContext.instance.settings.getInt("S_" + position, position == 10136 ? 5 : 100), 1, position);
                break;
            case 10138:
            case 10139:
                // These are float settings edited as text, so the default shows as "20.0" or
                // "2.0".
                showTextInput(this.currentText.replace(":", "(" + translate("msg_kmperhour") + "):"), "" + AppContext.instance.settings.getFloat("S_" + position, position == 10138 ? 20.0F : 2.0F), 1, position);
                break;
            case 10140:
                showArrayPicker(this.currentText, this.setting10140Options, null, AppUtils.indexOfNumber(this.setting10140Options, AppContext.instance.settings.getInt("S_10140", 1)), position);
                break;
            case 10154:
                showNumberInput(this.currentText, AppContext.instance.settings.getInt("S_" + position, 10), 1, position);
                break;
            case 10158:
            case 10159:
            case 10160:
                intent.putExtra("title", this.currentText);
                intent.putExtra("strings", new int[]{R.array.musicplayerampsettingsstr});
                intent.putExtra("position", AppContext.instance.settings.getInt("S_" + position, 1));
                startActivityForResultHost(intent, position);
                break;
            case 10164:
                showArrayPicker(this.currentText, this.setting10164Options, null, AppUtils.indexOfNumber(this.setting10164Options, AppContext.instance.settings.getInt("S_10164", 1)), position);
                break;
            case 10172:
                intent.putExtra("title", displayText);
                intent.putExtra("strings", new int[]{R.array.stopwatch1shiftmodesettingoptionsstr});
                intent.putExtra("position", AppContext.instance.settings.getInt("S_10172", 0));
                startActivityForResultHost(intent, 10172);
                break;
            case 10173: {
                // Each of the 24 entries is built as the hour, a backtick, then the hour again,
                // for example "7`7". Hours 8 to 18 are preselected when nothing is stored.
                String[] hours = new String[24];
                for (int hour = 0; hour < 24; hour++) {
                    hours[hour] = hour + "`" + hour;
                }
                int[] selectedHours = AppUtils.parseIntList(AppContext.instance.settings.getString("S_10173", "8,9,10,11,12,13,14,15,16,17,18"), new int[0]);
                showMultiChoice(this.currentText, hours, selectedHours, 10173);
                break;
            }
            case 10174:
                intent.putExtra("title", displayText);
                intent.putExtra("strings", new int[]{R.array.saytimeminutesstr});
                intent.putExtra("position", AppUtils.indexOfNumber(this.sayTimeMinuteOptions, AppContext.instance.settings.getInt("S_10174", 6)));
                startActivityForResultHost(intent, 10174);
                break;
            case 10175:
            case 10177:
            case 10178:
                AppContext.instance.settings.edit();
                AppContext.instance.settings.setBoolean("S_" + position, !AppContext.instance.settings.getBoolean("S_" + position, false));
                AppContext.instance.settings.isAvailable();
                updateItem(0, false);
                // Toggling any of these reschedules the time announcer so the change takes effect.
                TimeAnnouncer.getInstance(getContextHost()).schedule();
                break;
            case 10176:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("uri", AppContext.instance.settings.getString("S_10176", ""));
                intent.putExtra("bodyforeground", Colors.instance.foreground);
                intent.putExtra("uiclassname", RingtoneChooser.class.getCanonicalName());
                startActivityForResultHost(intent, 10176);
                break;
            case 10182:
            case 10186:
                intent.putExtra("title", displayText);
                intent.putExtra("stringarray", BrailleKeyboard.loadTables(false));
                // Both ids share the table list. Each looks up its own cached index.
                // loadTables(false) is called once for the list and once for the lookup.
                intent.putExtra("position", AppUtils.indexOfNumber(BrailleKeyboard.loadTables(false), position == 10182 ? this.cachedIndex1 : this.cachedIndex2));
                intent.putExtra("searchmode", 1);
                startActivityForResultHost(intent, position);
                break;
            case 10183:
                // Only enabling is guarded. It is refused when the sensor manager has no default
                // sensor of that type. Disabling is always allowed. This branch returns, so the
                // controller is not cleared.
                if (!AppContext.instance.settings.getBoolean("S_10183", false) && ((SensorManager) getSystemService2("sensor")).getDefaultSensor(1) == null) {
                    showNotice(1, "", translate("msg_notavailableonyourdevice"));
                    return;
                }
                AppContext.instance.settings.edit();
                AppContext.instance.settings.setBoolean("S_10183", !AppContext.instance.settings.getBoolean("S_10183", false));
                AppContext.instance.settings.isAvailable();
                updateItem(0, false);
                break;
            case 10184:
                // S_10184 and S_10185 may never both be off. Turning one off while the other is
                // already off shows a notice instead of writing. The gesture reset and the redraw
                // still run in both branches.
                if (AppContext.instance.settings.getBoolean("S_10184", false) && !AppContext.instance.settings.getBoolean("S_10185", true)) {
                    showNotice(1, "", translate("msg_onemodemustbeon"));
                } else {
                    AppContext.instance.settings.edit();
                    AppContext.instance.settings.setBoolean("S_10184", !AppContext.instance.settings.getBoolean("S_10184", false));
                    AppContext.instance.settings.isAvailable();
                }
                if (Build.VERSION.SDK_INT >= 33) {
                    TouchGestureHandler.reset();
                }
                updateItem(0, false);
                break;
            case 10185:
                // Mirror of the S_10184 rule with the defaults swapped: S_10185 defaults to true,
                // S_10184 to false.
                if (AppContext.instance.settings.getBoolean("S_10185", true) && !AppContext.instance.settings.getBoolean("S_10184", false)) {
                    showNotice(1, "", translate("msg_onemodemustbeon"));
                } else {
                    AppContext.instance.settings.edit();
                    AppContext.instance.settings.setBoolean("S_10185", !AppContext.instance.settings.getBoolean("S_10185", true));
                    AppContext.instance.settings.isAvailable();
                }
                if (Build.VERSION.SDK_INT >= 33) {
                    TouchGestureHandler.reset();
                }
                updateItem(0, false);
                break;
            case 10187:
                AppContext.instance.settings.edit();
                AppContext.instance.settings.setBoolean("S_10187", !AppContext.instance.settings.getBoolean("S_10187", false));
                AppContext.instance.settings.isAvailable();
                if (Build.VERSION.SDK_INT >= 33) {
                    TouchGestureHandler.reset();
                }
                updateItem(0, false);
                break;
            case 10189:
                intent.putExtra("title", this.currentText);
                intent.putExtra("stringarray", this.brailleInHandsOptions);
                startActivityForResultHost(intent, position);
                break;
            case 10200:
                // Speech volume opens only on API level 26 and above with S_10128 on. Otherwise a
                // notice is shown.
                if (Build.VERSION.SDK_INT >= 26 && AppContext.instance.settings != null && AppContext.instance.settings.getBoolean("S_10128", false)) {
                    parameterIntent.putExtra("title", translate("title_speech_volume"));
                    parameterIntent.putExtra("parameter", 10200);
                    parameterIntent.putExtra("strings", new int[]{R.array.volumestr});
                    parameterIntent.putExtra("position", 0);
                    startActivityHost(parameterIntent);
                    break;
                }
                showNotice(4, "", translate("msg_onlywhenusingaccstream"));
                break;
            case 10201:
                // Like 10200 this needs S_10128, but it has no API-level check.
                if (!AppContext.instance.settings.getBoolean("S_10128", false)) {
                    showNotice(4, "", translate("msg_onlywhenusingaccstream"));
                    break;
                }
                intent.putExtra("title", this.currentText);
                intent.putExtra("stringarray", this.audioOptions);
                intent.putExtra("position", AppUtils.indexOfNumber(this.audioOptions, AppContext.instance.settings.getInt("S_10201", 0)));
                startActivityForResultHost(intent, position);
                break;
            case 10203:
            case 10219:
            case 10240:
                intent.putExtra("title", this.currentText);
                intent.putExtra("stringarray", position == 10203 ? this.setting10203Options : position == 10219 ? this.setting10219Options : this.setting10240Options);
                // 10203 defaults to 1 and the other two to 0. The same ternary picks the array for
                // the list and for the lookup, so keep them in step.
                intent.putExtra("position", AppUtils.indexOfNumber(position == 10203 ? this.setting10203Options : position == 10219 ? this.setting10219Options : this.setting10240Options, AppContext.instance.settings.getInt("S_" + position, position == 10203 ? 1 : 0)));
                startActivityForResultHost(intent, position);
                break;
            case 10208: {
                // updated is the new stored value. When it is false, the domains are added to the
                // message store. When it is true, they are removed.
                boolean updated = !AppContext.instance.settings.getBoolean("S_10208", true);
                AppContext.instance.settings.edit();
                AppContext.instance.settings.setBoolean("S_10208", updated);
                AppContext.instance.settings.isAvailable();
                MessageStore messageStore = MessageStore.getInstance(getContextHost());
                if (!updated) {
                    messageStore.addDomains(MyCorvusActivity.domains);
                    updateItem(0, false);
                    break;
                } else {
                    messageStore.removeDomains(MyCorvusActivity.domains);
                    updateItem(0, false);
                    break;
                }
            }
            case 10209:
                AppContext.instance.settings.edit();
                AppContext.instance.settings.setBoolean("S_10209", !AppContext.instance.settings.getBoolean("S_10209", false));
                AppContext.instance.settings.isAvailable();
                AppContext.instance.keyboardModel.reload();
                // After the keyboard model reloads, the main screen opens instead of this item
                // redrawing.
                openMainScreen();
                break;
            case 10210: {
                // Speech is reset before configure receives the new value, so the engine is
                // rebuilt with it.
                boolean xvalue = !AppContext.instance.settings.getBoolean("S_10210", false);
                AppContext.instance.settings.edit();
                AppContext.instance.settings.setBoolean("S_10210", xvalue);
                AppContext.instance.settings.isAvailable();
                AppContext.instance.speech.reset();
                AppContext.instance.speech.configure(xvalue, false);
                updateItem(0, false);
                break;
            }
            case 10211: {
                intent.putExtra("uiclassname", EspeakActivity.class.getCanonicalName());
                intent.putExtra("title", this.currentText);
                intent.putExtra("setwhat", 1);
                intent.putExtra("stringarray", this.defaultOptionNames);
                int index = AppUtils.indexOfString(this.defaultOptionNames, AppContext.instance.settings.getString("S_10211", "default"));
                // A stored name missing from the list falls back to the first entry.
                intent.putExtra("position", index == -1 ? 0 : index);
                startActivityHost(intent);
                break;
            }
            case 10215:
                parameterIntent.putExtra("title", translate("title_inflection"));
                parameterIntent.putExtra("parameter", 10215);
                parameterIntent.putExtra("strings", new int[]{R.array.pitchstr});
                parameterIntent.putExtra("position", 0);
                startActivityHost(parameterIntent);
                break;
            case 10218:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("uri", AppContext.instance.settings.getString("S_10218", ""));
                intent.putExtra("bodyforeground", Colors.instance.foreground);
                intent.putExtra("uiclassname", RingtoneChooser.class.getCanonicalName());
                startActivityForResultHost(intent, 10218);
                break;
            case 10220:
                MyAccessibilityService.toggleTouchPassthrough();
                updateItem(0, false);
                break;
            case 10222:
                showMultiChoiceOrdered(this.currentText, getResourcesHost().getStringArray(R.array.screenreadermovementgranularities), AppUtils.parseIntList(AppContext.instance.settings.getString("S_10222", null), new int[0]), position, true);
                break;
            case 10223:
                showMultiChoice(this.currentText, getResourcesHost().getStringArray(R.array.screenreaderwebmovementgranularities), AppUtils.parseIntList(AppContext.instance.settings.getString("S_10223", null), new int[0]), position);
                break;
            case 10225:
            case 10226:
            case 10227:
            case 10228:
            case 10229:
            case 10230:
            case 10231:
                if (position == 10225) {
                    // Only 10225 gets disabled entries, taken from the S_10223 list.
                    intent.putExtra("disableditems", AppUtils.parseIntList(AppContext.instance.settings.getString("S_10223", null), new int[0]));
                }
                intent.putExtra("title", displayText);
                intent.putExtra("stringarray", webGranularityOptions);
                intent.putExtra("position", indexOfValue(webGranularityOptions, AppContext.instance.settings.getInt("S_" + currentItem, 0)));
                intent.putExtra("defaultitem", -100);
                startActivityForResultHost(intent, currentItem);
                break;
            case 10232:
                AppContext.instance.settings.edit();
                AppContext.instance.settings.setBoolean("S_10232", !AppContext.instance.settings.getBoolean("S_10232", true));
                AppContext.instance.settings.isAvailable();
                // Touch callbacks are re-registered only when no controller was passed in. Any
                // exception is swallowed.
                if (this.accessibilityController == null) {
                    try {
                        MyAccessibilityService.getServiceInstance().registerTouchCallbacks();
                    } catch (Exception e) {
                        // The service may not be running.
                    }
                }
                updateItem(0, false);
                break;
            case 10241:
            case 10249: {
                intent.putExtra("title", this.currentText);
                intent.putExtra("stringarray", this.setting10240Options);
                intent.putExtra("position", AppUtils.indexOfNumber(this.setting10240Options, AppContext.instance.settings.getInt("S_" + position, 0)));
                // Each of 10241 and 10249 disables the value already chosen for the other, plus
                // 100 in every case. When the other is 0, -1 is passed, so 0 is never put in the
                // list.
                int value = AppContext.instance.settings.getInt("S_" + (position == 10249 ? 10241 : 10249), 0);
                intent.putExtra("disableditems", new int[]{100, value != 0 ? value : -1});
                startActivityForResultHost(intent, position);
                break;
            }
            case 10245:
            case 10246:
                intent.putExtra("title", this.currentText);
                intent.putExtra("uiclassname", LanguageChooserActivity.class.getCanonicalName());
                intent.putExtra("chooser", true);
                // A null stored language is passed through as is when nothing was chosen.
                intent.putExtra("chosenlanguage", AppContext.instance.settings.getString("S_" + position, null));
                startActivityForResultHost(intent, position);
                break;
            case 10259:
            case 10265:
                intent.putExtra("title", this.currentText);
                intent.putExtra("strings", new int[]{R.string.item_optionSensitivity_high, R.string.item_optionSensitivity_medium, R.string.item_optionSensitivity_low});
                // The looked-up index is shifted down by one to fit the three-entry list. The
                // default stored value is 2.
                intent.putExtra("position", AppUtils.indexOfNumber(this.sensitivityOptions, AppContext.instance.settings.getInt("S_" + position, 2)) - 1);
                startActivityForResultHost(intent, position);
                break;
            case 10260:
            case 10261:
                showTextInput(this.currentText, AppContext.instance.settings.getString("S_" + position, ""), 0, position);
                break;
            case 10267:
                AppContext.instance.settings.edit();
                AppContext.instance.settings.setBoolean("S_10267", !AppContext.instance.settings.getBoolean("S_10267", false));
                AppContext.instance.settings.isAvailable();
                // The screen is updated right after the toggle so the new value shows without
                // reopening.
                AppContext.instance.screen.update(true);
                updateItem(0, false);
                break;
            case 10268:
                AppContext.instance.settings.edit();
                AppContext.instance.settings.setBoolean("S_10268", !AppContext.instance.settings.getBoolean("S_10268", true));
                AppContext.instance.settings.isAvailable();
                // The second resource array depends on the new S_10268 value, so the item list is
                // rebuilt before the redraw. Calibration slot 1 is also cleared.
                itemStrings = AppUtils.concatArrays(new int[]{R.array.braillekbdsettingsstr, AppContext.instance.settings.getBoolean("S_10268", true) ? R.array.braillekeyboardsettingswhenautostr : R.array.braillekeyboardsettingswhenautooffstr});
                BrailleKeyboard.saveCalibration(null, 1);
                if (Build.VERSION.SDK_INT >= 33) {
                    TouchGestureHandler.reset();
                }
                updateItem(0, false);
                break;
        }
        SettingsStore.getInstance().setController(null, false);
    }
}
