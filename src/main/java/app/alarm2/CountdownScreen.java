/*
 * Alarm screen shown when a countdown ends. canHandleIntent wakes and unlocks the display, then
 * starts a 60-second CountDownTimer that ticks every 4 seconds. Each tick calls playBeeps, which
 * restarts the ringtone opened in onArgumentsLoaded or, when there is none, queues a tone pattern.
 * finishActivity cancels the timer and stops the ringtone before the base class closes the screen.
 * It runs when the minute ends, or on a tick after the first ten seconds if the screen has lost
 * focus.
 */
package app.alarm2;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.WindowManager;

import app.core.ListScreen;
import app.core2.AppContext;

public class CountdownScreen extends ListScreen {
    /**
     * Opened from the "cronarguments" URI. It stays null when that extra is empty or the ringtone
     * cannot be resolved, and playBeeps then uses queued tones instead.
     */
    public Ringtone alarmTone;

    public CountdownScreen() {
        alarmTone = null;
    }

    @Override
    public boolean canHandleIntent(Intent pIntent) {
        if(activity == null) {
            return false;
        }

        pIntent.putExtra("title", translate("title_countdown"));
        // These window flags let the screen turn on, stay on, and show above the lock screen.
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // The timer starts here, before the screen is handled, so the first tick follows about 4
        // seconds later.
        countdownTimer.start();

        return super.canHandleIntent(pIntent);
    }

    @Override
    public void onArgumentsLoaded(Bundle pArgs) {
        // A second line with the finished message is appended to the first list item.
        items[0] = items[0] + "\n" + translate("msg_finished");

        String alarmToneUri = pArgs.getString("cronarguments", "");

        if(alarmToneUri == null || alarmToneUri.length() == 0) {
            return;
        }

        try {
            alarmTone = RingtoneManager.getRingtone(getContextHost(), Uri.parse(alarmToneUri));
        } catch(Exception ex) {

        }

        if(alarmTone == null) {
            return;
        }

        // The ringtone starts at once, before the first timer tick.
        alarmTone.play();
    }

    public void playBeeps() {
        if(alarmTone != null) {
            // restart tone if not playing
            if(!alarmTone.isPlaying()) {
                // A ringtone that has stopped is started again on each 4-second tick.
                alarmTone.play();
            }
        }
        else {
            AppContext md = AppContext.instance;

            // Queues ten alternating pairs of the two calls on the shared tone queue. Each tick
            // without a ringtone adds another ten pairs.
            md.tones.queueSilence(2000d, 50);
            md.tones.queueSilence(1d, 50);
            md.tones.queueSilence(2000d, 50);
            md.tones.queueSilence(1d, 50);
            md.tones.queueSilence(2000d, 50);
            md.tones.queueSilence(1d, 50);
            md.tones.queueSilence(2000d, 50);
            md.tones.queueSilence(1d, 50);
            md.tones.queueSilence(2000d, 50);
            md.tones.queueSilence(1d, 50);
            md.tones.queueSilence(2000d, 50);
            md.tones.queueSilence(1d, 50);
            md.tones.queueSilence(2000d, 50);
            md.tones.queueSilence(1d, 50);
            md.tones.queueSilence(2000d, 50);
            md.tones.queueSilence(1d, 50);
            md.tones.queueSilence(2000d, 50);
            md.tones.queueSilence(1d, 50);
            md.tones.queueSilence(2000d, 50);
            md.tones.queueSilence(1d, 50);
        }
    }

    @Override
    public void finishActivity() {
        try {
            // Errors from cancel are ignored, so the tone is still stopped and the screen still
            // closes.
            countdownTimer.cancel();
        } catch(Exception ex) {

        }

        if(alarmTone != null) {
            try {
                alarmTone.stop();
                alarmTone = null;
            } catch(Exception ex) {

            }
        }

        super.finishActivity();
    }

    public CountDownTimer countdownTimer = new CountDownTimer(60000, 4000) {
        public void onTick(long millisUntilFinished) {
            playBeeps();
            // A remaining time under 50000 ms means more than ten seconds have passed. From then
            // on, a screen that has lost focus closes itself.
            if(millisUntilFinished < 50000 && !hasFocus()) {
                finishActivity();
            }
        }
        public void onFinish() {
            finishActivity();
        }
    };
}
