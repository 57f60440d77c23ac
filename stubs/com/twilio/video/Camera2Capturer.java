/* Stand-in for the Twilio Programmable Video SDK for Android (com.twilio:video-android, an Android-only AAR that, with its token server, cannot be had here): called members only. */
package com.twilio.video;

import android.content.Context;

public class Camera2Capturer implements VideoCapturer {
    public String cameraId;

    public Camera2Capturer(Context context, String cameraId) {
        this.cameraId = cameraId;
    }

    public void switchCamera(String cameraId) {
        this.cameraId = cameraId;
    }
}
