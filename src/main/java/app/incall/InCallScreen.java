/*
 * Runs the list screen shown during a phone call, with call items taken from the in-call service
 * and fixed items for speaker, microphone, bluetooth, hangup and the keypad. Each list entry is an
 * "id`label" string, and the id chosen drives selectItem: call ids open a hold/conference/hangup
 * submenu, character ids send DTMF tones, and fixed ids toggle audio or hang up. A static
 * currentInstance lets startInCallScreen reuse a live screen and lets notifyAudityState reach it.
 * onArgumentsLoaded builds the menu and acquires the wake lock and proximity sensor, and
 * finishActivity releases them. A one-second timer, the bluetooth and digit receivers, and the
 * sensor callbacks keep the spoken item state current.
 */
package app.incall;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.telephony.SubscriptionInfo;
import android.text.Html;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.LicenseManager;
import app.core2.ToneSequences;
import app.editor.EditorActivity;
import app.recorder.RecorderActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;
import sk.rentario.corvus.phone.CorvusInCallService;

/**
 * <p>Screen shown during a call: lists the running calls and the call controls.</p>
 *
 * <p>Responsibilities:</p>
 *
 * <ul>
 *     <li>building the list from the running calls</li>
 *     <li>executing call submenu actions (hold, conference, hangup)</li>
 *     <li>toggling speaker, microphone and bluetooth</li>
 *     <li>disconnecting all calls</li>
 *     <li>sending dtmf tones on keypad button press (in a new thread to wait for the tone end)</li>
 *     <li>proximity sensor handling</li>
 * </ul>
 */
public class InCallScreen extends ListDialogActivity implements SensorEventListener {

    /**
     * Broadcast action used both as the keyboard dialog's result action and as the filter of
     * digitReceiver, so typed digits arrive here as broadcasts rather than as activity results.
     */
    public static String DIGIT_ACTION = "sk.rentario.corvus.phone.actiongetdigit";

    /**
     * The single live screen: set at the end of onArgumentsLoaded and cleared first thing in
     * finishActivity, so static callers see null while the screen is not usable.
     */
    public static InCallScreen currentInstance;

    /**
     * A list of Calls objects representing currently running
     */
    public List<Call> calls = null;

    /**
     * current audio manager, used to read the speaker and microphone state
     */
    public AudioManager audioManager = null;

    /**
     * Turns the screen off while the phone is near the ear
     */
    public PowerManager.WakeLock screenWakeLock = null;

    /**
     * Obtained only when setting S_10028 or S_10163 is on; otherwise stays null.
     */
    public SensorManager sensorManager = null;

    /**
     * Null when no proximity sensor exists or the settings did not ask for it; every
     * register/unregister call checks this first.
     */
    public Sensor proximitySensor = null;

    /**
     * 0 idle, 1 waiting before the speaker is turned on, 2 speaker handled
     */
    public AtomicInteger speakerState = new AtomicInteger(0);

    /**
     * Call object user selected from the list to do an action with
     */
    public Call selectedCall;

    /**
     * Null when the default adapter could not be obtained; buildMenu then leaves out the bluetooth
     * item.
     */
    public BluetoothAdapter bluetoothAdapter = null;

    /**
     * if true, only the call items and the hangup item are usable; a notice is shown on finish
     */
    public boolean unlicensed = false;

    /**
     * <p>called when audio parameters changed. Useful when switching between bluetooth, and builtin speaker</p>
     * @param audioState state to apply
     */
    public synchronized static void notifyAudioState(CallAudioState audioState) {

        // Audio changes that arrive while no screen is live are dropped.
        if (currentInstance == null)
            return;

        // Shares the class lock with startInCallScreen, so it never runs while the live instance
        // is being swapped; any exception from the screen is swallowed.
        try {
            currentInstance.onCallAudioStateChanged(audioState);
        } catch (Exception e) {
        }

    }

    /**
     * Wrapper used by onSwipeLeft's background runnable.
     */
    private void disconnectAllFromMenu() {
        disconnectAllCalls();
    }

