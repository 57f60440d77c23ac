package sk.rentario.corvus;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/**
 * Starts the program as Android starts a launcher (CorvusApplication, then MainScreenActivity) and
 * prints what the home screen shows and speaks; with -Dcommand=ID it then opens that menu command
 * and prints what its screen shows and speaks. Run: mvn -q test -Dtest=StartProgram [-Dcommand=ID]
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
	@Test
	public void start() throws Exception {
		StandIns.start();
		try {
			Activity home = Program.start();
			print("home screen", home);
			String command = System.getProperty("command");
			if (command != null && !command.isEmpty()) {
				Activity screen = Program.open(home, Integer.parseInt(command), System.getProperty("arg1"), System.getProperty("arg2"));
				print("command " + command + ": " + (screen == null ? "in place" : screen.getIntent().getStringExtra("uiclassname") != null
						? screen.getIntent().getStringExtra("uiclassname") : screen.getClass().getName()), screen == null ? home : screen);
			}
		} finally {
			StandIns.stop();
		}
	}

	private static void print(String title, Activity activity) {
		System.out.println("== " + title);
		System.out.println("shows:");
		for (String text : Program.shown(activity)) System.out.println("  " + text);
		System.out.println("speaks:");
		for (String said : Program.spoken()) System.out.println("  " + said);
	}
}
