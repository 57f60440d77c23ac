/* Stand-in for the Twilio Programmable Video SDK for Android (com.twilio:video-android, an Android-only AAR that, with its token server, cannot be had here): called members only. */
package com.twilio.video;

public class RemoteVideoTrackPublication {
    public RemoteVideoTrack track;

    public RemoteVideoTrackPublication(RemoteVideoTrack track) {
        this.track = track;
    }

    public RemoteVideoTrack getRemoteVideoTrack() {
        return track;
    }

    public RemoteVideoTrack getVideoTrack() {
        return track;
    }
}
