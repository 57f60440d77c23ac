package app.settings;

import android.bluetooth.BluetoothAdapter;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.Html;
import java.util.Locale;

import app.calendar.CalendarActivity;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.editor.BrailleKeyboard;
import app.magnifier.MagnifierActivity;
import sk.rentario.corvus.R;

// Settings list screen: shows the label and the current value of each settings row.
public class SettingsActivity extends ListDialogActivity {

    // Option lists hold entries of the form "id`label".
    public String[] sensitivityOptions;
    /**
     * Some lists are indexed by the stored value as a position, and others are searched by entry
     * id. Each row's lookup shows which rule its list follows.
     */
    public String[] autoLockOptions;
    public String[] fontSchemeOptions;
    public String[] missedEventsOptions;
    public String[] languageOptions;
    public String[] options10068;
    /**
     * Left null until a main-menu row is first shown, then filled and reused.
     */
    public String[] menuItems;
    public String[] options10076;
    public String[] choiceOptionsE;
    public String[] options10120;
    public String[] options10224;
    public String[] options10225;
    public String[] options10096;
    public String[] options10097;
    public String[] options10104;
    public String[] options10106;
    public String[] options10114;
    public String[] options10122;
    public String[] calendarOptions;
    public String[] options10140;
    public String[] options10158;
    public String[] options10164;
    public String[] options10172;
    public String[] options10174;
    public String[] options10189;
    public String[] options10201;
    public String[] options10203;
    public String[] defaultOptionNames;
    public String[] options10219;
    public String[] options10240;
    public String alarmToneCache;
    /**
     * Stays null until assigned. Row 10039 dereferences it.
     */
    public WifiManager wifiManager = null;
    /**
     * Stays null until assigned. Row 10042 dereferences it.
     */
    public BluetoothAdapter bluetoothAdapter = null;
    /**
     * While true, every row shows only msg_wait and skips all setting reads.
     */
    public boolean busy = false;
    /**
     * -1 means the Braille table position for row 10182 has not been resolved. Once set, it is
     * reused on every later display.
     */
    public int cachedIndex1 = -1;
    /**
     * Same as cachedIndex1, for row 10186.
     */
    public int cachedIndex2 = -1;
    /**
     * Passed to applyBackup when a row update starts. The revoke at the end passes null instead.
     */
    public PrefsBackup accessibilityController = null;

