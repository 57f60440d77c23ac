/*
 * Edits one alarm, held as a JSON object whose keys are "t" plus the numeric menu item id. It also
 * shows and speaks each field's current value. The alarm is loaded by index from AlarmListActivity
 * when the arguments arrive. selectItem opens an editor for the chosen item and passes the item id
 * as the request code. onActivityResultHost then writes the result under the matching key and
 * calls AlarmListActivity.saveAlarms; time, day, on/off and repeat-mode changes also reschedule
 * the alarm. alarmJson, alarmIndex and the cached ringtoneTitle are shared by every handler, so
 * arguments must be loaded before any item is shown or edited.
 */
package app.alarm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import java.util.Calendar;

import org.json.JSONObject;

import app.radio.InetRadiosActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.cron.CronJob;
import app.core.KioskActivity;
import app.core.DateTimeInputActivity;
import app.core.ListDialogActivity;
import app.settings.RingtoneChooser;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class AlarmEditFragment extends ListDialogActivity {
    /**
     * Position of the edited alarm in AlarmListActivity; -1 when the arguments carry no index.
     */
    public int alarmIndex;
    public JSONObject alarmJson = null;
    /**
     * Caller entries from R.array.saycallerstr, looked up by numeric id prefix for item 7.
     */
    public String[] sayCallerNames;

    /**
     * Cached display title of the tone in "t8", so the ringtone cursor is queried only when it is
     * null; reset whenever "t8" changes.
     */
    public String ringtoneTitle = null;

    @Override
    public void onActivityResultHost(int reqCode, int resCode, Intent data) {
        super.onActivityResultHost(reqCode, resCode, data);
        // Cancelled or failed editors leave the alarm untouched.
        if (resCode != Activity.RESULT_OK) return;
        // 107 is the stream menu opened for item 10; its chosen position is routed on rather than
        // stored.
        if (reqCode == 107) {
            onStreamChosen(data.getExtras().getInt("position"));
            return;
        }
        if (reqCode == 5) {
            int[] items = data.getExtras().getIntArray("multiselecteditems");
            try {
                // Stores the picked weekdays as a joined string, with "1,2,3,4,5,6,7" passed as
                // the second argument.
                alarmJson.put("t5", AppUtils.joinIntArray(items, "1,2,3,4,5,6,7"));
                AlarmListActivity.saveAlarms();
                AlarmListActivity.scheduleAlarm(activity, alarmIndex);
            } catch (Exception ignore) {
            }
            return;
        }
        try {
            if (reqCode == 6) {
                int newVal = 0;
                try {
                    // Text that does not parse leaves newVal at 0, so it is stored as off rather
                    // than rejected.
                    newVal = Integer.valueOf(data.getStringExtra("text"));
                } catch (Exception ignore) {
                }
                // Because && binds tighter, this accepts 0 or 5 to 30: "10" is stored, "3" or "45"
                // shows the interval notice with 5 and 30.
                if (newVal == 0 || newVal >= 5 && newVal <= 30) {
                    alarmJson.put("t" + reqCode, newVal);
                    updateItem(0, false);
                } else {
                    showNotice(1, "", String.format(translate("msg_outofintervalerror"), 5, 30));
                    return;
                }
            } else if (reqCode == 1 || reqCode == 10) {
                alarmJson.put("t" + reqCode, data.getStringExtra("text"));
            } else if (reqCode == 7) {
                alarmJson.put("t" + reqCode, data.getExtras().getInt("position", 0));
            } else if (reqCode == 8) {
                alarmJson.put("t" + reqCode, data.getExtras().getString("uri", ""));
                // Forces updateItem to look the new tone's title up again.
                ringtoneTitle = null;
            } else if (reqCode == 108) {
                // A stream picked from the radio chooser (request 108) is stored under the same
                // key as typed text (item 10).
                alarmJson.put("t10", data.getStringExtra("streamurl"));
            } else if (reqCode == 3) {
                Calendar cl = Calendar.getInstance();
                cl.setTimeInMillis(data.getExtras().getLong("datetime", System.currentTimeMillis()));
                alarmJson.put("t3", cl.get(Calendar.HOUR_OF_DAY));
                alarmJson.put("t4", cl.get(Calendar.MINUTE));
                // Setting a time also switches the alarm on.
                alarmJson.put("t2", true);
                // For a one-shot alarm, recomputes its day so it fits the new time.
                saveRepeatDays();

                AlarmListActivity.saveAlarms();
                AlarmListActivity.scheduleAlarm(activity, alarmIndex);
                return;
            } else return;
            AlarmListActivity.saveAlarms();
            // Items 1 and 10 both refresh the title from "t1".
            if (reqCode == 1 || reqCode == 10)
                titleView.setText(alarmJson.optString("t1", translate("msg_undefined")) + ":");
        } catch (Exception ignore) {
        }

    }

    @Override
    public boolean canHandleIntent(Intent intent) {
        // Without a host activity the dialog cannot be built.
        if (activity == null) return false;
        // Alarm index 0 gets a three-item menu; any other index, or no index extra, gets the full
        // R.array.editalarmstr list.
        if (intent.hasExtra("alarmindex") && intent.getIntExtra("alarmindex", 0) == 0) {
            intent.putExtra("strings", new int[]{R.string.item_alarm_hour, R.string.item_alarm_state, R.string.item_alarm_singleMode});
        } else intent.putExtra("strings", new int[]{R.array.editalarmstr});
        if (!intent.hasExtra("title")) intent.putExtra("title", translate("title_alarm"));
        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int position, boolean muted) {
        // moveAndShow returning false means nothing is shown, so nothing is rendered or spoken.
        if (!moveAndShow(position, muted)) return;
        // out starts as a space, so items without a case show a blank rather than the undefined
        // text.
        String out = " ", col = "";
        switch (currentItem) {
            case 1:
            case 10:
                out = alarmJson.optString("t" + currentItem, "");
                col = KioskActivity.colors.valueColor;
                break;
            case 2:
            case 9:
                // A missing flag counts as on.
                if (alarmJson.optBoolean("t" + currentItem, true)) {
                    out = translate("msg_on");
                    col = KioskActivity.colors.accentColor;
                } else {
                    out = translate("msg_off");
                    col = KioskActivity.colors.accentColor;
                }
                break;
            case 3:
                // Zero-pads hour and minute, e.g. hour 7 and minute 5 become "07:05".
                out = String.format("%1$02d:%2$02d", alarmJson.optInt("t3"), alarmJson.optInt("t4"));
                col = KioskActivity.colors.valueColor;
                break;
            case 5:
                // A "t11" of "*" means repeating by weekday; any other value is a single day,
                // shown as "once".
                if ("*".equals(alarmJson.optString("t11", "*"))) {
                    out = CronJob.describeDays(activity, alarmJson.optString("t5", ""));
                    col = KioskActivity.colors.valueColor;
                } else {
                    out = translate("msg_once");
                    col = KioskActivity.colors.valueColor;
                }
                break;
            case 6:
                // A missing snooze value defaults to 5 minutes; 0 means off.
                int mins = alarmJson.optInt("t6", 5);
                if (mins == 0) {
                    out = translate("msg_off");
                    col = KioskActivity.colors.valueColor;
                } else {
                    out = mins + " min.";
                    col = KioskActivity.colors.valueColor;
                }
                break;
            case 7:
                int n = AppUtils.indexOfIdPrefix(sayCallerNames, alarmJson.optInt("t7", 0));
                // The shown name is the part after the first backtick of the matched entry.
                out = sayCallerNames[n].split("`")[1];
                col = KioskActivity.colors.valueColor;
                break;
            case 8:
                col = KioskActivity.colors.valueColor;
                if (ringtoneTitle != null) {
                    out = ringtoneTitle;
                    break;
                }
                String uri = alarmJson.optString("t8", null);
                if (uri != null) {
                    // look up the title of the stored tone among the alarm ringtones
                    RingtoneManager manager = new RingtoneManager(activity);
                    manager.setType(RingtoneManager.TYPE_ALARM);
                    Cursor audioCursor = manager.getCursor();
                    audioCursor.moveToFirst();
                    // getRingtonePosition returns a position that may be out of range, such as -1
                    // for an unknown URI; the isBeforeFirst/isAfterLast check then falls through
                    // to the default text.
                    audioCursor.move(-1);
                    int current = manager.getRingtonePosition(Uri.parse(uri));
                    audioCursor.moveToPosition(current);
                    if (!audioCursor.isBeforeFirst() && !audioCursor.isAfterLast()) {
                        // Column 1 is RingtoneManager's title column.
                        ringtoneTitle = audioCursor.getString(1);
                        out = ringtoneTitle;
                        break;
                    }
                }
                out = translate("msg_default");
                break;
            case 11:
                if ("*".equals(alarmJson.optString("t" + currentItem, "*"))) {
                    out = translate("msg_on");
                    col = KioskActivity.colors.accentColor;
                } else {
                    out = translate("msg_off");
                    col = KioskActivity.colors.accentColor;
                }
                break;
        }
        if (out.length() == 0) out = translate("msg_undefined");
        // Turns the color into a font attribute for the HTML below; an empty color adds no
        // attribute.
        if (!col.equals("")) col = "Color='" + col + "'";
        // Disabled items render label and value in the disabled color.
        if (isDisabled(currentItem))
            bodyView.setText(Html.fromHtml("<font color='" + KioskActivity.colors.disabledColor + "'>" + displayText + "<br/>" + out + "</font>"));
        else bodyView.setText(Html.fromHtml(displayText + "<br/><font " + col + ">" + out + "</font>"));
        if (!muted)
            AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "") + currentText + out + buildCountText());
    }

    @Override
    public void selectItem(int id) {
        // Item 5 is disabled in one-shot mode, so it cannot be opened.
        if (isDisabled(id)) return;
        switch (id) {
            case 1:
                showTextInput(currentText, alarmJson.optString("t" + currentItem, ""), 0, id);
                break;
            case 2:
            case 9:
                try {
                    // Toggles with a default of true, so a missing flag becomes false on first
                    // press.
                    alarmJson.put("t" + id, !alarmJson.optBoolean("t" + id, true));
                    updateItem(0, false);
                    if (id == 2)
                        saveRepeatDays();
                    AlarmListActivity.saveAlarms();
                    AlarmListActivity.scheduleAlarm(activity, alarmIndex);
                } catch (Exception ignore) {
                }
                break;
            case 3:
                Calendar cl = Calendar.getInstance();
                // Seeds the picker with the stored time, 09:00 when unset; the result returns
                // under request code 3.
                cl.set(Calendar.HOUR_OF_DAY, alarmJson.optInt("t3", 9));
                cl.set(Calendar.MINUTE, alarmJson.optInt("t4", 0));
                Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("uiclassname", DateTimeInputActivity.class.getCanonicalName());
                intent.putExtra("title", translate("title_alarm_time"));
                intent.putExtra("mask", 24);
                intent.putExtra("datetime", cl.getTimeInMillis());
                startActivityForResultHost(intent, id);
                break;
            case 11:
                try {
                    // Switches between weekday repeat ("*") and a single day of month from
                    // AlarmListActivity.nextDayOfMonth.
                    alarmJson.put("t" + id, "*".equals(alarmJson.optString("t" + id, "*")) ? AlarmListActivity.nextDayOfMonth(alarmJson) : "*");
                    updateItem(0, false);
                    AlarmListActivity.saveAlarms();
                    AlarmListActivity.scheduleAlarm(activity, alarmIndex);
                } catch (Exception ignore) {
                }
                break;
            case 5:
                // Unset days mean every weekday, so all seven start checked.
                int[] items = AppUtils.parseIntArray(alarmJson.optString("t5", "1,2,3,4,5,6,7"), new int[0]);
                showArrayPicker(currentText, getResources2().getStringArray(R.array.weekdaysstr), items, id);
                break;
            case 6:
                showNumberInput(currentText, alarmJson.optInt("t6", 5), 1, id);
                break;
            case 7:
                showIntListPositioned(currentText, R.array.saycallerstr, AppUtils.indexOfIdPrefix(sayCallerNames, alarmJson.optInt("t7", 0)), id);
                break;
            case 8:
                Intent ringtoneChooser = new Intent(getContextHost(), UIUniversalActivity.class);
                ringtoneChooser.putExtra("type", RingtoneManager.TYPE_ALARM);
                // Preselects the alarm's own tone, else the global "alarmtone" setting.
                ringtoneChooser.putExtra("uri", alarmJson.optString("t8", AppContext.instance.settings.getString("alarmtone", "")));
                ringtoneChooser.putExtra("bodyforeground", KioskActivity.colors.accentColor);
                ringtoneChooser.putExtra("uiclassname", RingtoneChooser.class.getCanonicalName());
                startActivityForResultHost(ringtoneChooser, id);
                break;
            case 10:
                // 513 is the option that clears the stream (see onStreamChosen)
                int[] hiddenItems = "".equals(alarmJson.optString("t10", "")) ? new int[]{513} : new int[0];
                startIntList(currentText, R.array.setstreamstr, hiddenItems, 0, 107);
                break;
        }

    }

    @Override
    public boolean isDisabled(int item) {
        // Arguments may not be loaded yet, so no item counts as disabled.
        if (alarmJson == null) return false;
        return item == 5 && !"*".equals(alarmJson.optString("t11", "*"));
    }

    @Override
    public void onArgumentsLoaded(Bundle args) {
        alarmIndex = args.getInt("alarmindex", -1);
        if (alarmIndex != -1) alarmJson = AlarmListActivity.getAlarm(alarmIndex);
        // Finishes when the index is missing or no alarm exists at it; sayCallerNames is still
        // loaded afterwards.
        if (alarmIndex < 0 || alarmJson == null) finishActivity();
        sayCallerNames = getResources2().getStringArray(R.array.saycallerstr);
    }

    /**
     * Runs only in one-shot mode, moving "t11" to the day nextDayOfMonth returns; weekday-repeat
     * alarms are left alone.
     */
    public void saveRepeatDays() {
        if (!"*".equals(alarmJson.optString("t11", "*"))) {
            try {
                alarmJson.put("t11", AlarmListActivity.nextDayOfMonth(alarmJson));
            } catch (Exception ignore) {
            }
        }
    }

    public void onStreamChosen(int pos) {
        switch (pos) {
            case 1:
                // Manual URL entry uses request code 10, so the typed text lands in "t10".
                showTextInput(currentText, alarmJson.optString("t" + currentItem, ""), 0, 10);
                break;
            case 2:
                Intent radioChooser = new Intent(getContextHost(), UIUniversalActivity.class);
                radioChooser.putExtra("uiclassname", InetRadiosActivity.class.getCanonicalName());
                radioChooser.putExtra("choosermode", 1);
                // Radio choice returns under 108, which stores "streamurl" into "t10".
                startActivityForResultHost(radioChooser, 108);
                break;
            case 513:
                try {
                    // Clears the stream and saves without rescheduling.
                    alarmJson.put("t10", "");
                    AlarmListActivity.saveAlarms();
                } catch (Exception ignore) {
                }
                break;
        }
    }
}
