/*
 * Edits one stored countdown timer, loaded by index from CountdownListFragment, as a list of
 * fields. selectItem opens an input for the chosen item: a text box, a time picker, a list or a
 * ringtone chooser. The item index is passed as the request code, so onActivityResultHost knows
 * which field to validate and write into alarmData. Item n maps to key "t"+n, except items 4 to 6,
 * which share the array under "t4". updateItem shows and speaks each stored value. isTimeFree and
 * clearConflictingAlerts keep every nonzero alert below the main duration "t3" and at least 60
 * seconds away from the other alerts.
 */
package app.alarm2;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import java.util.Calendar;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.DateTimeInputActivity;
import app.core.KioskActivity;
import app.core.ListScreen;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.settings.RingtoneChooser;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class AlarmEditor extends ListScreen {

    /**
     * The live timer record returned by CountdownListFragment.getTimer. Edits change it in place
     * and are then saved with saveTimers.
     */
    public JSONObject alarmData;
    /**
     * Stays -1 until onArgumentsLoaded reads it. It is returned as "position" when the editor is
     * closed through item 0.
     */
    public int alarmIndex;

    /**
     * Entries from R.array.alertmodestr. updateItem looks up the stored "t7" id in them and shows
     * the text after the first backtick.
     */
    public String[] alertModes;

    public AlarmEditor() {
        alarmIndex = -1;
        alertModes = null;
    }

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent 	data) {
        super.onActivityResultHost(requestCode, resultCode, data);

        // Cancelled dialogs change nothing, and no save happens.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        int tempIndex = -1;
        long tempLong;
        String message;
        Calendar c;

        // persisted data
        switch(requestCode) {
            case 1:
                // Renaming, case 1: the name is trimmed, and it is rejected when it is empty or
                // when its lower-case form is already in the set of timer names.
                String newTimerName = data.getExtras().getString("text", null);
                if(newTimerName != null) {
                    newTimerName = newTimerName.trim();
                }
                Set<String> existingNames = CountdownListFragment.getTimerNames();
                if(newTimerName == null || newTimerName.length() == 0) {
                    message = translate("msg_wronginput") + "1";
                } else {
                    if(existingNames.contains(newTimerName.toLowerCase())) {
                        message = translate("msg_objectexists");
                    } else {
                        try {
                            alarmData.put("t1", newTimerName);
                            // This branch saves and reschedules by itself and then returns, so the
                            // save at the end of the method is skipped. Any exception here is
                            // swallowed without a notice.
                            CountdownListFragment.saveTimers();
                            CountdownListFragment.rescheduleAll(getContextHost(), false, true);
                            titleView.setText(newTimerName + ":");
                        } catch (Exception ex) {

                        }
                        return;
                    }
                }
                showNotice(1, "", message);
                return;

            case 3:
                c = Calendar.getInstance();
                c.setTimeInMillis(data.getExtras().getLong("datetime"));

                // Only the time of day from the picker is used, turned into seconds. For example,
                // 00:05:00 becomes 300. Anything under 60 seconds is refused.
                tempLong = c.get(Calendar.HOUR_OF_DAY) * 60 * 60 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);

                if(tempLong < 60) {
                    message = translate("msg_wrongtime");
                } else {
                    try {
                        alarmData.put("t3", tempLong);
                        updateItem(0, false);
                        // This runs after "t3" is stored, so alerts are checked against the new
                        // duration. The trailing saveTimers then also saves any alerts it cleared.
                        clearConflictingAlerts();
                    } catch (Exception ex) {
                        return;
                    }
                    break;
                }

                showNotice(1, "", message);
                return;

            case 4:
                // Cases 4, 5 and 6 fall through on purpose. The first case reached sets tempIndex
                // to 0, 1 or 2, which is the alert's slot in the "t4" array. Later cases leave it
                // alone because it is no longer negative.
                tempIndex = 0;

            case 5:
                if(tempIndex < 0) {
                    tempIndex = 1;
                }

            case 6:
                if(tempIndex < 0) {
                    tempIndex = 2;
                }

                c = Calendar.getInstance();
                c.setTimeInMillis(data.getExtras().getLong("datetime"));

                tempLong = c.get(Calendar.HOUR_OF_DAY) * 60 * 60 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
                if(tempLong < 60) {
                    message = translate("msg_wrongtime");
                    showNotice(1, "", message);
                    return;
                }

                // isTimeFree shows its own notice, so a refused time simply returns without
                // saving.
                if(!isTimeFree(tempLong, tempIndex)) {
                    return;
                }

                try {
                    JSONArray alertIntervals = alarmData.optJSONArray("t4");

                    // The alert is written only into a slot that already exists. A short or
                    // missing "t4" array is never grown, and the edit is then silently dropped.
                    if(alertIntervals != null && alertIntervals.length() > tempIndex) {
                        alertIntervals.put(tempIndex, tempLong);
                        updateItem(0, false);
                    }
                } catch (Exception ex) {

                }

                break;

            case 7:
                try {
                    tempIndex = data.getExtras().getInt("position", 0);
                    alarmData.put("t7", tempIndex);
                } catch (Exception ex) {
                    return;
                }
                break;

            case 8:
                try {
                    String uri = data.getExtras().getString("uri");
                    alarmData.put("t8", uri);
                } catch (Exception ex) {
                    return;
                }
                break;

            default:
                return;
        }

        // Reached only from cases that break (3 to 8); save errors are ignored.
        try {
            CountdownListFragment.saveTimers();
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean canHandleIntent(Intent pIntent) {
        // A screen with no activity refuses the intent.
        if(activity == null) {
            return false;
        }
        
        // A missing "alarmindex" extra also reads as 0, so it gets the same two single-string
        // labels as index 0. Any other index uses the options string array.
        if(pIntent.getIntExtra("alarmindex", 0) == 0) {
            pIntent.putExtra("strings", new int[] { R.string.item_alarm_hour, R.string.option_countdownTimer_startTimer });
        } else {
            pIntent.putExtra("strings", new int[]{R.array.countdowntimeroptionsstr});
        }

        if(!pIntent.hasExtra("title")) {
            pIntent.putExtra("title", translate("title_countdown"));
        }

        return super.canHandleIntent(pIntent);
    }

    @Override
    public void updateItem(int pIndex, boolean pSilent) {
        // moveAndShow returning false means there is nothing to render, so neither the body nor
        // the speech is updated.
        if(!moveAndShow(pIndex, pSilent)) {
            return;
        }

        String overlayText = " ";
        String color = "";
        int tempIndex = -1;
        String prefix;
        long tempLong;
        JSONArray alertList;

        switch(currentItem) {
            case 1:
                // Only item 1 reaches this line, so the key read is "t1", the timer name.
                overlayText = alarmData.optString("t" + currentItem, "");
                color = KioskActivity.colors.titleBackground;
                break;

            case 3:
                overlayText = CountdownListFragment.formatDuration(alarmData.optInt("t3"));
                color = KioskActivity.colors.titleBackground;
                break;

            case 4:
                tempIndex = 0;

            case 5:
                if(tempIndex < 0) {
                    tempIndex = 1;
                }

            case 6:
                if(tempIndex < 0) {
                    tempIndex = 2;
                }

                color = KioskActivity.colors.titleBackground;
                alertList = alarmData.optJSONArray("t4");
                // The fall-through sets tempIndex as it does in onActivityResultHost. A stored 0
                // means the slot is unused and is shown as undefined. A missing slot keeps the
                // blank overlay text.
                if(alertList != null && alertList.length() > tempIndex) {
                    tempLong = alertList.optLong(tempIndex, 0);
                    if(tempLong == 0) {
                        overlayText = translate("msg_undefined");
                    } else {
                        overlayText = CountdownListFragment.formatDuration(tempLong);
                    }
                }
                break;
                
            case 7:
                // indexOfIdPrefix maps the stored mode id to a position in alertModes. The split
                // takes the label that follows the first backtick.
                tempIndex = AppUtils.indexOfIdPrefix(alertModes, alarmData.optInt("t7", 0));
            	
                overlayText = alertModes[tempIndex].split("`")[1];
                color = KioskActivity.colors.titleBackground;
                break;

            case 8:
                overlayText = alarmData.optString("t8", "");
                if("".equals(overlayText)) {
                    overlayText = translate("msg_undefined");
                } else {
                    try {
                        Ringtone tone = RingtoneManager.getRingtone(getContextHost(), Uri.parse(overlayText));
                        // On success the raw URI is replaced by the ringtone's readable title. If
                        // the lookup fails, the raw URI string stays as the displayed text.
                        overlayText = tone.getTitle(getContextHost());
                    } catch(Exception ex) {

                    }
                }
                color = KioskActivity.colors.titleBackground;
                break;
        }

        if(overlayText.length() == 0) {
            overlayText = translate("msg_undefined");
        }

        // ak ma farebny text...
        if(!color.equals("")) {
            // Builds the attribute inside the font tag below. An empty color leaves a bare font
            // tag.
            color = "Color='" + color + "'";
        }

        if(isDisabled(currentItem)) {
            // A disabled item is drawn in the body background color.
            bodyView.setText(Html.fromHtml("<font color='" + KioskActivity.colors.bodyBackground + "'>" + displayText + "<br/>" + overlayText + "</font>"));
        } else {
            bodyView.setText(Html.fromHtml(displayText + "<br/>" + "<font " + color + ">" + overlayText + "</font>"));
        }

        // put item position as count
        if(!pSilent) {
            if(hasCodes) {
                // The spoken "not available" prefix is added only when hasCodes is set.
                prefix = isDisabled(currentItem) ? translate("msg_not_available") : "";
            } else {
                prefix = "";
            }

            AppContext.instance.speech.speak(prefix + currentText + overlayText + buildCountText());
        }
    }

    @Override
    public void selectItem(int pIndex) {
        Intent i;
    	Calendar c;
    	JSONArray alertList;
    	long tempLong;
    	int tempIndex = -1;
    	
        switch(pIndex) {
        // Item 0 closes the editor and reports which timer was edited.
        case 0:
            i = new Intent();
            i.putExtra("position", alarmIndex);
            setResultHost(Activity.RESULT_OK, i);
            finishActivity();
            break;

        case 1:
            showTextInput(currentText, alarmData.optString("t" + currentItem, ""), 0, pIndex);
            break;

        case 3:
            // The duration in seconds is added to midnight of a fixed day, so the picker's hour,
            // minute and second show the duration. For example, the default of 300 shows as
            // 00:05:00. onActivityResultHost reads those same fields back.
            c = Calendar.getInstance();
            c.set(2020, 5, 5, 0, 0);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.SECOND, alarmData.optInt("t3", 300));

            i = new Intent(getContextHost(), UIUniversalActivity.class);
            i.putExtra("uiclassname", DateTimeInputActivity.class.getCanonicalName());
            i.putExtra("title", translate("title_alarm_time"));
            i.putExtra("mask", 56);
            i.putExtra("datetime", c.getTimeInMillis());
            startActivityForResultHost(i, pIndex);
            break;
        case 4:
            tempIndex = 0;
            
        case 5:
        	if(tempIndex < 0) {
        		tempIndex = 1;
        	}
        case 6: // time dialog
        	if(tempIndex < 0) {
        		tempIndex = 2;
        	}
        	
            alertList = alarmData.optJSONArray("t4");
            // For a slot that does not exist, no picker opens.
            if(alertList == null || alertList.length() <= tempIndex) {
            	return;
            }

            tempLong = alertList.optLong(tempIndex, 0);

            c = Calendar.getInstance();
            c.set(2020, 5, 5, 0, 0);
            c.set(Calendar.SECOND, 0);
            // The stored seconds are cast to int for Calendar.add. A stored 0 opens the picker at
            // 00:00:00.
            c.add(Calendar.SECOND, (int)tempLong);

            i = new Intent(getContextHost(), UIUniversalActivity.class);
            i.putExtra("uiclassname", DateTimeInputActivity.class.getCanonicalName());
            i.putExtra("title", currentText);
            i.putExtra("mask", 56);
            i.putExtra("datetime", c.getTimeInMillis());
            startActivityForResultHost(i, pIndex);
            break;

        case 7:
            showIntListPositioned(currentText, R.array.alertmodestr, alarmData.optInt("t7", 0), pIndex);
            break;

        case 8:
            i = new Intent(getContextHost(), UIUniversalActivity.class);
            i.putExtra("uiclassname", RingtoneChooser.class.getCanonicalName());
            i.putExtra("type", 2);
            i.putExtra("uri", alarmData.optString("t8", ""));
            startActivityForResultHost(i, pIndex);
            break;
        }
    }

    @Override
    public void onArgumentsLoaded(Bundle pArgs) {
        alarmIndex = pArgs.getInt("alarmindex", -1);

        if(alarmIndex >= 0) {
            alarmData = CountdownListFragment.getTimer(alarmIndex);
        }

        // The editor closes at once when no index was passed or no timer exists at that index.
        if(alarmIndex == -1 || alarmData == null) {
            finishActivity();
            return;
        }

        // Must be loaded before updateItem renders item 7, which indexes this array.
        alertModes = getResources2().getStringArray(R.array.alertmodestr);
    }

    public void clearConflictingAlerts() {
        JSONArray alertList = alarmData.optJSONArray("t4");
        if(alertList == null || alertList.length() == 0) {
            return;
        }

        // For example, with "t3" = 300 and alerts [120, 270, 400]: 270 is zeroed because 300 - 270
        // = 30 < 60, and 400 is zeroed because it is not below 300. 120 is kept. Slots already at
        // 0 are untouched while "t3" is at least 60.
        long alarmTime = alarmData.optLong("t3", 0);

        boolean changesMade = false;

        // prejde vsetky alerty a vynuluje tie co su prekryte
        for(int i=0; i<alertList.length(); i++) {
            if(alarmTime <= alertList.optLong(i, 0) || (alarmTime - alertList.optLong(i, 0)) < 60) {
                try {
                    alertList.put(i, 0);
                } catch(Exception ex) {}
                changesMade = true;
            }
        }

        if(!changesMade) {
            return;
        }

        // One notice is shown however many alerts were cleared. Nothing is saved here; the caller
        // saves.
        showNotice(1, "", translate("msg_alertschanged"));
    }

    public boolean isTimeFree(long pTime, int pObjectId) {
        String message;
        // An alert at or after the main duration is refused. For example, with "t3" = 300, a value
        // of 300 gives "msg_alerttoolate".
        if(pTime >= alarmData.optLong("t3", 0)) {
            message = "msg_alerttoolate";
        } else {
            JSONArray alertList = alarmData.optJSONArray("t4");
            if(alertList == null || alertList.length() == 0) {
                return true;
            }

            long alertTime;

            for(int i = 0; i < alertList.length(); i++) {
                // The slot being edited is skipped, so re-entering a time close to its own old
                // value is allowed.
                if(i == pObjectId) {
                    continue;
                }

                alertTime = alertList.optLong(i, 0);

                // Zeroed slots never conflict. For example, with alerts [300, 0, 0] and slot 1 set
                // to 330, |300 - 330| = 30 < 60, so the value is refused with "msg_alertmess".
                if(alertTime != 0 && Math.abs(alertTime - pTime) < 60) {
                    message = "msg_alertmess";
                    showNotice(1, "", translate(message));
                    return false;
                }
            }

            return true;
        }

        showNotice(1, "", translate(message));

        return false;
    }
}
