/*
 * Shows a ringing call with the caller's contact name and number and lets the user answer or
 * reject it through buttons, volume keys or ctrl-arrow keys. readExtras builds the items,
 * registers idleReceiver for the idle and offhook actions, saves the speaker flag and posts
 * idleCheck. pollCallState keeps the screen in front and closes it once the call is no longer
 * ringing, otherwise posting idleCheck again after 200 ms. pickUp picks an answering route by API
 * level and uses pickPending to ignore repeated attempts, while getDeviceCode rejects by
 * reflection. closeScreen unregisters the receiver and finishes.
 */
package sk.rentario.corvus;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Calendar;

import sk.rentario.corvus.core.Globals;
import sk.rentario.corvus.core.Tools;

public class IncomingCallActivity extends ListActivity {
    /**
     * Time of the first volume key down being timed; 0 means no press is being timed.
     */
    protected long pressTime = 0;
    protected Handler handler = new Handler();
    /**
     * Set on the first answer attempt so later ones only give feedback; in the code shown, only
     * answerWithTelecom clears it, when it has to ask for permission.
     */
    protected boolean pickPending = false;
    protected TelephonyManager telephonyManager = null;
    protected String number;
    protected boolean speakerBefore;
    BroadcastReceiver idleReceiver = new IncomingReceiver(this);
    protected Runnable idleCheck = new IncomingCheckRunnable(this);

    @Override
    protected void closeScreen() {
        // unregisterReceiver throws when the receiver is already gone; the exception is swallowed
        // so finish still runs.
        try {
            this.unregisterReceiver(idleReceiver);
        } catch (Exception ignored) {

        }
        finish();
    }

    // rejects the incoming call
    protected void getDeviceCode() {
        // Restores the speaker setting kept in readExtras. speakerBefore is always captured there,
        // so it holds the setting from before the speaker was forced on.
        Globals.instance.speakerOn = speakerBefore;
        TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        try {
            // Looks up getITelephony and then endCall by name and makes both accessible; any
            // failure goes to the catch.
            Method m1 = Class.forName(telephonyService.getClass().getName()).getDeclaredMethod("getITelephony");
            m1.setAccessible(true);
            Object iTelephony = m1.invoke(telephonyService);
            Method m3 = Class.forName(iTelephony.getClass().getName()).getDeclaredMethod("endCall");
            m3.setAccessible(true);
            m3.invoke(iTelephony);
        } catch (Exception ignored) {
            // Not rejected: the screen stays until pollCallState sees the call stop ringing.
            return;
        }
        closeScreen();
    }

