/* Stand-in for the Twilio Programmable Video SDK for Android (com.twilio:video-android, an Android-only AAR that, with its token server, cannot be had here): called members only. */
package com.twilio.video;

import android.content.Context;

public class LocalAudioTrack {
    private boolean enabled;

    private LocalAudioTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public static LocalAudioTrack create(Context context, boolean enabled) {
        return new LocalAudioTrack(enabled);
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
