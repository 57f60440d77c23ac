package sk.rentario.corvus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.BaseActivity;
import app.core.MainMenuActivity;
import app.core2.AppContext;

/** Drives the program the way Android and its user do, for the tests and StartProgram. */
public final class Program {
	private Program() {}

	/** Starts MainScreenActivity as the launcher does (CorvusApplication is already created). */
	/*
	 * Android's runtime always has a default handler for uncaught exceptions (it ends the app), which
	 * the program's crash handler hands on to; here it reports the crash instead of System.exit(2).
	 */
	static {
		if (Thread.getDefaultUncaughtExceptionHandler() == null)
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
	}

	public static UIUniversalActivity start() {
		// set once per process on a device; here each test's application has its own data folder
		app.settings.PrefsBackup.baseDir = app.core2.AppContext.instance.dataDir;
		UIUniversalActivity home = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return home;
	}

	/** Runs menu command id from the given screen and starts the activity it asked for, if any. */
	public static Activity open(Activity from, int command, String arg1, String arg2) {
		MainMenuActivity.startMenuCommand(from, command, arg1, arg2, null);
		ShadowLooper.idleMainLooper();
		return next(from);
	}

	/** Starts the activity that was last asked for (from any context); null when none was. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null && from != null) intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) return null;
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// as Android does, an activity that finished while it was created is neither started nor resumed
			org.robolectric.android.controller.ActivityController<? extends Activity> launch = Robolectric.buildActivity(type, intent).create();
			if (!launch.get().isFinishing()) launch.start().postCreate(null).resume().visible().topActivityResumed(true);
			ShadowLooper.idleMainLooper();
			return launch.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands child's result to parent, which started it for a result (as Android does when child finishes). */
	public static void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Answers the activity that parent last asked for a result, without starting it (the user's input there). */
	public static void answer(Activity parent, int resultCode, Intent data) {
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (asked == null) asked = shadowOf(parent).getNextStartedActivity();
		shadowOf(parent).receiveResult(asked, resultCode, data);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Answers the activity that host last started for a result (an input, a list, a chooser) with
	 * resultCode and data, as that activity would; returns the intent it was started with. (Robolectric
	 * keeps every start, newest first: the newest with a request code is answered, older ones dropped.)
	 */
	public static Intent reply(Activity host, int resultCode, Intent data) {
		Intent asked = null;
		for (org.robolectric.shadows.ShadowActivity.IntentForResult next; (next = shadowOf(host).getNextStartedActivityForResult()) != null; )
			if (asked == null && next.requestCode >= 0) asked = next.intent;
		if (asked == null) throw new AssertionError("nothing was started for a result");
		shadowOf(host).receiveResult(asked, resultCode, data);
		ShadowLooper.idleMainLooper();
		return asked;
	}

	/*
	 * Asks by request code. Robolectric hands started intents out newest first, and receiveResult
	 * matches intents ignoring extras (every UIUniversalActivity intent is alike), so it answers
	 * under the request code of the newest ask of all. These go by the request code of the ask.
	 */
	private static final java.util.Map<Activity, Object[]> askers = new java.util.WeakHashMap<>();

	/** The newest ask for a result (older ones are dropped), or null. */
	public static org.robolectric.shadows.ShadowActivity.IntentForResult lastAsk(Activity host) {
		org.robolectric.shadows.ShadowActivity.IntentForResult newest = shadowOf(host).getNextStartedActivityForResult();
		while (shadowOf(host).getNextStartedActivityForResult() != null) ;
		return newest;
	}

	/** Answers host's newest ask for a result with resultCode and data (the user's input there). */
	public static void answerLast(Activity host, int resultCode, Intent data) {
		org.robolectric.shadows.ShadowActivity.IntentForResult ask = lastAsk(host);
		if (ask == null) throw new AssertionError("nothing was started for a result");
		shadowOf(host).callOnActivityResult(ask.requestCode, resultCode, data);
		ShadowLooper.idleMainLooper();
	}

	/** Starts the activity of host's newest ask for a result; returned(child) hands its result back. */
	public static Activity asked(Activity host) {
		org.robolectric.shadows.ShadowActivity.IntentForResult ask = lastAsk(host);
		if (ask == null) throw new AssertionError("nothing was started for a result");
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
		Activity child = Robolectric.buildActivity(UIUniversalActivity.class, ask.intent).setup().get();
		askers.put(child, new Object[] {host, ask.requestCode});
		ShadowLooper.idleMainLooper();
		return child;
	}

	/** Hands the result child (started by asked) set to the activity that asked for it. */
	public static void returned(Activity child) {
		Object[] asker = askers.get(child);
		shadowOf((Activity) asker[0]).callOnActivityResult((Integer) asker[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** The newest activity started (for a result or not); older ones are dropped. Null when none. */
	public static Intent lastStarted() {
		Intent newest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
		return newest;
	}

	/** The screen that a UIUniversalActivity hosts. */
	public static BaseActivity screen(Activity host) {
		return ((UIUniversalActivity) host).screen;
	}

	/** Presses and releases a key on the activity. */
	public static void key(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		ShadowLooper.idleMainLooper();
	}

	/** Id of the phone's numeric keypad (a non-alphabetic keyboard) that keypadEvent attaches. */
	public static final int KEYPAD = 77;

	/** A key event from the phone's numeric keypad, attached to the device on first use. */
	public static KeyEvent keypadEvent(int action, int keyCode) {
		android.hardware.input.InputManager input = RuntimeEnvironment.getApplication().getSystemService(android.hardware.input.InputManager.class);
		if (input.getInputDevice(KEYPAD) == null)
			((org.robolectric.shadows.ShadowInputManager) org.robolectric.shadow.api.Shadow.extract(input)).addInputDevice(
					org.robolectric.shadows.InputDeviceBuilder.newBuilder().setId(KEYPAD).setName("keypad").setSources(android.view.InputDevice.SOURCE_KEYBOARD)
							.setKeyboardType(android.view.InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC).build());
		long now = android.os.SystemClock.uptimeMillis();
		return new KeyEvent(now, now, action, keyCode, 0, 0, KEYPAD, 0, 0, android.view.InputDevice.SOURCE_KEYBOARD);
	}

	/**
	 * Types on the numeric keypad: each string is the keys of one multitap letter ("44" is h, "0"
	 * a space); after each letter the commit delay (S_10120 seconds) passes.
	 */
	public static void keypad(Activity activity, String... letters) {
		for (String letter : letters) {
			for (char key : letter.toCharArray()) {
				int code = key == '*' ? KeyEvent.KEYCODE_STAR : key == '#' ? KeyEvent.KEYCODE_POUND : KeyEvent.KEYCODE_0 + (key - '0');
				activity.dispatchKeyEvent(keypadEvent(KeyEvent.ACTION_DOWN, code));
				activity.dispatchKeyEvent(keypadEvent(KeyEvent.ACTION_UP, code));
				ShadowLooper.idleMainLooper();
			}
			ShadowLooper.idleMainLooper(AppContext.instance.settings.getInt("S_10120", 3) + 1, java.util.concurrent.TimeUnit.SECONDS);
		}
	}

	/** What the program has spoken since the last call, oldest first; clears it. */
	public static List<String> spoken() {
		List<String> said = new ArrayList<>(AppContext.instance.speech.getHistory());
		AppContext.instance.speech.getHistory().clear();
		return said;
	}

	/** The visible texts of the activity's window, in view order. */
	public static List<String> shown(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) texts.add(text.toString());
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
