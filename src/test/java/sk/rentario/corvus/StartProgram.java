package sk.rentario.corvus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.core.ListScreen;

import standin.DrugCatalogServer;
import standin.FeedServer;
import standin.LibraryServer;
import standin.LicenseServer;
import standin.NavigatorServer;
import standin.OutageServer;
import standin.PlaceSearchServer;
import standin.ProfileServer;
import standin.RadioServer;
import standin.ReceiptServer;
import standin.StandIns;
import standin.UpdateServer;
import standin.VideoTokenServer;

/**
 * Starts the program as Android starts a launcher (CorvusApplication, then MainScreenActivity) and
 * prints what the home screen shows and speaks; with -Dcommand=ID it then opens that menu command
 * and prints what its screen shows and speaks; with -Dkeys=DPAD_DOWN,ENTER,... it then presses those keys
 * there, following each screen they open, and prints the last one. The phone is online, with the
 * stand-in servers (stubs/standin) answering meanwhile.
 * Run: mvn -q test -Dtest=StartProgram [-Dcommand=ID [-Darg1= -Darg2=] [-Dkeys=KEY,...]]
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
	@Test
	public void start() throws Exception {
		StandIns.start();
		LicenseServer.register();
		UpdateServer.register();
		ReceiptServer.register();
		LibraryServer.register();
		FeedServer.register();
		RadioServer.register();
		ProfileServer.register();
		VideoTokenServer.register();
		DrugCatalogServer.register();
		NavigatorServer.register();
		OutageServer.register();
		PlaceSearchServer.register();
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
		shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		try {
			Activity home = Program.start();
			print("home screen", home);
			String command = System.getProperty("command");
			if (command != null && !command.isEmpty()) {
				Activity screen = Program.open(home, Integer.parseInt(command), System.getProperty("arg1"), System.getProperty("arg2"));
				// a screen that handed over while it was created (a permission request and its question) shows the one it handed to
				for (Activity handed; screen != null && (handed = Program.next(screen)) != null; ) screen = handed;
				settle(screen);
				print("command " + command + ": " + (screen == null ? "in place" : screen.getIntent().getStringExtra("uiclassname") != null
						? screen.getIntent().getStringExtra("uiclassname") : screen.getClass().getName()), screen == null ? home : screen);
				String keys = System.getProperty("keys");
				if (keys != null && !keys.isEmpty()) {
					Activity current = screen == null ? home : screen;
					for (String key : keys.split(",")) {
						Program.key(current, KeyEvent.keyCodeFromString("KEYCODE_" + key.trim()));
						settle(current);
						Activity started = Program.next(current);
						if (started != null) settle(current = started);
					}
					print("after keys " + keys, current);
				}
			}
		} finally {
			StandIns.stop();
		}
	}

	/** Lets the screen's work on other threads (a list loading from a server) finish, for up to 5 s. */
	private static void settle(Activity activity) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			if (i >= 10 && !(activity != null && activity instanceof UIUniversalActivity
					&& Program.screen(activity) instanceof ListScreen && ((ListScreen) Program.screen(activity)).loading)) return;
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
