/* Stand-in for the Twilio Programmable Video SDK for Android (com.twilio:video-android, an Android-only AAR that, with its token server, cannot be had here): called members only. */
package com.twilio.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Video {
    /** Joins the room named in the options; the listener hears onConnected on the main thread. */
    public static Room connect(Context context, ConnectOptions options, Room.Listener listener) {
        final Room room = new Room(options, listener);
        room.connected = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (room.connected)
                listener.onConnected(room);
        });
        return room;
    }
}
