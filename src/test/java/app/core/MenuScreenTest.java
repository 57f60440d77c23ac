package app.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.core2.AppContext;
import sk.rentario.corvus.MainScreenActivity;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {
	private static String startedScreen() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i == null ? null : i.getStringExtra("uiclassname");
	}

	@Test
	public void homeScreenWalksItsStatusItemsAndOpensTheMenu() {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		Activity home = Program.start();
		assertEquals("Corvus:", Program.shown(home).get(0));
		assertTrue(Program.shown(home).contains("Menu"));
		assertTrue(Program.spoken().toString().contains("Menu. 1 Of 5"));

		Program.key(home, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(Program.spoken().toString().contains("Time"));
		Program.key(home, KeyEvent.KEYCODE_DPAD_DOWN);
		String battery = Program.spoken().toString();
		assertTrue(battery, battery.contains("Battery40%") && battery.contains("Charging"));

		Program.key(home, KeyEvent.KEYCODE_DPAD_UP);
		Program.key(home, KeyEvent.KEYCODE_DPAD_UP);
		Program.spoken();
		Program.key(home, KeyEvent.KEYCODE_ENTER);
		Activity menu = Program.next(home);
		assertTrue(Program.screen(menu) instanceof MainMenuActivity);
		// without a licence the phone modules are off: the menu starts with the applications
		assertFalse(java.util.Arrays.asList(((ListScreen) Program.screen(menu)).items).contains("106`Phone"));
		assertEquals("116`Applications", ((ListScreen) Program.screen(menu)).items[0]);
		assertTrue(Program.spoken().toString().contains("Applications"));
	}

	@Test
	public void keysOpenTheirCommands() {
		Activity home = Program.start();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		// a digit opens the dialer with that digit
		Program.key(home, KeyEvent.KEYCODE_5);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("app.incall.DialerScreen", dial.getStringExtra("uiclassname"));
		assertEquals("5", dial.getStringExtra("text"));

		// the call key opens the call log menu (empty without a licence: the call log modules are off)
		Program.key(home, KeyEvent.KEYCODE_CALL);
		Activity log = Program.next(home);
		assertEquals(sk.rentario.corvus.R.array.registerstr, log.getIntent().getIntArrayExtra("strings")[0]);
		assertArrayEquals(AppContext.instance.deviceProfile.filterEnabledItems(home.getResources().getStringArray(sk.rentario.corvus.R.array.registerstr)),
				((ListScreen) Program.screen(log)).items);

		// F1 runs the command the user set for it (S_10043); unset, it asks to define it
		AppContext.instance.settings.beginEdit();
		AppContext.instance.settings.setInt("S_10043", 118);
		AppContext.instance.settings.commit();
		Program.key(home, KeyEvent.KEYCODE_F1);
		assertEquals("app.calculator.CalculatorActivity", startedScreen());
	}

	@Test
	public void infrastructureReceiverComesAndGoesWithTheScreen() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainScreenActivity> c = Robolectric.buildActivity(MainScreenActivity.class).setup();
		assertTrue(AppContext.instance.infraReceiver instanceof InfrastructureReceiver);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertTrue(AppContext.instance.screenLocked);

		c.pause();
		assertNull(AppContext.instance.infraReceiver);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		assertTrue(AppContext.instance.screenLocked);
		c.resume();
		assertNotNull(AppContext.instance.infraReceiver);
	}
}
