/* Stand-in for Twilio's AudioSwitch library (com.twilio:audioswitch, an Android AAR written in Kotlin): called members only. */
package com.twilio.audioswitch;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes call audio to the earpiece or the loudspeaker through AudioManager. The earpiece is
 * selected first; start reports the device list to the listener.
 */
public class AudioSwitch {
    /** Hears the device list and the selected device (the library's Kotlin function type). */
    public interface Listener {
        Object invoke(List<AudioDevice> audioDevices, AudioDevice selectedAudioDevice);
    }

    private final AudioManager audioManager;
    private final List<AudioDevice> devices = new ArrayList<>();
    private AudioDevice selected;
    private Listener listener;
    private int savedMode = AudioManager.MODE_NORMAL;
    private boolean active = false;

    public AudioSwitch(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        devices.add(new AudioDevice.Earpiece());
        devices.add(new AudioDevice.Speakerphone());
        selected = devices.get(0);
    }

    public void start(Listener listener) {
        this.listener = listener;
        listener.invoke(getAvailableAudioDevices(), selected);
    }

    public List<AudioDevice> getAvailableAudioDevices() {
        return new ArrayList<>(devices);
    }

    public AudioDevice getSelectedAudioDevice() {
        return selected;
    }

    public void selectDevice(AudioDevice device) {
        if (device == null || !devices.contains(device))
            return;
        selected = device;
        if (active)
            route();
        if (listener != null)
            listener.invoke(getAvailableAudioDevices(), selected);
    }

    public void activate() {
        if (!active) {
            savedMode = audioManager.getMode();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            active = true;
        }
        route();
    }

    public void deactivate() {
        if (!active)
            return;
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(savedMode);
        active = false;
    }

    private void route() {
        audioManager.setSpeakerphoneOn(selected instanceof AudioDevice.Speakerphone);
    }
}
