/*
 * Runs the in-call screen for a call that is already off-hook: it offers a speaker toggle and a
 * hang-up action, keeps itself in front and reacts to the proximity sensor. readExtras registers
 * idleReceiver for the idle action and checks the call state; only an off-hook call goes on to
 * window flags, the proximity listener and the first idleCheck post. hangUp ends the call by
 * reflection, then undoes the receiver and sensor registration and closes the screen. bringToFront
 * and idleCheck share handler, and each bringToFront call posts idleCheck again after 200 ms.
 */
package sk.rentario.corvus;

import android.app.ActivityManager;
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
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.reflect.Method;

import sk.rentario.corvus.audiorecorder.RecorderMainActivity;
import sk.rentario.corvus.core.Globals;

public class DuringCallActivity extends ListActivity implements SensorEventListener {
    /**
     * Set only by onSensorChanged, and only while preference S_10027 is on; dispatchTouchEvent
     * drops touches while it is true and mode is 0.
     */
    protected boolean touchBlocked = false;
    protected AudioManager audioManager;
    protected TelephonyManager telephonyManager;
    protected ActivityManager activityManager;
    /**
     * Stays null when readExtras hangs up before reaching the sensor setup, which is why hangUp
     * tests it before unregistering.
     */
    private SensorManager sensorManager = null;
    private Sensor proximitySensor;
    protected Handler handler = new Handler();
    BroadcastReceiver idleReceiver = new IdleReceiver(this);
    protected Runnable idleCheck = new IdleCheckRunnable(this);

    // toggles the speakerphone
    protected void getDeviceCode() {
        audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
    }

    @Override
    protected void onCloseRequested() {
        return;
    }

    protected void hangUp() {
        TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        try {
            // getITelephony and endCall are looked up by name and made accessible; any failure,
            // such as a missing method or refused access, lands in the empty catch and the cleanup
            // below still runs.
            Method m1 = Class.forName(telephonyService.getClass().getName()).getDeclaredMethod("getITelephony");
            m1.setAccessible(true);
            Object iTelephony = m1.invoke(telephonyService);
            Method m3 = Class.forName(iTelephony.getClass().getName()).getDeclaredMethod("endCall");
            m3.setAccessible(true);
            m3.invoke(iTelephony);
        } catch (Exception ignored) {
        }
        // unregisterReceiver throws when the receiver is not registered, so a second hangUp, for
        // example the early one from readExtras followed by the button, is absorbed here.
        try {
            this.unregisterReceiver(idleReceiver);
        } catch (Exception ignored) {

        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        closeScreen();
    }

    protected void bringToFront() {
        if (!isFinishing()) {
            // The task is moved forward only while the window lacks focus, and never while the
            // call state is ringing.
            if (!hasWindowFocus() && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING) {
                activityManager.moveTaskToFront(this.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
            }
            // Rechecked so no further idleCheck is queued once the activity has begun finishing.
            if (!isFinishing()) {
                handler.postDelayed(idleCheck, 200);
            }
        }
    }

    @Override
    protected void readExtras(Bundle savedInstanceState) {
        selectedIndex = 0;

        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // The receiver is registered before the call-state check, so the early hangUp path below
        // has a registration to undo.
        IntentFilter filter = new IntentFilter();
        filter.addAction("sk.rentario.corvus.idle");
        this.registerReceiver(idleReceiver, filter);
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // In ringing or idle state it hangs up and returns before window flags, sensor and
        // idleCheck are set up.
        if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
            hangUp();
            return;
        }
        // Lets the window show over the lock screen, turn the display on and dismiss the keyguard.
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );
        activityManager = (ActivityManager) Globals.instance.context.getSystemService(Context.ACTIVITY_SERVICE);
        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        this.proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this, this.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

        handler.postDelayed(idleCheck, 200);
    }

    @Override
    protected void returnResult(int mode) {
        // Mode 5018 toggles the speaker and 5050 hangs up; any other value does nothing.
        if (mode == 5018) {
            getDeviceCode();
        }
        if (mode == 5050) {
            hangUp();
        }
    }

    @Override
    protected void onVolumeUpLongRelease(boolean pressed) {
        // A release with pressed false toggles the speaker; with pressed true it opens
        // RecorderMainActivity with the autostart extra set.
        if (!pressed) {
            getDeviceCode();
        } else {
            Intent intent = new Intent(this, RecorderMainActivity.class);
            intent.putExtra("autostart", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onLeftKey() {
        // Left and right keys reach the base class only when mode is not 0; in mode 0 they are
        // swallowed.
        if (mode != 0) {
            super.onLeftKey();
        }
    }

    @Override
    protected void onRightKey() {
        if (mode != 0) {
            super.onRightKey();
        }
    }

    /**
     * Back does nothing and super is not called, so the back key cannot finish this activity
     * during a call.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true reports the touch as consumed without passing it to any view.
        if (touchBlocked && mode == 0) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list setup goes into the launching intent and setIntent before super.onCreate, so
        // getIntent already carries it during the base class's creation.
        Intent intent = getIntent();
        intent.putExtra("title", getStringResource("title_duringcall"));
        intent.putExtra("strings", new int[]{
               R.array.duringcallstr});
        intent.putExtra("iconsmode", true);
        intent.putExtra("position", 0);
        this.setIntent(intent);
        this.button1Text = "\uf09f";
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first value is the distance; exactly 0 counts as near and anything else as far, so
        // 0.0 blocks touches and 5.0 unblocks them when S_10027 is on.
        float distance = event.values[0];
        if (distance == 0) {
            // near, screen blank
            if (Globals.instance.preferences.getBoolean("S_10027", false)) {
                touchBlocked = true;
            }
            // With S_10028 on, dropping FLAG_KEEP_SCREEN_ON while near lets the display time out;
            // the far branch adds it back.
            if (Globals.instance.preferences.getBoolean("S_10028", false)) {
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else {
            // Each preference gates both branches, so with S_10027 off touchBlocked is never
            // changed here.
            if (Globals.instance.preferences.getBoolean("S_10027", false)) {
                touchBlocked = false;
            }
            if (Globals.instance.preferences.getBoolean("S_10028", false)) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    protected boolean onButton1() {
        hangUp();
        return true;
    }
}
