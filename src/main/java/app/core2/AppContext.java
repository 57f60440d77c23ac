package app.core2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import java.io.File;
import java.util.HashMap;

import app.core.KioskActivity;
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
	/** Screen-reader state: screen curtain shown, user still locked, event speech suppressed, menu / main screen shown, pending lock requests. */
	public boolean shadeOpen, locked, suppressed, menuVisible, mainUiVisible;
	public int lockCount;
	/** Kiosk state: screen switched off, special lock that holding both volume keys lifts, screens running and the receiver they share. */
	public boolean screenLocked, specialLock;
	public int activeCount;
	public BroadcastReceiver infraReceiver;
	/** Key remapping: key code + module index * 10000 -> key code. */
	public HashMap<Integer, Integer> keyMappings = new HashMap<>();
	/** Turns touches on the screens into gesture codes. */
	public SwipeGestureDetector touchHelper;
	public Vibrator vibrator;
	/** Session cookies of the library logins: HttpURLConnection keeps them through the default handler. */
	public java.net.CookieManager cookieManager = new java.net.CookieManager();
	/** The platform speech recognizer that the editor and VoiceRecognizer share; null when none was created. */
	public android.speech.SpeechRecognizer speechRecognizer;
	{ java.net.CookieHandler.setDefault(cookieManager); }
	/** Text sizes in dip per font scheme (setting font_scheme): list title, list text, editor title, editor text, buttons. */
	public int[][] fontSizes = { {24, 30, 24, 30, 20}, {30, 38, 30, 38, 24}, {36, 46, 36, 46, 28}, {42, 56, 42, 56, 32} };
	/** Missed calls or unread messages wait for the reminder. */
	public boolean missedItemsPending;
	/** State flags of the USB toy (18 plugged in, 19 disconnected). */
	public java.util.BitSet usbState = new java.util.BitSet();
	/** An object a screen hands to the screen it starts (the tagger's database, the workout profile). */
	public Object pendingDatabase;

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
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		touchHelper = new SwipeGestureDetector();
		KioskActivity.colors = new ThemeResources(context);
		app.keymap.KeyMappingsManager.loadMappings();
		app.shortcuts.ModulesManagerScreen.loadHiddenItems();
	}
}
