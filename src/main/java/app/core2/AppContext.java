package app.core2;

import android.content.Context;
import android.media.AudioManager;

import java.io.File;

import app.device.profile.DeviceProfile;
import app.settings.SettingsStore;

/**
 * The program-wide context that every screen, service and receiver reads through
 * {@link #instance}: settings, speech, tones, licence, device profile and data folder.
 * CorvusApplication creates it when the process starts.
 */
public class AppContext {
	public static AppContext instance;

	public Context context;
	public SettingsStore settings;
	public SpeechController speech;
	public ToneGenerator2 tones;
	public LicenseManager license;
	public DeviceProfile deviceProfile;
	public File dataDir;
	public AudioManager audioManager;
	public int signalStrength = 99;
	public boolean debug = false;

	/** Builds the program-wide objects in the order they depend on each other. */
	public AppContext(Context context) {
		instance = this;
		this.context = context;
		settings = new SettingsStore(context);
		dataDir = context.getFilesDir();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		deviceProfile = DeviceProfile.createForModel();
		tones = new ToneGenerator2(16000, 10000, false);
		speech = new SpeechController(context);
		license = new LicenseManager();
	}
}
