/* Stand-in for the Twilio Programmable Video SDK for Android (com.twilio:video-android, an Android-only AAR that, with its token server, cannot be had here): called members only. */
package com.twilio.video;

public class TwilioException extends Exception {
    public TwilioException(String message) {
        super(message);
    }
}