    @Override
    public void updateItem(int itemIndex, boolean init) {
        // While busy, the row content is replaced by the wait message and the method returns
        // before any setting is read. The message is spoken only when init is false.
        if (busy) {
            bodyView.setText(R.string.msg_wait);
            if (!init)
                AppContext.instance.speech.speak(translate("msg_wait"));
            return;
        }
        // When moveAndShow fails, nothing is shown or spoken here and no backup is applied. That
        // is why this early return, like the busy one, needs no matching revoke. Only the path
        // past this line applies the backup, and the call at the end undoes it.
        if (!moveAndShow(itemIndex, init))
            return;
        // read the values through the pending backup while the row is built
        SettingsStore.getInstance().applyBackup(accessibilityController, true);

        // Starts as a single space, not empty. Header rows never change it, and its length of 1
        // skips the msg_undefined substitution at the end, so those rows show and speak a blank
        // value instead of "undefined".
        String bodyText = " ";
        String fontColor = "";
        int currentValue;
        // Branches on currentItem as it stands after moveAndShow, not on the itemIndex argument.
        switch (currentItem) {
            // header items
            case 107:
            // Every label in this group only breaks, so the row keeps its single-space value and
            // no color.
            case 162:
            case 198:
            case 204:
            case 263:
            case 10222:
            case 10223:
            case 177:
            case 178:
            case 253:
            case 254:
            case 255:
            case 271:
            case 272:
            case 275:
            case 276:
            case 277:
            case 278:
            case 279:
            case 281:
            case 282:
            case 283:
                // nothing
                break;
            case 10000:
                // The stored int is used directly as an array position. The default 2 picks the
                // third entry, so the array must hold more entries than the largest stored value.
                bodyText = sensitivityOptions[AppContext.instance.settings.getInt("swipe_sensitivity", 2)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10001:
                bodyText = sensitivityOptions[AppContext.instance.settings.getInt("touch_sensitivity", 2)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10002:
                if (AppContext.instance.settings.getBoolean("handle_calls", true))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10003:
                bodyText = AppContext.instance.settings.getString("line1prefix", " " + translate("msg_undefined"));
                // An empty stored prefix is shown as a space plus msg_undefined, the same text as
                // a missing key.
                if (bodyText.length() == 0)
                    bodyText = " " + translate("msg_undefined");
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10004:
                bodyText = AppContext.instance.settings.getString("line2prefix", " " + translate("msg_undefined"));
                if (bodyText.length() == 0)
                    bodyText = " " + translate("msg_undefined");
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10005:
                bodyText = AppContext.instance.settings.getString("security_code", "" + translate("msg_undefined"));
                // An empty stored code is replaced by the space-prefixed text. The missing-key
                // default carries no leading space.
                if (bodyText.length() == 0) bodyText = " " + translate("msg_undefined");
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10006:
                if (AppContext.instance.settings.getBoolean("special_lock", false))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10007:
                bodyText = autoLockOptions[AppContext.instance.settings.getInt("auto_lock", 1)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10008:
                if (AppContext.instance.settings.getBoolean("shade", false))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10009:
                // Volumes are plain ints printed as stored, defaulting to 7. Row 10026 defaults to
                // 100 instead.
                bodyText = "" + AppContext.instance.settings.getInt("speech_volume", 7);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10010:
                // The speech parameter is scaled by ten and truncated toward zero, so 1.25 shows
                // as 12 and 0.99 as 9.
                bodyText = "" + (int) (AppContext.instance.speech.getSpeechParam(10010) * 10);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10011:
                bodyText = "" + (int) (AppContext.instance.speech.getSpeechParam(10011) * 10);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10012:
                if (AppContext.instance.settings.getBoolean("S_" + 10012, false))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10013:
                if (AppContext.instance.settings.getBoolean("S_" + 10013, true))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10014:
                bodyText = "" + AppContext.instance.settings.getInt("alarm_volume", 7);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10015:
                bodyText = "" + AppContext.instance.settings.getInt("notifications_volume", 7);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10016:
                bodyText = "" + AppContext.instance.settings.getInt("ringer_volume", 7);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10017:
                bodyText = "" + AppContext.instance.settings.getInt("system_volume", 7);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10018:
                bodyText = fontSchemeOptions[AppContext.instance.settings.getInt("font_scheme", 0)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10019:
                // The key is built from currentItem, so this reads S_10019. Rows 10080 and 10081
                // share choiceOptionsE, and all three index it by position.
                bodyText = choiceOptionsE[AppContext.instance.settings.getInt("S_" + currentItem, 0)].split("`")[1];
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10020:
                if (AppContext.instance.settings.getBoolean("invert_15", false))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10021:
                if (AppContext.instance.settings.getBoolean("announce_first_touch", true))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10022:
                bodyText = missedEventsOptions[AppContext.instance.settings.getInt("missed_events_notifier", 0)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10023:
            case 10024:
            case 10025:
            case 10176:
            case 10218:
                // Five rows share getToneName, which receives the row id to tell them apart.
                bodyText = getToneName(currentItem);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10026:
                bodyText = "" + AppContext.instance.settings.getInt("duringcallspeech_volume", 100);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10027:
                if (AppContext.instance.settings.getBoolean("S_" + 10027, true))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10028:
                if (AppContext.instance.settings.getBoolean("S_" + 10028, false))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10029:
                // The default 4 is a position, so sensitivityOptions needs at least five entries
                // while this key is unset.
                bodyText = sensitivityOptions[AppContext.instance.settings.getInt("S_" + 10029, 4)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10030:
                if (AppContext.instance.settings.getBoolean("S_" + 10030, false))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10031:
                if (AppContext.instance.settings.getBoolean("S_" + 10031, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10032:
                if (AppContext.instance.settings.getBoolean("S_" + 10032, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10033:
                if (AppContext.instance.settings.getBoolean("S_" + 10033, false))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10034:
                if (AppContext.instance.settings.getBoolean("S_" + 10034, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10035:
                if (AppContext.instance.settings.getBoolean("S_" + 10035, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10036:
                // The stored value is an entry id, not a position. The default -1 is looked up as
                // an id like any other value.
                currentValue = indexOfValue(languageOptions, AppContext.instance.settings.getInt("S_" + 10036, -1));
                bodyText = languageOptions[currentValue].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            // wifiManager starts null and is dereferenced here, so it must be assigned before this
            // row is displayed.
            case 10039:
                if (wifiManager.isWifiEnabled()) {
                    // getIpAddress returns 0 while no address is assigned. That case is shown as
                    // on but not connected, instead of a network name.
                    if (wifiManager.getConnectionInfo().getIpAddress() != 0)
                        bodyText = wifiManager.getConnectionInfo().getSSID();
                    else
                        bodyText = translate("msg_on") + " " + translate("msg_not_connected");
                } else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10040:
                if (isWifiApEnabled())
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10041:
                // A missing "mobile_data" entry reads as 1, so the row shows on by default.
                if (Settings.Secure.getInt(getResolver(), "mobile_data", 1) == 1)
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10042:
                // bluetoothAdapter starts null, so it must be assigned before this row is
                // displayed.
                if (bluetoothAdapter.isEnabled()) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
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
                // the stored value is the id of a main menu item
                currentValue = AppContext.instance.settings.getInt("S_" + currentItem, -1);
                // Built on first use and kept in the field, so later rows and later calls reuse
                // the same list.
                if (menuItems == null)
                    menuItems = MainMenuActivity.getMenuItems(true);
                // -1 is the default when nothing is stored, and it skips the menu lookup entirely.
                if (currentValue == -1) bodyText = translate("msg_undefined");
                else
                    bodyText = menuItems[indexOfValue(menuItems, currentValue)].split("`")[1];
                // 153 and 230 are menu item ids compared with the stored value after the label
                // lookup. For 230, a second string kept under "S_<row>_1" is appended; for row
                // 10043 that key is "S_10043_1".
                if (currentValue == 153)
                    bodyText = bodyText + getAppLabelSuffix();
                else if (currentValue == 230)
                    bodyText = bodyText + " " + AppContext.instance.settings.getString("S_" + currentItem + "_1", "");
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10063:
                if (AppContext.instance.settings.getBoolean("S_" + 10063, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10064:
                if (AppContext.instance.settings.getBoolean("S_" + 10064, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10065:
                if (AppContext.instance.settings.getBoolean("S_" + 10065, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10068:
                bodyText = options10068[AppUtils.indexOfIdPrefix(options10068, AppContext.instance.settings.getInt("S_" + 10068, 0))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10069:
                if (AppContext.instance.settings.getBoolean("S_" + 10069, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10070:
                bodyText = AppContext.instance.settings.getString("S_" + 10070, "");
                if (bodyText.length() > 0)
                    try {
                        // lastIndexOf returns -1 when there is no slash, so the +1 keeps the whole
                        // string. "a/b/c.ogg" shows as "c.ogg".
                        bodyText = bodyText.substring(bodyText.lastIndexOf('/') + 1);
                    } catch (Exception e) {
                        bodyText = "";
                    }
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10071:
                if (AppContext.instance.settings.getBoolean("S_" + 10071, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10072:
                if (AppContext.instance.settings.getBoolean("S_" + 10072, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10073:
                if (AppContext.instance.settings.getBoolean("S_" + 10073, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10074:
                bodyText = AppContext.instance.settings.getString("S_" + 10074, "");
                if (bodyText.length() > 0)
                    try {
                        // Shows only the part after the last slash, as for row 10070.
                        bodyText = bodyText.substring(bodyText.lastIndexOf('/') + 1);
                    } catch (Exception e) {
                        bodyText = "";
                    }
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10075:
                // The string is shown as stored. When the key is missing or empty, the row falls
                // back to msg_undefined below.
                bodyText = AppContext.instance.settings.getString("S_10075", "");
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10076:
                // The default 3 is a position, selecting the fourth entry.
                bodyText = options10076[AppContext.instance.settings.getInt("S_" + 10076, 3)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10079:
                if (AppContext.instance.settings.getBoolean("S_" + 10079, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10080:
                bodyText = choiceOptionsE[AppContext.instance.settings.getInt("S_" + 10080, 0)].split("`")[1];
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10081:
                bodyText = choiceOptionsE[AppContext.instance.settings.getInt("S_" + 10081, 0)].split("`")[1];
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10083:
                bodyText = AppContext.instance.settings.getString("S_" + 10083, "");
                if (bodyText.length() > 0)
                    try {
                        // Shows only the part after the last slash, as for row 10070.
                        bodyText = bodyText.substring(bodyText.lastIndexOf('/') + 1);
                    } catch (Exception e) {
                        bodyText = "";
                    }
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10084:
                if (AppContext.instance.settings.getBoolean("S_" + 10084, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10085:
                // The stored value is one-based. The default 3 picks options10120[2], and a stored
                // 0 would index -1 and throw.
                bodyText = options10120[AppContext.instance.settings.getInt("S_" + 10085, 3) - 1].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10086:
                if (AppContext.instance.settings.getBoolean("S_" + 10086, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10087:
            case 10088:
            case 10089:
            case 10090:
            case 10091:
            case 10092:
            case 10224:
                // Seven rows share options10224. Each reads its own "S_<row>" key with default id
                // 0.
                currentValue = AppContext.instance.settings.getInt("S_" + currentItem, 0);
                bodyText = options10224[indexOfValue(options10224, currentValue)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10093:
                if (AppContext.instance.settings.getBoolean("S_" + 10093, true)) bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10095:
                if (AppContext.instance.settings.getBoolean("S_" + 10095, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10096:
                bodyText = options10096[AppContext.instance.settings.getInt("S_" + 10096, 3)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10097:
                bodyText = options10097[indexOfValue(options10097, AppContext.instance.settings.getInt("S_" + 10097, 0))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10100:
                if (AppContext.instance.settings.getBoolean("S_" + 10100, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10101:
                if (AppContext.instance.settings.getBoolean("S_" + 10101, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10104:
                bodyText = options10104[AppContext.instance.settings.getInt("S_" + 10104, 0)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10106:
                bodyText = options10106[indexOfValue(options10106, AppContext.instance.settings.getInt("S_" + 10106, 0))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10107:
                if (AppContext.instance.settings.getBoolean("S_" + 10107, true))
                    bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10108:
                // colorEffects can be null here. The break then skips the fontColor assignment, so
                // the row shows msg_undefined with no color.
                if (MagnifierActivity.colorEffects == null) {
                    bodyText = "";
                    break;
                }
                bodyText = MagnifierActivity.colorEffects[AppContext.instance.settings.getInt("S_" + 10108, 0)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10109:
                if (AppContext.instance.settings.getBoolean("S_" + 10109, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10110:
                // Same null handling as row 10108, for zoomLevels.
                if (MagnifierActivity.zoomLevels == null) {
                    bodyText = "";
                    break;
                }
                bodyText = MagnifierActivity.zoomLevels[AppContext.instance.settings.getInt("S_" + 10110, 0)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10114:
                bodyText = options10114[indexOfValue(options10114, AppContext.instance.settings.getInt("S_" + 10114, 1))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10120:
                // Same one-based rule as row 10085, which shares options10120.
                bodyText = options10120[AppContext.instance.settings.getInt("S_" + 10120, 3) - 1].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10121:
                if (AppContext.instance.settings.getBoolean("S_" + 10121, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10122:
                bodyText = options10122[AppUtils.indexOfIdPrefix(options10122, AppContext.instance.settings.getInt("S_" + 10122, 0))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10124:
                if (AppContext.instance.settings.getBoolean("S_" + 10124, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10125:
                // The selected calendar id is cast to int so it can be matched against the numeric
                // id prefixes of calendarOptions.
                bodyText = calendarOptions[AppUtils.indexOfIdPrefix(calendarOptions, (int) CalendarActivity.getSelectedCalendarId())].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10126:
                if (AppContext.instance.settings.getBoolean("S_" + 10126, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10127:
                if (AppContext.instance.settings.getBoolean("S_" + 10127, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10128:
                if (AppContext.instance.settings.getBoolean("S_" + currentItem, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10130:
                if (AppContext.instance.settings.getBoolean("S_" + 10130, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10133:
                if (AppContext.instance.settings.getBoolean("S_" + 10133, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10134:
                if (AppContext.instance.settings.getBoolean("S_" + 10134, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10135:
                if (AppContext.instance.settings.getBoolean("S_" + 10135, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10136:
                bodyText = "" + AppContext.instance.settings.getInt("S_" + currentItem, 5);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10137:
                bodyText = "" + AppContext.instance.settings.getInt("S_" + currentItem, 100);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10138:
                // Floats print in Java's default form, so the default 20f shows as "20.0" and 2f
                // as "2.0".
                bodyText = "" + AppContext.instance.settings.getFloat("S_" + currentItem, 20f);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10139:
                bodyText = "" + AppContext.instance.settings.getFloat("S_" + currentItem, 2f);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10140:
                bodyText = options10140[AppUtils.indexOfIdPrefix(options10140, AppContext.instance.settings.getInt("S_" + 10140, 1))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10141:
                if (AppContext.instance.settings.getBoolean("S_" + 10141, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10143:
                if (AppContext.instance.settings.getBoolean("S_" + 10143, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10145:
                if (AppContext.instance.settings.getBoolean("S_" + 10145, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10154:
                bodyText = "" + AppContext.instance.settings.getInt("S_" + currentItem, 10);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10158:
                bodyText = options10158[AppContext.instance.settings.getInt("S_" + 10158, 1)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10159:
                // Rows 10159 and 10160 reuse options10158 with their own keys. All three default
                // to position 1.
                bodyText = options10158[AppContext.instance.settings.getInt("S_" + 10159, 1)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10160:
                bodyText = options10158[AppContext.instance.settings.getInt("S_" + 10160, 1)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10163:
                if (AppContext.instance.settings.getBoolean("S_" + 10163, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10164:
                bodyText = options10164[AppUtils.indexOfIdPrefix(options10164, AppContext.instance.settings.getInt("S_" + 10164, 1))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10165:
                // Same ten-times truncation as rows 10010 and 10011. Rows 10215 and 10250 do the
                // same.
                bodyText = "" + (int) (AppContext.instance.speech.getSpeechParam(10165) * 10);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10166:
                if (AppContext.instance.settings.getBoolean("S_" + 10166, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10170:
                if (AppContext.instance.settings.getBoolean("S_" + 10170, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10171:
                if (AppContext.instance.settings.getBoolean("S_" + 10171, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10172:
                bodyText = options10172[indexOfValue(options10172, AppContext.instance.settings.getInt("S_" + 10172, 0))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10173:
                bodyText = AppContext.instance.settings.getString("S_" + 10173, "8,9,10,11,12,13,14,15,16,17,18");
                // The comma-separated list is shown with spaces, so the default "8,9,10,…" reads
                // "8 9 10 …".
                bodyText = bodyText.replace(',', ' ');
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10175:
            case 10177:
            case 10178:
                if (AppContext.instance.settings.getBoolean("S_" + currentItem, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10174:
                bodyText = options10174[indexOfValue(options10174, AppContext.instance.settings.getInt("S_" + 10174, 6))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            // The lookup runs once per activity instance, and -1 means it has not been done yet.
            // The result is a position in getTableNames(), which is then matched as an id prefix
            // among the loadTables(false) entries. A later change to S_10186 is not shown until
            // cachedIndex2 is set back to -1.
            case 10186:
                if (cachedIndex2 == -1)
                    cachedIndex2 = AppUtils.indexOfContaining(BrailleKeyboard.getTableNames(), AppContext.instance.settings.getString("S_" + 10186, BrailleKeyboard.getTablePath()));
                bodyText = BrailleKeyboard.loadTables(false)[AppUtils.indexOfIdPrefix(BrailleKeyboard.loadTables(false), cachedIndex2)].split("`")[1];
                fontColor = KioskActivity.colors.stateColor;
                break;
            // Same caching as row 10186, using cachedIndex1 and key S_10182.
            case 10182:
                if (cachedIndex1 == -1)
                    cachedIndex1 = AppUtils.indexOfContaining(BrailleKeyboard.getTableNames(), AppContext.instance.settings.getString("S_" + 10182, BrailleKeyboard.getTablePath()));
                bodyText = BrailleKeyboard.loadTables(false)[AppUtils.indexOfIdPrefix(BrailleKeyboard.loadTables(false), cachedIndex1)].split("`")[1];
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10183:
            case 10184:
            case 10187:
            case 10188:
            case 10202:
                if (AppContext.instance.settings.getBoolean("S_" + currentItem, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10185:
                if (AppContext.instance.settings.getBoolean("S_" + currentItem, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10189:
                bodyText = options10189[AppUtils.indexOfIdPrefix(options10189, AppContext.instance.settings.getInt("S_" + 10189, 1))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            // The row is shown only while 10128 is on. Otherwise its empty text becomes
            // msg_undefined below. fontColor is never set for this row, so even a stored value is
            // shown uncolored.
            case 10200:
                // only shown while setting 10128 is on
                if (!AppContext.instance.settings.getBoolean("S_" + 10128, false)) {
                    bodyText = "";
                    break;
                }
                bodyText = String.valueOf(AppContext.instance.settings.getInt("S_" + 10200, 7));
                break;
            case 10201:
                currentValue = AppContext.instance.settings.getInt("S_" + 10201, 0);
                // This affects display only. While 10128 is off, any positive stored value is
                // shown as entry id 0, and the stored setting itself is left unchanged.
                if (currentValue > 0 && !AppContext.instance.settings.getBoolean("S_" + 10128, false))
                    currentValue = 0;
                bodyText = options10201[indexOfValue(options10201, currentValue)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10203:
                bodyText = options10203[indexOfValue(options10203, AppContext.instance.settings.getInt("S_" + 10203, 1))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10208:
                if (AppContext.instance.settings.getBoolean("S_" + 10208, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10209:
                if (AppContext.instance.settings.getBoolean("S_" + 10209, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10210:
                if (AppContext.instance.settings.getBoolean("S_" + 10210, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10211:
                // defaultOptionNames entries are shown whole, with no split on the backtick. When
                // indexOfContaining returns -1, the row reads msg_undefined.
                int defPrefIndex = AppUtils.indexOfContaining(defaultOptionNames, AppContext.instance.settings.getString("S_" + 10211, "default"));
                if (defPrefIndex == -1) bodyText = translate("msg_undefined");
                else
                    bodyText = defaultOptionNames[defPrefIndex];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10215:
                bodyText = "" + (int) (AppContext.instance.speech.getSpeechParam(10215) * 10);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10216:
                if (AppContext.instance.settings.getBoolean("S_" + 10216, false))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10217:
                if (AppContext.instance.settings.getBoolean("S_" + 10217, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10219:
                bodyText = options10219[indexOfValue(options10219, AppContext.instance.settings.getInt("S_" + 10219, 0))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10220:
                if (AppContext.instance.settings.getBoolean("S_" + 10220, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10221:
                if (AppContext.instance.settings.getBoolean("S_" + 10221, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10225:
            case 10226:
            case 10227:
            case 10228:
            case 10229:
            case 10230:
            case 10231:
                // Seven rows share options10225. Each reads its own "S_<row>" key with default id
                // 0.
                currentValue = AppContext.instance.settings.getInt("S_" + currentItem, 0);
                bodyText = options10225[indexOfValue(options10225, currentValue)].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            // This row reads off whenever it is disabled, even with the stored flag true. Rows
            // 10233 and 10234 repeat the same enabled-and-on test for 10232.
            case 10232:
                if (!isDisabled(currentItem) && AppContext.instance.settings.getBoolean("S_" + 10232, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10233:
                // Shows off only when 10233 is stored false and 10232 is both enabled and on. With
                // 10232 off or disabled, this row reads on whatever 10233 holds.
                if (!AppContext.instance.settings.getBoolean("S_" + 10233, true) && !isDisabled(10232) && AppContext.instance.settings.getBoolean("S_" + 10232, true))
                    bodyText = translate("msg_off");
                else bodyText = translate("msg_on");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10234:
                // The opposite shape of 10233: on only when 10234 is stored true and 10232 is
                // enabled and on, otherwise off.
                if (AppContext.instance.settings.getBoolean("S_" + 10234, false) && !isDisabled(10232) && AppContext.instance.settings.getBoolean("S_" + 10232, true))
                    bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10236:
                if (AppContext.instance.settings.getBoolean("S_" + 10236, true)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10237:
                if (AppContext.instance.settings.getBoolean("S_" + 10237, true)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10238:
                if (AppContext.instance.settings.getBoolean("S_" + 10238, true)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10239:
                if (AppContext.instance.settings.getBoolean("S_" + 10239, true)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10240:
                bodyText = options10240[indexOfValue(options10240, AppContext.instance.settings.getInt("S_" + 10240, 0))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10241:
                bodyText = options10240[indexOfValue(options10240, AppContext.instance.settings.getInt("S_" + 10241, 0))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10242:
                if (AppContext.instance.settings.getBoolean("S_" + 10242, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10243:
                if (AppContext.instance.settings.getBoolean("S_" + 10243, true)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10245:
            case 10246:
                // The conditional always yields currentItem, so each row reads its own key, and
                // null means nothing is stored. The language is named in the device's current
                // locale, so "de" shows as "German" under an English locale. An empty stored code
                // gives an empty name, which becomes msg_undefined.
                String lang = AppContext.instance.settings.getString("S_" + (currentItem == 10245 ? 10245 : 10246), null);
                if (lang == null) bodyText = translate("msg_undefined");
                else
                    bodyText = new Locale(lang).getDisplayLanguage(Locale.getDefault());
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10247:
                if (AppContext.instance.settings.getBoolean("S_" + 10247, false)) bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10248:
                if (AppContext.instance.settings.getBoolean("S_" + 10248, false)) bodyText = translate("msg_on");
                else
                    bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10249:
                bodyText = options10240[indexOfValue(options10240, AppContext.instance.settings.getInt("S_" + 10249, 0))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10250:
                bodyText = "" + (int) (AppContext.instance.speech.getSpeechParam(10250) * 10);
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10253:
                if (AppContext.instance.settings.getBoolean("S_" + 10253, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10254:
                if (AppContext.instance.settings.getBoolean("S_" + 10254, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10255:
                if (AppContext.instance.settings.getBoolean("S_" + 10255, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10256:
                if (AppContext.instance.settings.getBoolean("S_" + 10256, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10257:
                if (AppContext.instance.settings.getBoolean("S_" + 10257, true)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10258:
                if (AppContext.instance.settings.getBoolean("S_" + 10258, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10259:
            case 10265:
                // These rows look the stored value up as an id. Rows 10000, 10001 and 10029 use
                // their stored value as a position in the same array. The two agree only while
                // each entry's id equals its index.
                bodyText = sensitivityOptions[AppUtils.indexOfIdPrefix(sensitivityOptions, AppContext.instance.settings.getInt("S_" + currentItem, 2))].split("`")[1];
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10260:
            case 10261:
                bodyText = AppContext.instance.settings.getString("S_" + currentItem, "");
                fontColor = KioskActivity.colors.valueColor;
                break;
            case 10263:
                if (AppContext.instance.settings.getBoolean("S_" + 10263, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10264:
                if (AppContext.instance.settings.getBoolean("S_" + 10264, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10266:
                if (AppContext.instance.settings.getBoolean("S_" + 10266, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10267:
                if (AppContext.instance.settings.getBoolean("S_" + 10267, false)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10268:
                if (AppContext.instance.settings.getBoolean("S_" + 10268, true)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10270:
                if (AppContext.instance.settings.getBoolean("S_" + 10270, true)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            case 10271:
                if (AppContext.instance.settings.getBoolean("S_" + 10271, true)) bodyText = translate("msg_on");
                else bodyText = translate("msg_off");
                fontColor = KioskActivity.colors.stateColor;
                break;
            // Row ids without a case get empty text, and therefore msg_undefined, with no color.
            default:
                bodyText = "";
                break;
        }
        // Any row that produced an empty string, including the default case, is shown and spoken
        // as msg_undefined. The single-space start value is not caught here.
        if (bodyText.length() == 0) bodyText = translate("msg_undefined");
        // A color value X becomes the attribute text Color='X'. Rows that set no color get a bare
        // font tag. Disabled rows ignore this value and paint both label and value in the body
        // background color.
        if (!fontColor.equals("")) fontColor = "Color='" + fontColor + "'";

        // grey out disabled items
        if (isDisabled(currentItem))
            bodyView.setText(Html.fromHtml("<font color='" + KioskActivity.colors.bodyBackground + "'>" + displayText + "<br/>" + bodyText + "</font>"));
        else
            bodyView.setText(Html.fromHtml(displayText + "<br/><font " + fontColor + ">" + bodyText + "</font>"));
        // Speech runs only when init is false. msg_not_available is prefixed only when hasCodes is
        // set and the row is disabled. The spoken text uses currentText rather than the HTML shown
        // above, so the HTML tags are never spoken. The revoke below has to be reached on every
        // path that passed the applyBackup call after moveAndShow. A return added inside the
        // switch would leave the backup in effect for later reads.
        if (!init)
            AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "") + currentText + bodyText + buildCountText());
        // revoke the changes in common settings
        SettingsStore.getInstance().applyBackup(null, false);
    }
}