    private void enableSpeakerDelayed() {

        AppUtils.logDebug(logTag, "speaker is off");
        // Only a caller that finds the state at 0 takes the 1500 ms wait; if the state is already
        // 1 or 2, the method toggles the speaker at once.
        if (speakerState.compareAndSet(0, 1)) {

            try {
                AppUtils.logDebug(logTag, "and was not enabled til now, so wait for 1500 ms");
                Thread.sleep(1500);
                // A near-ear reading during the wait sets the state to 2, which cancels the
                // pending enable. Example: far at t=0 moves 0 to 1, near at t=1 s sets 2, and the
                // check after the sleep returns without toggling.
                if (speakerState.get() == 2) {
                    AppUtils.logDebug(logTag, "and was activated, so exiting");
                    return;
                } else {
                    AppUtils.logDebug(logTag, "still was not active");
                }
            } catch (Exception e) {
            }

        }

        AppUtils.logDebug(logTag, "activating speaker");
        toggleSpeaker();
        // Marks the speaker as handled so further far readings do not start another wait.
        speakerState.set(2);

    }

    public static synchronized void startInCallScreen(Context context, boolean closeCurrentSubmenuIfAny, boolean silentStartup) {

        // Closing first clears currentInstance even if finishing throws, so the code below falls
        // through to starting a new screen.
        if (closeCurrentSubmenuIfAny && currentInstance != null)
            try {
                currentInstance.finishActivity();
                currentInstance = null;
            } catch (Exception e) {
                currentInstance = null;
            }
        if (currentInstance != null) {

            try {

                // Closes any call submenu that is open, since its call list may be out of date.
                context.sendBroadcast(new Intent("sk.rentario.corvus.killcallsubmenu"));

                // reuse the running instance; without calls a new screen is started
                if (currentInstance.buildMenu()) {
                    currentInstance.runOnUiThread(new Runnable() {
                        public void run() {
                            // Item 0 is the first call; silentStartup decides whether it is
                            // spoken.
                            currentInstance.updateItem(0, silentStartup);
                        }
                    });

                    return;
                }

            } catch (Exception e1) {
                // An exception on the reuse path ends the call without starting a new screen.
                return;
            }
        }

        // The screen is hosted by the universal activity, which learns the class to run from the
        // uiclassname extra.
        Intent i = new Intent(context, UIUniversalActivity.class);
        i.putExtra("uiclassname", InCallScreen.class.getCanonicalName());
        i.putExtra("silentstartup", silentStartup);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {

        super.onActivityResultHost(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK)
            return;

        // Request 107 is the call submenu opened by showCallSubmenu; the chosen position becomes
        // the action code. Keyboard results (108) are not read here and reach digitReceiver
        // instead.
        if (requestCode == 107)
            applyCallAction(data.getExtras().getInt("position", 0));

    }

    @Override
    public boolean canHandleIntent(Intent intent) {

        // if there is no any core activity, this activity is useless
        if (activity == null)
            return false;

        intent.putExtra("title", translate("title_duringcall"));
        // A one-entry list so the base class accepts the intent; buildMenu replaces items once
        // arguments load.
        intent.putExtra("stringarray", new String[] { "1`..." });
        intent.putExtra("iconsmode", true);
        gestureHandler.firstLabel = "\uF09F";

        return super.canHandleIntent(intent);

    }

    @Override
    public void updateItem(int index, boolean quiet) {

        // moveAndShow decides whether there is an item to show; when it returns false nothing
        // below runs.
        if (!moveAndShow(index, quiet))
            return;

        // call items refresh their state every second
        if (currentItem < 32) {
            // Ids below 32 are call items, so the one-shot timer is restarted to refresh the call
            // duration each second; on any other item it is stopped.
            refreshTimer.cancel();
            refreshTimer.start();
        }

        else
            refreshTimer.cancel();

        String typeface = "";
        int thisIndex = currentItem;
        int icon = thisIndex;

        String itemState = " ";


            // Keypad characters from space through '9' get no item icon here; digits get the
            // keyboard icon further down.
            if (thisIndex >= 32 && thisIndex <= 57)
                icon = -1;

            else


                switch (thisIndex) {

                    case 523:
                        break;

                    case 5074:
                        // Reads on when the microphone is not muted.
                        itemState = !audioManager.isMicrophoneMute() ? translate("msg_on") : translate("msg_off");
                        typeface = KioskActivity.colors.highlightColor;
                        icon = currentItem;
                        break;

                    case 5018:

                        itemState = audioManager.isSpeakerphoneOn() ? translate("msg_on") : translate("msg_off");
                        typeface = KioskActivity.colors.highlightColor;
                        icon = currentItem;
                        break;

                    case 5050:
                        break;

                    case 10042:
                        itemState = bluetoothAdapter != null && bluetoothAdapter.isEnabled() ? translate("msg_on") : translate("msg_off");
                        icon = currentItem;
                        typeface = KioskActivity.colors.highlightColor;
                        break;

                    // call items: show the call state
                    default:

                        Call call = null;

                        // A call item whose index is past the current call list shows no icon and
                        // no state.
                        if (!calls.isEmpty() && calls.size() > thisIndex)
                            call = calls.get(thisIndex);

                        if (call == null) {
                            icon = -1;
                            typeface = "";

                            break;

                        } else {

                            typeface = KioskActivity.colors.accentColor;

                            switch (call.getState()) {

                                case Call.STATE_DISCONNECTED:

                                    itemState = "" + translate("msg_disconnected");
                                    icon = 5076;
                                    break;

                                case Call.STATE_DISCONNECTING:

                                    itemState = "" + translate("msg_disconnected");
                                    icon = 5076;
                                    break;

                                case Call.STATE_DIALING:

                                    itemState = "" + translate("msg_calling");
                                    icon = 5075;
                                    break;

                                case Call.STATE_CONNECTING:

                                    itemState = "" + translate("msg_calling");
                                    icon = 5075;
                                    break;

                                default:

                                    // Any other state, such as active, shows the time since
                                    // connect. Example: connected 65,000 ms ago, the formatter
                                    // receives 65000.
                                    itemState = AppUtils.formatDuration((int) (System.currentTimeMillis() - call.getDetails().getConnectTimeMillis()));
                                    icon = 5075;
                                    break;

                                case Call.STATE_HOLDING:

                                    itemState = "" + translate("msg_holding");
                                    icon = 5078;
                                    break;

                            }
                        }

                }

        // Falls back to an undefined label when a translation comes back empty.
        if (itemState.length() == 0)
            itemState = "" + translate("msg_undefined");
        // An empty colour leaves the font tag without attributes.
        if (!typeface.equals(""))
            typeface = "Color='" + typeface + "'";

        // Disabled items render wholly in the disabled colour, state line included.
        if (isDisabled(currentItem))
            bodyView.setText(Html.fromHtml("<font color='" + KioskActivity.colors.disabledColor + "'>" + displayText + "<br/>" + itemState + "</font>"));
        else
            bodyView.setText(Html.fromHtml(displayText + "<br/><font " + typeface + ">" + itemState + "</font>"));

        if (iconView != null) {
            // digit items show the keyboard icon
            if (currentItem >= 48 && currentItem < 58)
                icon = 523;
            if (icon > -1)
                iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(icon));
        }

        // a single character is spoken by its name
        if (currentText != null && currentText.length() == 1)
            currentText = AppContext.instance.speech.translateSymbol(currentText);

        // Disabled items are announced with a not-available prefix when hasCodes is set.
        if (!quiet)
            AppContext.instance.speech.speak(
                    (hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "") + currentText + "" + itemState + buildCountText());

    }

