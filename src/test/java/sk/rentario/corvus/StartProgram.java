package sk.rentario.corvus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.MainMenuActivity;
import app.core2.AppContext;
import standin.StandIns;

/**
 * Starts the program as Android starts a launcher: CorvusApplication, then MainScreenActivity,
 * and prints what the home screen shows and speaks. With -Dcommand=ID it then opens that menu
 * command and prints what its screen shows and speaks. Run: mvn -q test -Dtest=StartProgram [-Dcommand=ID]
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
	@Test
	public void start() throws Exception {
		StandIns.start();
		Activity home = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		print("home screen", home);
		String command = System.getProperty("command");
		if (command != null && !command.isEmpty()) {
			MainMenuActivity.startMenuCommand(home, Integer.parseInt(command), null, null, null);
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) next = shadowOf(home).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				print("command " + command + " (in place)", home);
			} else {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				Activity screen = Robolectric.buildActivity(type, next).setup().get();
				ShadowLooper.idleMainLooper();
				String name = next.getStringExtra("uiclassname");
				print("command " + command + ": " + (name != null ? name : type.getName()), screen);
			}
		}
		StandIns.stop();
	}

	private static void print(String title, Activity activity) {
		System.out.println("== " + title);
		System.out.println("shows:");
		collect(activity.getWindow().getDecorView());
		System.out.println("speaks:");
		for (String said : AppContext.instance.speech.getHistory()) System.out.println("  " + said);
		AppContext.instance.speech.getHistory().clear();
	}

	private static void collect(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) System.out.println("  " + text);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i));
	}
}
