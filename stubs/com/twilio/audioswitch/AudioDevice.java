/* Stand-in for Twilio's AudioSwitch library (com.twilio:audioswitch, an Android AAR written in Kotlin): called members only. */
package com.twilio.audioswitch;

/** An audio output the call can be routed to. */
public abstract class AudioDevice {
    public final String name;

    protected AudioDevice(String name) {
        this.name = name;
    }

    public static class Earpiece extends AudioDevice {
        public Earpiece() {
            super("Earpiece");
        }
    }

    public static class Speakerphone extends AudioDevice {
        public Speakerphone() {
            super("Speakerphone");
        }
    }
}
