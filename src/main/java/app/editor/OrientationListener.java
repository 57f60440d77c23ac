/*
 * Smooths sensor readings and maps them to one of three states: tilted on the side (0), lying face
 * up (1) or neither (-1). When the state changes, the host's overlay view is shown for 0 or 1 and
 * hidden for -1. The host then receives the old and new state through onProgress.
 */
package app.editor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;

import app.core2.AppContext;
import app.core2.ToneSequences;

/**
 * Orientation sensor listener for reader. Fires orientation callback.
 */
public class OrientationListener implements SensorEventListener, ToneSequences
{
    public boolean enabled = false;
    public ReaderHost callback = null;
    /**
     * Starts at -1, so a first reading that is in neither state fires no callback.
     */
    public int lastState = -1;
    public float smoothedValues[] = null;

    public int sensitivity = 1;


    public OrientationListener()
    {
        AppContext app = AppContext.instance;
        enabled = app.settings.getBoolean("S_10188", false);
        smoothedValues = new float[]{0f, 0f, 0f};
        sensitivity = app.settings.getInt("S_10189", 1);
        // A stored sensitivity of 2 becomes -1, which flips the sign of the side-tilt test so that
        // tilting to the opposite side gives state 0.
        if (sensitivity == 2) sensitivity = -1;
    }


    /**
     * Set event callback
     * @param callback callback to set
     */
    public void setCallback(ReaderHost callback)
    {
        this.callback = callback;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }


    @Override
    public synchronized void onSensorChanged(SensorEvent event)
    {
        // low-pass filter of the sensor values
        smoothedValues[0] = smoothedValues[0] * 0.8f + event.values[0] * 0.19999999f;
        // Example: from rest with a steady x of -10 and sensitivity 1, the smoothed x goes -2,
        // -3.6, -4.88, -5.9, -6.72, so state 0 is reached on the fifth event.
        smoothedValues[1] = smoothedValues[1] * 0.8f + event.values[1] * 0.19999999f;
        smoothedValues[2] = smoothedValues[2] * 0.8f + event.values[2] * 0.19999999f;

        // 0: tilted on the side, 1: lying face up, -1: neither
        int newState = -1;
        AppContext app = AppContext.instance;

        // The side test runs first, so the state is 0 when both tests hold.
        if (app.settings.getBoolean("S_10185", true) &&
                (smoothedValues[0] * sensitivity < -6))
            newState = 0;
        else if (app.settings.getBoolean("S_10184", false) && (smoothedValues[2] > 8))
            newState = 1;

        if (newState != lastState)
        {
            if (callback != null)
            {
                View view = callback.getOverlayView();
                if (view != null) view.setVisibility(newState == -1? View.INVISIBLE: View.VISIBLE);
                callback.onProgress(lastState, newState);
            }
        }

        lastState = newState;
    }

}
