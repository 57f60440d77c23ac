package app.core;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;

import java.util.Calendar;

import app.alarm.AlarmListActivity;
import app.location.LocationTracker;
import app.core2.AppContext;
import app.notifications.MessageStore;
import app.notifications.NotificationListFragment;
import app.incall.InCallScreen;
import app.remote.control.RemoteAssistActivity;
import app.settingscheck.SettingsCheckScreen;
import app.settings.SettingsActivity;
import app.calendar.CalendarActivity;
import app.calendar.CalendarEventsActivity;
import app.call.CallManager;
import app.core2.AppUtils;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;
import sk.rentario.corvus.phone.CorvusInCallService;
import sk.rentario.corvus.videocall.DuringVideoCallActivity;

public class StatusScreen extends ListScreen {

    public static boolean statusMode;
    public static boolean isStatusMode() {
        return statusMode;
    }
    public static TelephonyManager telephonyManager;
    public static PhoneStateListener phoneStateListener;
	public static Calendar nowCalendar = Calendar.getInstance();
    public static Calendar alarmCalendar = Calendar.getInstance();
    public static int missedCallCount;
    public static int todayEventCount;
    public static int notificationCount;
    public static int newMessageCount;
    public static boolean hasActiveCalls;
    public static boolean hasMyCorvusCall;
    public static WifiManager wifiManager;
    public static int batteryLevel;
    public static int batteryScale;
    public static int batteryStatus;
    public static MessageStore callFilter;

