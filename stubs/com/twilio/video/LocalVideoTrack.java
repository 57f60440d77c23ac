/* Stand-in for the Twilio Programmable Video SDK for Android (com.twilio:video-android, an Android-only AAR that, with its token server, cannot be had here): called members only. */
package com.twilio.video;

import android.content.Context;

public class LocalVideoTrack {
    public final VideoCapturer capturer;
    public final VideoFormat format;
    private boolean enabled;

    private LocalVideoTrack(boolean enabled, VideoCapturer capturer, VideoFormat format) {
        this.enabled = enabled;
        this.capturer = capturer;
        this.format = format;
    }

    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer capturer, VideoFormat format) {
        return new LocalVideoTrack(enabled, capturer, format);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void enable(boolean enabled) {
        this.enabled = enabled;
    }

    public void release() {
        enabled = false;
    }
}