    @Override
    public void selectItem(int pos) {

        if (items == null)
            return;

        else if (isDisabled(pos))
            return;

        switch(pos) {

            case 523:
                // Registers the digit receiver before opening the keyboard, so its result
                // broadcasts are caught; finishActivity unregisters it.
                registerReceiverHost(digitReceiver, new IntentFilter(DIGIT_ACTION));

                Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);

                // Labels are "id`label" strings, so index 1 is the visible text.
                intent.putExtra("title", translate("item_settings_keyboard").split("`")[1]);
                intent.putExtra("windowflagstoadd", WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                intent.putExtra("kill_msg", "sk.rentario.corvus.nezabijes");

                // Setting S_10164 picks the keyboard: 2 opens a list of the twelve keypad keys, 1
                // opens the editor, and 3 places the keys in the main list, so item 523 is not
                // added.
                if (AppContext.instance.settings.getInt("S_10164", 1) == 2) {

                    intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());

                    List<String> allKeys = new ArrayList<String>();
                    this.addKeyboardItems(allKeys, true);

                    intent.putExtra("stringarray", allKeys.toArray(new String[allKeys.size()]));
                    intent.putExtra("resultaction", DIGIT_ACTION);

                } else if (AppContext.instance.settings.getInt("S_10164", 1) == 1) {

                    intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                    intent.putExtra("allowedkeyboards", ToneSequences.beepPattern);
                    intent.putExtra("kbdindex", 1);
                    intent.putExtra("inputtype", 3);
                    intent.putExtra("resultaction", DIGIT_ACTION);

                }

                // Results come back through DIGIT_ACTION broadcasts rather than through this
                // request code.
                startActivityForResultHost(intent, 108);
                break;

            case 5050:
                disconnectAllCalls();
                break;

            // The toggles return without refreshing, because onCallAudioStateChanged or
            // bluetoothReceiver re-renders the item once the change takes effect.
            case 5074:
                toggleMute();
                return;

            case 10042:

                if (bluetoothAdapter.isEnabled())
                    bluetoothAdapter.disable();
                else
                    bluetoothAdapter.enable();
                return;

            case 5018:
                AppUtils.logDebug("asdf", "buch buch");
                toggleSpeaker();
                return;

            default:

                // Inline keypad items carry their character code as id, so the id is sent as the
                // tone. Example: '#' has id 35 and is sent as '#'. Every other id is a call index
                // that opens that call's submenu.
                if (currentItem > 32 && currentItem <= 58) {

                    sendDtmfTone((char) currentItem);

                } else
                    showCallSubmenu(pos);

                break;

        }

