/* Stand-in for the Twilio Programmable Video SDK for Android (com.twilio:video-android, an Android-only AAR that, with its token server, cannot be had here): called members only. */
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class RemoteVideoTrack {
    public boolean enabled = true;
    public final List<VideoView> sinks = new ArrayList<>();

    public boolean isEnabled() {
        return enabled;
    }

    public void addSink(VideoView sink) {
        if (!sinks.contains(sink))
            sinks.add(sink);
    }

    public void removeSink(VideoView sink) {
        sinks.remove(sink);
    }
}