    protected void pickUp() {
        Intent intent;
        // A repeated attempt while one is pending only shows feedback 9 and does not try again.
        if (pickPending) {
            if (Globals.instance.debug) {
                Tools.log(logTag, "more than one callpick");
            }
            Globals.instance.showFeedback.show(9, true);
        } else {
            if (Globals.instance.debug) {
                Tools.log(logTag, "Trying to pick incoming call");
            }
            pickPending = true;
            Globals.instance.speakerOn = speakerBefore;
            // Route by API level: 26 and up uses TelecomManager, 21 to 25 tries the notification
            // action and falls back to AnswerRunnable on a new thread, and older versions
            // broadcast a media button key event followed by a headset-unplug intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                answerWithTelecom();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!answerWithHeadsetButton()) {
                    answerInThread();
                }
            } else {
                intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, 79));
                sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");
                Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
                // FLAG_RECEIVER_REGISTERED_ONLY limits this broadcast to receivers registered at
                // runtime; a failure to send is swallowed.
                headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                headSetUnPluggedintent.putExtra("state", 0);
                headSetUnPluggedintent.putExtra("name", "Headset");
                try {
                    sendOrderedBroadcast(headSetUnPluggedintent, null);
                } catch (Exception ignored) {
                }
            }
        }
    }

    // fires the second action of the captured call notification
    protected boolean answerWithHeadsetButton() {
        boolean result = false;
        // Each of the three checks must pass; otherwise false is returned and pickUp falls back to
        // answerInThread.
        if (NotificationsListener.listening) {
            if (NotificationsListener.activeNotification != null) {
                if (NotificationsListener.activeNotification.getNotification().actions != null) {
                    try {
                        // Index 1 is fired; a notification with fewer than two actions throws
                        // here, which is caught and reported as false.
                        NotificationsListener.activeNotification.getNotification().actions[1].actionIntent.send();
                    } catch (Exception ignored) {
                        return false;
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    protected void answerInThread() {
        new Thread(new AnswerRunnable(this)).start();
    }

    protected void answerWithTelecom() {
        // Without ANSWER_PHONE_CALLS the permission is requested with request code 5 and
        // pickPending is cleared so the next press can try again; the call is not answered on this
        // attempt.
        if (checkSelfPermission(android.Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.ANSWER_PHONE_CALLS}, 5);
            pickPending = false;
        } else {
            TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                telecomManager.acceptRingingCall();
            }
        }
    }

    protected void pollCallState() {
        if (!isFinishing()) {
            // Pulls the task back to the front whenever the window has lost focus while the call
            // rings.
            if (!hasWindowFocus()) {
                ActivityManager ams = (ActivityManager) Globals.instance.context.getSystemService(Context.ACTIVITY_SERVICE);
                ams.moveTaskToFront(this.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
            }
            // Any state other than ringing, whether answered (off-hook) or ended (idle), closes
            // the screen; while ringing the check is posted again after 200 ms.
            if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING) {
                closeScreen();
            } else if (!isFinishing()) {
                handler.postDelayed(idleCheck, 200);
            }
        }
    }

    @Override
    protected void readExtras(Bundle savedInstanceState) {
        number = savedInstanceState.getString("number");
        String name = "";
        // An absent number or one shorter than 3 characters is shown as the unknown-number string
        // and no contact lookup is done; "12", for example, becomes that string.
        if (number == null || number.length() < 3) {
            number = getStringResource("msg_unknown_number");
        } else {
            name = lookupContactName(number);
        }
        // With a contact name, item 0 gets the name and item 1 the number; otherwise the list
        // shrinks to the single number item.
        if (!name.equals("")) {
            items[0] = items[0] + " " + name;
            items[1] = items[1] + " " + number;
        } else {
            items = new String[]{items[1] + " " + number};
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("sk.rentario.corvus.idle");
        filter.addAction("sk.rentario.corvus.offhook");
        this.registerReceiver(idleReceiver, filter);
        Globals.instance.callHandled = false;
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );
        // The speaker flag is forced on and Tools.setCallActive(true) called only when
        // Tools.getCallDuration returns a positive value.
        long duration = Tools.getCallDuration();
        speakerBefore = Globals.instance.speakerOn;
        if (duration > 0) {
            Globals.instance.speakerOn = true;
            Tools.setCallActive(true);
        }
        // Assigned before idleCheck is first posted; pollCallState reads the call state from it
        // without a null check.
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        handler.postDelayed(idleCheck, 200);
    }

    /**
     * Empty: selecting a list item does not act on its own, so answering and rejecting go through
     * buttons and keys.
     */
    @Override
    protected void returnResult(int mode) {
    }

    @Override
    protected void onLeftKey() {
        if (mode != 0) {
            super.onLeftKey();
        }
    }

    @Override
    protected void onCtrlLeftKey() {
        // In mode 0 the ctrl-arrow keys act only with S_10031 on: left rejects with feedback 7,
        // right answers with feedback 6; with it off they do nothing.
        if (mode != 0) {
            super.onCtrlLeftKey();
        } else {
            if (Globals.instance.preferences.getBoolean("S_10031", false)) {
                if (Globals.instance.showFeedback != null) {
                    Globals.instance.showFeedback.show(7, true);
                }
                getDeviceCode();
            }
        }
    }

    @Override
    protected void onCtrlRightKey() {
        if (mode != 0) {
            super.onCtrlRightKey();
        } else {
            if (Globals.instance.preferences.getBoolean("S_10031", false)) {
                if (Globals.instance.showFeedback != null) {
                    Globals.instance.showFeedback.show(6, true);
                }
                pickUp();
            }
        }
    }

    @Override
    protected boolean onButton4() {
        pickUp();
        return true;
    }

    /**
     * Back is ignored and super is not called, so the back key cannot dismiss the ringing screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Both volume keys share pressTime: key down records only the first down, and a release
        // within 3000 ms answers (up) or rejects (down). Down at 0 and up at 800 ms acts, while a
        // 3500 ms hold only resets pressTime to 0.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (pressTime == 0) {
                        pressTime = Calendar.getInstance().getTimeInMillis();
                    }
                } else if (action == KeyEvent.ACTION_UP) {
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if ((currentTime - pressTime) < 3000) {
                        pickUp();
                    } else {
                        pressTime = 0;
                    }
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (pressTime == 0) {
                        pressTime = Calendar.getInstance().getTimeInMillis();
                    }
                } else if (action == KeyEvent.ACTION_UP) {
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if ((currentTime - pressTime) < 3000) {
                        getDeviceCode();
                    } else {
                        pressTime = 0;
                    }
                }
                break;
        }
        // Every key event, volume keys included, still goes to the base dispatch after this
        // handling.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected boolean onButton1() {
        getDeviceCode();
        return true;
    }

    /**
     * Close requests are ignored so the screen stays until the call is answered, rejected or stops
     * ringing.
     */
    @Override
    protected void onCloseRequested() {
        return;
    }

    @Override
    protected void updateView(int keyIfUndoCode) {
        if (moveCursor(keyIfUndoCode)) {
            // Disabled items are wrapped in a font tag with the palette's shade colour, which
            // Html.fromHtml renders below.
            if (hasDelimitedItems && isItemDisabled(this.selectedItem)) {
                displayText = "<font color='" + palette.shadeColor + "'>" + displayText + "</font>";
            }
            messageView.setText(Html.fromHtml(displayText));
            // The icon depends only on S_10031, the same preference that enables ctrl-arrow
            // answering.
            if (Globals.instance.preferences.getBoolean("S_10031", false)) {
                iconView.setImageDrawable(palette.getIcon(5017));
            } else {
                iconView.setImageDrawable(palette.getIcon(5016));
            }
            String prefix = "";
            String defaultMessage = "";
            if (hasDelimitedItems) {
                if (isItemDisabled(this.selectedItem)) {
                    prefix = getStringResource("msg_not_available");
                }
                if (selectedItem == defaultItem) {
                    defaultMessage = getStringResource("msg_default");
                }
            }
            // The spoken text is the not-available prefix, the item text, the default marker when
            // this is the default item, then the counter suffix.
            Globals.instance.speech.show(prefix + itemText + defaultMessage + buildCounterSuffix());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list setup goes into the intent before super.onCreate, together with the texts for
        // buttons 1 and 4.
        Intent intent = getIntent();
        intent.putExtra("title", getStringResource("title_incomingcall"));
        intent.putExtra("strings", new int[]{
               R.array.incomingcallstr});
        intent.putExtra("position", 0);
        intent.putExtra("iconsmode", true);
        this.setIntent(intent);
        this.button1Text = "\uf09f";
        this.button4Text = "\uf095";
        super.onCreate(savedInstanceState);
    }

    protected String lookupContactName(String phoneNumber) {
        String contactName = "";
        // The number is URI-encoded and appended to PhoneLookup's filter URI, asking only for the
        // display name column.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        // The first matching row wins; a null cursor or no match leaves the empty string, which
        // readExtras takes to mean no name.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        // Closed on both paths, including when the query returned no rows.
        if (cursor != null) {
            cursor.close();
        }
        return contactName;
    }
}
