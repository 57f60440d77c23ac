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
	public static UIUniversalActivity start() {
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
			Activity started = Robolectric.buildActivity(type, intent).setup().get();
			ShadowLooper.idleMainLooper();
			return started;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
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