        // Re-renders and speaks the item after a hangup, a keyboard launch or a call submenu.
        updateItem(0, false);

    }

    public boolean buildMenu() {

        List<String> l = new ArrayList<String>();

        // step 1 - get running calls
        calls = null;

        try {
            // getInstance can be null when the service is not bound; the resulting exception
            // leaves calls null.
            calls = CorvusInCallService.getInstance().getCalls();
        } catch (Exception e) { /* NPE */ }

        titleView.setText(translate("title_duringcall"));

        if (calls != null) {

            Call call = null;

            // step 2 - add every call to the menu
            for (int i = 0; i < calls.size(); i++) {

                try {
                    call = calls.get(i);
                } catch (Exception e) {
                    call = null;
                }

                // A ringing or missing call ends this screen, as ringing calls are not handled
                // here.
                if (call == null || call.getState() == Call.STATE_RINGING) {
                    finishActivity();
                    return false;
                }

                // A conference parent is skipped, so its child calls are listed instead.
                if (call.getChildren().size() > 0)
                    continue;

                String callerName = call.getDetails().getCallerDisplayName();
                if (callerName == null || callerName.length() == 0) {
                    try {
                        // Without a display name the number is looked up in contacts; if that
                        // throws, the entry reads as an unknown number.
                        callerName = AppUtils.lookupContactName(call.getDetails().getHandle().getSchemeSpecificPart());
                    } catch (Exception e) {
                        callerName = translate("msg_unknown_number");
                    }
                }

                // The id is the index in calls, so selecting the item maps straight back through
                // calls.get(pos).
                l.add( i + "`" + callerName + ":");

                // with a single call the title also shows its SIM
                if (calls.size() == 1)
                    showSimInTitle(call);

            }

        }

        // With no listable call the screen closes and the caller is told to start nothing.
        if (l.size() == 0) {
            items = null;
            finishActivity();
            return false;
        }

        // The fixed items follow the calls; their ids come from the resource strings.
        l.add(getString2(R.string.item_screenDuringCall_loudSpeaker) + ":");
        l.add(getString2(R.string.item_screenDuringCall_microphone)  + ":");

        if (bluetoothAdapter != null)
            l.add(getString2(R.string.item_settingsWireless_bluetooth));

        l.add(getString2(R.string.item_screenDuringCall_hangup));

        addKeyboardItems(l, false);

        items = l.toArray(new String[l.size()]);
        // Rebuilding always puts the cursor back on the first call.
        itemIndex = 0;

        return true;

    }

    public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {

                // Only re-renders when the bluetooth item is shown, so its on/off state matches
                // the adapter.
                if (currentItem == 10042) {
                    updateItem(0, false);
                }

            }

        }

    };

    public BroadcastReceiver digitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (!DIGIT_ACTION.equals(intent.getAction()))
                return;

            // The list keyboard reports a position, which is a character code, and the editor
            // reports text. A position from 33 to 58 wins; otherwise only the first typed
            // character is sent. Example: text "12" sends just '1'.
            int digit = intent.getExtras().getInt("position", -1);
            String sequence = intent.getExtras().getString("text", "");

            if (digit > 32 && digit <= 58)
                sendDtmfTone((char) digit);

            else if (sequence.length() > 0)
                sendDtmfTone(sequence.charAt(0));

        }

    };

    /**
     * A single one-second countdown; updateItem restarts it on call items, which turns it into a
     * once-a-second refresh.
     */
    public CountDownTimer refreshTimer = new CountDownTimer(1000, 1000) {

        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {

            // While unlicensed, each tick retries validation so the restrictions lift without a
            // restart.
            if (unlicensed && AppContext.instance.license.validateLicense())
                unlicensed = false;

            if (currentItem >= 32)
                return;

            try {
                // Refreshes quietly so the running duration is not spoken every second.
                updateItem(0, true);
            } catch (Exception e) {
            }

        }

    };

    public Call findActiveCall() {

        // Refreshes the shared calls list as a side effect.
        calls = null;

        try {
            calls = CorvusInCallService.getInstance().getCalls();
        } catch (Exception e) { /* NPE */ }

        if (calls == null || calls.size() == 0)
            return null;

        Call c = null;

        for (int i = 0; i < calls.size(); i++) {

            c = calls.get(i);

            // Returns the first active call; held, dialing and ringing calls are passed over.
            if (c != null && c.getState() == Call.STATE_ACTIVE)
                return c;

        }

        return null;

    }

    public void disconnectAllCalls() {

        try {

            // Also replaces the shared calls list; a missing service throws and skips the loop.
            calls = CorvusInCallService.getInstance().getCalls();

            for (int i = 0; i < calls.size(); i++) {

                Call call = calls.get(i);

                if (call != null)
                    call.disconnect();

            }

        } catch (Exception e) { /* NPE */ }

        // Closes the screen only when there was nothing to hang up.
        if (calls == null || calls.size() == 0)
            finishActivity();

    }

    @Override
    public void onPowerHoldEnd(boolean isUp) {

        // Releasing a long power press in one direction toggles the speaker; the other starts the
        // recorder with autostart.
        if (!isUp)
            toggleSpeaker();

        else {

            Intent recorder = new Intent(getContextHost(), UIUniversalActivity.class);
            recorder.putExtra("autostart", true);
            recorder.putExtra("uiclassname", RecorderActivity.class.getCanonicalName());

            startActivityHost(recorder);

        }

    }

    public void showCallSubmenu(int selectedCallIndex) {

        // The index must come from the current calls list; indexes past its end are ignored.
        if (calls == null || selectedCallIndex >= calls.size())
            return;

        selectedCall = null;

        try {
            selectedCall = calls.get(selectedCallIndex);
        } catch (Exception e) {
            /* NPE */
        }

        if (selectedCall == null)
            return;

        int state = selectedCall.getState();
        Call.Details details = selectedCall.getDetails();

        List<String> l = new ArrayList<String>();

        // A child of a conference offers removal; a non-conference call offers to be added. The
        // conference call itself gets neither.
        if (selectedCall.getParent() != null)
            l.add(translate("item_duringCAll_callsubmenu_removeFromConference"));
        else if (!details.hasProperty(Call.Details.PROPERTY_CONFERENCE)) {
            l.add(translate("item_duringCAll_callsubmenu_addToConference"));
        }

        // Only held or active calls get a hold toggle; other states offer just the hangup.
        if (state == Call.STATE_HOLDING)
            l.add(translate("item_duringCAll_callsubmenu_unhold"));
        else if (state == Call.STATE_ACTIVE)
            l.add(translate("item_duringCAll_callsubmenu_hold"));

        l.add(translate("item_screenDuringCall_hangup"));

        int[] disabledItems = new int[0];

        // if there is no call to add to a conference, item 3 is disabled
        if (selectedCall.getConferenceableCalls().size() == 0)
            disabledItems = new int[] { 3 };

        // Unlicensed use replaces the list above, leaving only a fifth entry enabled.
        if (unlicensed)
            disabledItems = new int[] { 1, 2, 3, 4 };

        Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
        i.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        // The kill message lets startInCallScreen and finishActivity close this dialog by
        // broadcast.
        i.putExtra("kill_msg", "sk.rentario.corvus.killcallsubmenu");
        i.putExtra("windowflagstoadd", WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        i.putExtra("disableditems", disabledItems);
        i.putExtra("stringarray", l.toArray(new String[l.size()]));
        i.putExtra("title", currentText);
        // The result returns through onActivityResultHost under request 107.
        startActivityForResultHost(i, 107);

    }

    public void addKeyboardItems(List<String> keys, boolean longRows) {

        // Long rows or setting S_10164 = 3 add twelve keys keyed by their character code, in
        // keypad order: '1' to '9' (49 to 57), then '*' (42), '0' (48) and '#' (35). Otherwise a
        // single item 523 opens a separate keyboard.
        if (longRows || AppContext.instance.settings.getInt("S_10164", 1) == 3) {

            for (int i = 49; i < 58; i++)
                keys.add(i + "`" + (char) i);
            keys.add("42`*");
            keys.add("48`0");
            keys.add("35`#");

        } else
            keys.add("523`" + translate("item_screenDuringCall_showKeyboard").split("`")[1]);

    }

    public void applyCallAction(int action) {

        // The call under the cursor must still be the one the submenu was opened for; if the list
        // changed meanwhile, the action is dropped.
        if (calls == null || calls.size() <= currentItem)
            return;

        Call c = null;
        try {
            c = calls.get(currentItem);
        } catch (Exception e) {
        }

        if (c == null || !selectedCall.equals(c))
            return;

        switch (action) {

            case 1:

                // Hold and unhold check the state first, so a call that changed state meanwhile is
                // left alone.
                if (selectedCall.getState() == Call.STATE_ACTIVE)
                    selectedCall.hold();

                break;

            case 2:

                if (selectedCall.getState() == Call.STATE_HOLDING)
                    selectedCall.unhold();

                break;

            case 3:

                // Merges with the first conferenceable call only, then asks for the merge.
                List<Call> calls = selectedCall.getConferenceableCalls();
                if (calls == null || calls.size() == 0)
                    break;

                selectedCall.conference(calls.get(0));
                selectedCall.mergeConference();

                break;

            case 4:
                selectedCall.splitFromConference();
                break;

            case 5050:
                selectedCall.disconnect();
                break;

        }

    }

    /**
     * Shows the SIM slot and carrier of the given call in the title, when at least two SIMs are present.
     *
     * @param call Call to display the SIM of, or null
     */
    public void showSimInTitle(Call call) {

        if (call == null)
            return;

        // Nothing is added with fewer than two SIM labels, because the SIM is then unambiguous.
        String[] sims = DialerScreen.getSubscriptionLabels(getContextHost(), false);

        if (sims == null || sims.length < 2)
            return;

        Call.Details details = call.getDetails();
        if (details == null)
            return;

        SubscriptionInfo sim = DialerScreen.findSubscriptionForAccount(getContextHost(), details.getAccountHandle(), true);

        if (sim == null)
            return;

        // The slot index counts from 0, so slot 0 is shown as SIM1; the text replaces the colon of
        // the title.
        titleView.setText(translate("title_duringcall").replace(":", " (SIM" + (sim.getSimSlotIndex() + 1) + " " + sim.getCarrierName() + "):"));

    }

    @Override
    public void closePendingLaunch() {

        super.closePendingLaunch();

        // Lets the screen light and the proximity listener go when a pending launch is closed.
        if (screenWakeLock != null)
            screenWakeLock.release();

        try {
            if (proximitySensor != null)
                sensorManager.unregisterListener(this);
        } catch (Exception e) {
        }

    }

    @Override
    public synchronized void finishActivity() {

        // Cleared first, so static callers stop reaching this instance while it is torn down.
        currentInstance = null;

        try {
            refreshTimer.cancel();
        } catch (Exception e) {

        }

        try {
            if (screenWakeLock != null)
                screenWakeLock.release();
        } catch (Exception e) {

        }
        // Nulled so a later close or pause does not touch a released lock.
        screenWakeLock = null;

        try {
            if (proximitySensor != null)
                sensorManager.unregisterListener(this);
        } catch (Exception e) {
        }
        proximitySensor = null;

        try {
            // Throws when the keyboard was never opened; this is swallowed.
            unregisterReceiverHost(digitReceiver);
        } catch (Exception e) {
        }

        // Closes the keyboard dialog and the call submenu, which listen for these kill messages.
        sendBroadcastHost(new Intent("sk.rentario.corvus.nezabijes"));
        sendBroadcastHost(new Intent("sk.rentario.corvus.killcallsubmenu"));

        // Turns off the during-call speech volume that onArgumentsLoaded turned on.
        AppContext.instance.speech.setDuringCallVolume(false);

        if (unlicensed)
            showNotice(4, "", translate("msg_phoneonlywithlicense"));

        super.finishActivity();
    }

    public void onCallAudioStateChanged(CallAudioState audioState) {

        AppUtils.logDebug(logTag, audioState.toString());

        // On the speaker or microphone item the item is re-rendered and spoken; on any other item
        // only the speaker route is announced. ROUTE_SPEAKER reads as on, every other route as
        // off.
        if (currentItem == 5018 || currentItem == 5074)
            updateItem(0, false);
        else
            AppContext.instance.speech.speak(getString2(R.string.item_screenDuringCall_loudSpeaker).split("`")[1] + translate(audioState.getRoute() == CallAudioState.ROUTE_SPEAKER ? "msg_on" : "msg_off"));

    }

    @Override
    public boolean onSecondButton() {
        // The second button hangs up every call.
        disconnectAllCalls();
        return true;
    }

    @Override
    public boolean isDisabled(int item) {
        // Unlicensed use blocks every non-call item except hangup. Example: 5018 is disabled,
        // while call index 3 and 5050 stay usable.
        return unlicensed && item != 5050 && item >= 32;
    }

    public void toggleSpeaker() {

        CorvusInCallService inCallService = CorvusInCallService.getInstance();
        if (inCallService == null)
            return;

        AppUtils.logDebug(logTag, "toggling speaker");
        // The service chooses the new route; the result arrives through notifyAudityState.
        inCallService.toggleAudioRoute();

    }

    public void toggleMute() {

        InCallService inCallService = CorvusInCallService.getInstance();
        if (inCallService == null)
            return;

        // Mutes when the microphone is currently live and unmutes otherwise.
        inCallService.setMuted(!audioManager.isMicrophoneMute());

    }

    public void sendDtmfTone(final char digit) {

        // Tones go only to the first active call; without one the key press is ignored.
        final Call c = findActiveCall();

        if (c == null)
            return;

        // Runs on its own thread so the 400 ms tone length does not block the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                c.playDtmfTone(digit);

                try {
                    Thread.sleep(400);
                } catch (Exception e) {
                }

                c.stopDtmfTone();

            }

        }).start();

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // proximity handling is off without a license
        if (unlicensed)
            return;

        // A reading below the sensor's maximum range counts as near; every other distance is treated as far.
        if (event.values[0] < event.sensor.getMaximumRange()) {

            AppUtils.logDebug(logTag, "near ear");

            // With S_10028, the keep-screen-on flag is dropped near the ear and restored when far.
            if (AppContext.instance.settings.getBoolean("S_10028", false))
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // With S_10163, the speaker goes off near the ear and comes back after a delay when
            // far.
            if (AppContext.instance.settings.getBoolean("S_10163", false) && audioManager.isSpeakerphoneOn()) {
                AppUtils.logDebug(logTag, "disabling speaker");
                toggleSpeaker();
            }

            // Set even when nothing was toggled, so a pending delayed enable sees 2 and aborts.
            speakerState.set(2);

        } else {

            AppUtils.logDebug(logTag, "far from ear");

            if (AppContext.instance.settings.getBoolean("S_10028", false))
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // A wait already running (state 1) is not duplicated; the delay runs on a new thread
            // because it sleeps.
            if (AppContext.instance.settings.getBoolean("S_10163", false) && !audioManager.isSpeakerphoneOn() && speakerState.get() != 1)
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        enableSpeakerDelayed();
                    }
                }).start();

        }

    }

    @Override
    public void onVolumeLongPress() {

        // In state 0 a long press does nothing when the cursor is past the item list.
        if (state == 0 && (items == null || items.length <= itemIndex))
            return;

        super.onVolumeLongPress();

    }

    @Override
    public void onVolumeUpShort() {

        // In state 1 the volume-up keys jump to the dial pad.
        if (state == 1)
            selectDialPad();

        else
            super.onVolumeUpShort();

    }

    @Override
    public void onVolumeUpPress() {

        if (state == 1)
            selectDialPad();

        else
            super.onVolumeUpPress();

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // nothing to do here
    }

    /**
     * Selects 1..9 + *0# item, depending if these will be on main list, or in separate submenu
     */
    public void selectDialPad() {

        // With inline keys (setting 3) the cursor moves to the '1' item; otherwise the keyboard is
        // opened as though item 523 were chosen.
        if (AppContext.instance.settings.getInt("S_10164", 1) == 3) {

            for (int i = 0; i < items.length; i++)
                if (items[i].startsWith("49`")) {

                    itemIndex = i;
                    updateItem(0, false);
                    break;

                }

        } else
            selectItem(523);

    }

    @Override
    public void onPauseHost() {

        super.onPauseHost();

        // The proximity wake lock and sensor listener stay on while the host is paused, since the
        // screen must still switch off at the ear.
        if (screenWakeLock != null)
            screenWakeLock.acquire();

        if (proximitySensor != null)
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        try {

            if (hasFocus) {
                // Bluetooth changes are only watched while the window has focus.
                registerReceiverHost(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            } else {
                unregisterReceiverHost(bluetoothReceiver);
            }

        } catch (Exception e) {
            // already registered or unregistered
        }

    }

    @Override
    public void onSwipeLeft() {

        // In state 1 a left swipe hangs up every call off the UI thread; in state 0 it is ignored.
        if (state == 1)
            runInBackground(new Runnable() {
                public void run() {
                    disconnectAllFromMenu();
                }
            });
        else if (state != 0)
            super.onSwipeLeft();

    }

    @Override
    public void onSwipeLeftCtrl() {
    }

    @Override
    public void onArgumentsLoaded(Bundle savedInstanceState) {

        // The audio manager and adapter are fetched before buildMenu, which checks the adapter and
        // later reads the audio state.
        audioManager = (AudioManager) getSystemService2(Context.AUDIO_SERVICE);

        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
        }

        // No listable calls means nothing to show, so the screen closes before any lock or sensor
        // is taken.
        if (!buildMenu()) {
            finishActivity();
            return;
        }

        LicenseManager licenseManager = AppContext.instance.license;

        // A missing license manager counts as unlicensed.
        unlicensed = licenseManager == null || !licenseManager.validateLicense();

        // Published only after the menu exists, so static callers never reach a half-built screen.
        currentInstance = this;
        gestureMode = 0;

        // permit showing above the lock screen and turning the screen on
        this.activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        AppUtils.logDebug(logTag, "initialized");

        if (AppContext.instance.settings.getBoolean("S_10027", true)) {

            AppUtils.logDebug(logTag, "enabling screenoff wakelock");
            PowerManager pm = (PowerManager) getSystemService2(Context.POWER_SERVICE);

            if (pm != null) {
                screenWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "sk.rentario.corvus:phonelock");
                // Not reference counted, so a single release undoes the repeated acquires from
                // onPauseHost.
                screenWakeLock.setReferenceCounted(false);
                screenWakeLock.acquire();
            }

        }

        // The sensor is needed only when screen-flag or speaker handling by proximity is turned
        // on.
        if (AppContext.instance.settings.getBoolean("S_10028", false) || AppContext.instance.settings.getBoolean("S_10163", false)) {

            sensorManager = (SensorManager) getSystemService2(Context.SENSOR_SERVICE);
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

            AppUtils.logDebug(logTag, "registering proximity sensor");
            if (proximitySensor != null)
                sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

        }

        // Undone in finishActivity.
        AppContext.instance.speech.setDuringCallVolume(true);

    }

}
