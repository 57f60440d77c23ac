/*
 * Reacts to telephony callbacks: each call-state change releases speech keep-awake, notifies the
 * audio player, re-runs the license check and marks the device profile active when the license
 * fails. Signal changes are reduced to a small bar level stored in the shared
 * AppContext.signalStrength.
 */
package app.core2;

import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import app.musicplayer.AudioPlayerActivity;

/**
 * Odchytáva zmeny stavu hovoru a sily signálu. Pri zmene stavu hovoru
 * preverí licenciu a podľa výsledku nastaví stav profilu zariadenia.
 */
public class PhoneListener extends PhoneStateListener
{
    public PhoneListener() {
    }

    @Override
    public synchronized void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // When ending speech keep-awake returns true, an empty utterance is spoken.
        if (AppContext.instance.speech != null && AppContext.instance.speech.setKeepAwake(false))
            AppContext.instance.speech.speak("");

        AudioPlayerActivity.notifyPlayerChanged(true);
        // A missing license manager counts as invalid, so the device profile becomes active.
        boolean valid = AppContext.instance.license == null ? false : AppContext.instance.license.validateLicense();
        if (AppContext.instance.deviceProfile != null)
            AppContext.instance.deviceProfile.setActive(!valid);
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);

        // From Android 6 the platform's own level is used; older versions map the GSM value to 0
        // to 5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppContext.instance.signalStrength = signalStrength.getLevel();
        }
        else {
            AppContext.instance.signalStrength = signalStrength.getGsmSignalStrength();
            // Values above 31 are retried from the ninth space-separated token of toString; a
            // parse failure gives 99.
            if (AppContext.instance.signalStrength > 31) {
                try {
                    AppContext.instance.signalStrength = Integer.valueOf(signalStrength.toString().split(" ")[8]);
                }
                catch (Exception e) {
                    AppContext.instance.signalStrength = 99;
                }
            }
            // Buckets: under 2 or over 31 is 0, 17 to 31 is 5, 13 to 16 is 4, 9 to 12 is 3, 5 to 8
            // is 2, 2 to 4 is 1. Example: 14 gives 4.
            if (AppContext.instance.signalStrength < 2 || AppContext.instance.signalStrength > 31) { AppContext.instance.signalStrength = 0; }
            else if (AppContext.instance.signalStrength > 16) { AppContext.instance.signalStrength = 5; }
            else if (AppContext.instance.signalStrength > 12)  { AppContext.instance.signalStrength = 4; }
            else if (AppContext.instance.signalStrength > 8)  { AppContext.instance.signalStrength = 3; }
            else if (AppContext.instance.signalStrength > 4)  { AppContext.instance.signalStrength = 2; }
            else { AppContext.instance.signalStrength = 1; }
        }
    }
}
