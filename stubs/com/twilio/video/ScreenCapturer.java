/* Stand-in for the Twilio Programmable Video SDK for Android (com.twilio:video-android, an Android-only AAR that, with its token server, cannot be had here): called members only. */
package com.twilio.video;

import android.content.Context;
import android.content.Intent;

public class ScreenCapturer implements VideoCapturer {
    public interface Listener {
        void onScreenCaptureError(String errorDescription);

        void onFirstFrameAvailable();
    }

    public final Intent screenCaptureIntent;
    public final Listener listener;

    public ScreenCapturer(Context context, int resultCode, Intent screenCaptureIntent, Listener listener) {
        this.screenCaptureIntent = screenCaptureIntent;
        this.listener = listener;
    }
}