    public CountDownTimer refreshTimer = new CountDownTimer(1000, 1000) {
        public void onTick(long millisUntilFinished) {}

        public void onFinish() {
            if (hasFocus() && currentItem == 112) {
                updateItem(0, true);
                start();
            }
        }
    };

    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent != null && "sk.example.corvus.locationchanged".equals(intent.getAction())) {
                if (currentItem == 193) {
                    updateItem(0, false);
                    return;
                }
            }

            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = getContextHost().registerReceiver(null, ifilter);
            if (batteryStatus == null) {
                return;
            }

            StatusScreen.batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            StatusScreen.batteryScale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            StatusScreen.batteryStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            if (currentItem == 5004) {
                if (intent != null) {
                    updateItem(0, false);
                }
            }
        }
    };

    public String[] baseItems = null;

    @Override
    public boolean canHandleIntent(Intent intent) {
        ready = true;

        pendingPermissions = new String[] { Manifest.permission.READ_PHONE_STATE };

        intent.putExtra("iconsmode", true);
        if (intent.getExtras().getIntArray("strings") == null && intent.getExtras().getStringArray("stringarray") == null) {
            if (AppContext.instance.deviceProfile.getStatusScreen() != null) {
                intent.putExtra("stringarray", AppContext.instance.deviceProfile.getStatusScreen());
            } else {
                intent.putExtra("strings", new int[] { R.array.statusscreenstr });
            }
            statusMode = true;
        }
        if (intent.getExtras().getString("title") == null) {
            intent.putExtra("title", translate("title_status"));
        }
        return super.canHandleIntent(intent);
    }
    
    @Override
    public void updateItem(int index, boolean silent) {
        boolean updateCounts = false;
        if (index < -1) {
            updateCounts = true;
        }
        if (index < 0 && (currentItem == 5003 || currentItem == 5004)) {
            updateCounts = true;
        }
        String text = null;
        if (updateCounts) {
            updateCounts();
        }

        if (!moveAndShow(index, silent)) {
            return;
        }

        String speech = "";
        String body = "";

        switch (currentItem) {
            case 112:   // date and time
                nowCalendar.setTimeInMillis(System.currentTimeMillis());
                long nextAlarmTime = AlarmListActivity.getNextAlarmTime();
                alarmCalendar.setTimeInMillis(nextAlarmTime);
                String nextAlarm = "";
                String nextCompactAlarm = "";
                if (alarmCalendar.compareTo(nowCalendar) >= 0) {
                    nextAlarm = translate("msg_alarm") + " ";
                    nextCompactAlarm = "\u23F0 ";
                }
                body = nextCompactAlarm + String.format("%1$tH:%1$tM<br/>%1$td.%1$tm.%1$tY", nowCalendar);
                speech = nextAlarm + String.format("%1$tH:%1$tM %1$tA %1$td. %1$tm. %1$tY", nowCalendar);
                refreshTimer.start();
                break;
            case 193:   // location
                text = LocationTracker.locationText;
                if (text == null)
                    body = translate("msg_off");
                else {
                    if ("".equals(text)) {
                        body = translate("msg_not_available");
                    } else {
                        body = text;
                    }
                }
                speech = body;
                break;
            case 122:   // new messages
                speech = String.valueOf(newMessageCount);
                body = speech;
                break;
            case 126:   // missed calls
                speech = String.valueOf(missedCallCount);
                body = speech;
                break;
            case 131:   // today events
                speech = String.valueOf(todayEventCount);
                body = speech;
                break;
            case 211:   // notifications
                speech = String.valueOf(notificationCount);
                body = speech;
                break;
            case 5004:   // battery
                statusReceiver.onReceive(getContextHost(), null);
                boolean isCharging = false;
                {
                    isCharging = StatusScreen.batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING || StatusScreen.batteryStatus == BatteryManager.BATTERY_STATUS_FULL;
                }
                if (StatusScreen.batteryScale == 0) {
                    body = translate("msg_unknown");
                } else {
                    body = String.format("%d%% %s", batteryLevel * 100 / batteryScale, isCharging ? "<br/>" + translate("msg_charging") : "");
                }
                if (StatusScreen.batteryScale == 0) {
                    speech = translate("msg_unknown");
                } else {
                    speech = String.format("%d%% %s", batteryLevel * 100 / batteryScale, isCharging ? " " + translate("msg_charging") : "");
                }
                break;
            case 5005:   // signal
                speech = String.valueOf(AppContext.instance.signalStrength) + (SettingsCheckScreen.isSetupOk(7) ? " " + telephonyManager.getNetworkOperatorName() : "");
                if (speech.length() > 10) {
                    body = speech.substring(0, 7) + "…" + speech.substring(speech.length() - 2, speech.length());
                } else {
                    body = speech;
                }
                String ssid = 
                    wifiManager.getConnectionInfo().getIpAddress() != 0 ? 
                    wifiManager.getConnectionInfo().getSSID() : "";

                if (ssid != null && !ssid.equals("")) {
                    speech += (" Wifi:" + ssid);
                    body += ("<br/>" + "\uD83D\uDCF6 W");
                }
                break;
        }
        if (!silent) {
            AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "") + currentText + speech + buildCountText());
        }
        if (body.length() > 0) {
            body = "<br/>" + "<font" + (KioskActivity.colors.accentColor.equals("") ? ">" : " color='" + KioskActivity.colors.accentColor + "'>") + body + "</font>";
        }
        bodyView.setText(Html.fromHtml(displayText + body));
        if (iconView == null) {
            return;
        }
        iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(currentItem));
    }

    @Override
    public void selectItem(int item) {
        boolean available = !AppContext.instance.specialLock;
		switch (item) {
            case 5003:
                Intent iSettings = new Intent(getContextHost(), UIUniversalActivity.class);
                iSettings.putExtra("stringarray", AppContext.instance.deviceProfile.getSettings());
                if (this.items.length == 0) {
                    iSettings.putExtra("disableback", true);
                }
                iSettings.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
                startActivityHost(iSettings);
                break;
            case 5004:
                onBatteryItem();
                break;
            case 5005:
                if (!available) {
                    break;
                }
                openStatusItem(139, false);
                break;
			case 112:   // date and time
                if (!available) {
                    break;
                }
                openStatusItem(item, false);
				break;
            case 122:   // new messages
                if (!available) {
                    break;
                }
                openStatusItem(item, false);
                break;
            case 126:   // missed calls
                if (!available) {
                    break;
                }
                openStatusItem(item, false);
                break;
            case 131:   // today events
                if (!available) {
                    break;
                }
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
                i.putExtra("date", today.getTimeInMillis());
                i.putExtra("uiclassname", CalendarActivity.class.getCanonicalName());
                startActivityHost(i);
                break;
            case 193:   // location
                if (!available) {
                    break;
                }
                openStatusItem(195, false);
                break;
            case 5073:  // return to call
                InCallScreen.startInCallScreen(getContextHost(), true, false);
                break;
            case 5081: // open Video call
                i = new Intent(getContextHost(), DuringVideoCallActivity.class);
                startActivityHost(i);
                break;
            case 211:   // notifications
                i = new Intent(getContextHost(), UIUniversalActivity.class);
                i.putExtra("blacklist", callFilter.getDomains());
                i.putExtra("uiclassname", NotificationListFragment.class.getCanonicalName());
                startActivityHost(i);
                break;
            case 5082:
                MainMenuActivity.startMenuCommand(getContextHost(), 266, null, null, null);
                break;
			default:
                MainMenuActivity.startMenuCommand(getContextHost(), item, null, null, null);
				break;
		}
    }    
    
    public void onBatteryItem() {}
    
    @Override
    public void onPauseHost() {
        updateCounts();
        updateItem(newMessageCount > 0 || missedCallCount > 0 || todayEventCount > 0 ? -20 : 0, true);

       	int mode = AppContext.instance.audioManager.getRingerMode();

        String currentTitle = titleView.getText().toString().replaceAll("( \\(?.*\\))*:$", "");

        switch (mode){
            case AudioManager.RINGER_MODE_VIBRATE:
                titleView.setText(currentTitle + " " + "(" + translate("msg_vibrations") + ")" + ":");
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                titleView.setText(currentTitle + ":");
                break;
            case AudioManager.RINGER_MODE_SILENT:
                titleView.setText(currentTitle + " " + "(" + translate("msg_silent") + ")" + ":");
       	        break;
        }

        nowCalendar = Calendar.getInstance();
        alarmCalendar = Calendar.getInstance();
        super.onPauseHost();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (currentItem == 112) {
                updateItem(0, true);
            }
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
            ifilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            ifilter.addAction("sk.example.corvus.locationchanged");
	        registerReceiverHost(statusReceiver, ifilter);
            statusReceiver.onReceive(getContextHost(), null);
        } else {
            try {
                unregisterReceiverHost(statusReceiver);
            } catch (Exception e){}
        }
    }

    public int gestureCommand = 0;
    private void promptDefineGesture() {
        showGestureSetup(true);
    }

    public void showGestureSetup(boolean prompt) {
        if (prompt) {
            showDialog(4, "", translate("msg_undefinedgesture"), 107, translate("title_definegesture"), R.array.okcancelstr, new int[0], true);
        } else {
            Intent iSettings = new Intent(getContextHost(), UIUniversalActivity.class);
            iSettings.putExtra("uiclassname", SettingsActivity.class.getCanonicalName());
            iSettings.putExtra("cmd", gestureCommand);
            if (AppContext.instance.deviceProfile.getConfigurableButtons() != null) {
                iSettings.putExtra("stringarray", AppContext.instance.deviceProfile.getConfigurableButtons());
            } else {
                iSettings.putExtra("strings", new int[] { R.array.mainscreengesturesstr });
            }
            iSettings.putExtra("title", translate("title_gesturessettings"));
            iSettings.putExtra("silentstartup", true);
            startActivityHost(iSettings);
        }
    }

    public void updateCounts() {
        if (!KioskActivity.checkPermissions(pendingPermissions)) {
            return;
        }
        if (this.items.length > 0 && this.items[0].startsWith("106`")) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasActiveCalls = CorvusInCallService.hasActiveCall();
        }
        hasMyCorvusCall = CallManager.getInstance().isInCall();
        newMessageCount = AppUtils.countUnreadSms();
        missedCallCount = AppUtils.countMissedCalls();
        if (callFilter != null) {
            notificationCount = callFilter.getUnreadCount(null, callFilter.getDomains());
        }

        if (missedCallCount == 0 && newMessageCount == 0) {
            AppContext.instance.missedItemsPending = false;
        }

        todayEventCount = 0;
        if (AppContext.instance.settings.getBoolean("S_10124", true)) {
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            todayEventCount = CalendarActivity.countEventsForDay(today.getTimeInMillis(), null);
        }

        if (baseItems == null) {
            baseItems = items;
        }
        String[] topItems = AppUtils.getStringArrays(new int[] { 
            hasActiveCalls ? R.string.item_mainScreen_activeCalls : 0,
            hasMyCorvusCall ? R.string.item_mainScreen_activeMyCorvusCalls : 0,
            RemoteAssistActivity.isSessionActive() ? R.string.item_mainScreen_remoteHelpSession : 0,
            notificationCount > 0 ? R.string.item_mainScreen_notifications : 0,
            missedCallCount > 0 ? R.string.item_mainScreen_missedCalls : 0,
            newMessageCount > 0 ? R.string.item_mainScreen_newMessages : 0,
            todayEventCount > 0 ? R.string.item_mainScreen_todayEvents : 0});
        itemIndex = itemIndex + topItems.length + baseItems.length - items.length;
        items = AppUtils.concatArrays(topItems, baseItems);
    }
    
    @Override
    public void onSwipeRight() {
        if (state == 0) {
            MessageStore.getInstance(getContextHost()).checkNow(true);
        } else {
            super.onSwipeRight();
        }
    }

    public void openStatusItem(int item, boolean force) {
        if (!!AppContext.instance.specialLock) {
            return;
        }
        int command = item;
        if (force) {
            command = AppContext.instance.settings.getInt("S_" + item, -1);
        }
        if (command == -1 && force) {
            // no gesture command defined yet
            gestureCommand = item;
            runInBackground(() -> promptDefineGesture());
        } else {
            String arg1 = null;
            String arg2 = null;
            if (command == 153) {
                arg1 = AppContext.instance.settings.getString("S_" + item + "0", null);
                arg2 = AppContext.instance.settings.getString("S_" + item + "1", null);
                if (arg1 == null || arg2 == null) {
                    return;
                }
            } else if (command == 230) {
                arg1 = "" + AppContext.instance.settings.getLong("S_" + item + "_0", -1);
            }

            MainMenuActivity.startMenuCommand(getContextHost(), command, arg1, arg2, null);
        }
    }

    @Override
    public void finishActivity() {
        statusMode = false;
        super.finishActivity();
    }

    @Override
    public void onSwipeUpAction() {
        if (state == 2) {
            return;
        }
        super.onSwipeUpAction();
    }

}
