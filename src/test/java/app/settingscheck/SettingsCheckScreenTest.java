package app.settingscheck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.ListScreen;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class SettingsCheckScreenTest {
	private static List<String> steps(Activity check) {
		return Arrays.asList(((ListScreen) Program.screen(check)).items);
	}

	@Test
	public void listsTheStepsNotDoneAndOpensTheirSettings() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		Activity home = Program.start();
		Activity check = Program.open(home, 231, null, null);
		List<String> steps = steps(check);
		assertTrue(steps.toString(), steps.contains("7`SIM card"));
		assertTrue(steps.contains("12`Running in background"));
		// Corvus is the home app (its manifest), so that step is done
		assertFalse(steps.toString(), steps.contains("1`Home screen"));

		// running in background: confirmed, the battery optimisation page for this package opens
		for (int i = 0; i < 15 && ((ListScreen) Program.screen(check)).currentItem != 12; i++)
			Program.key(check, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(check, KeyEvent.KEYCODE_ENTER);
		Intent dialog = shadowOf(check).getNextStartedActivityForResult().intent;
		assertEquals("app.editor.ChoiceMenu", dialog.getStringExtra("uiclassname"));
		shadowOf(app).clearNextStartedActivities();
		shadowOf(check).receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		Intent settings = null;
		for (int i = 0; i < 30 && settings == null; i++) {
			Thread.sleep(100);
			settings = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, settings.getAction());
		assertEquals("package:sk.rentario.corvus", settings.getDataString());

		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		check = Program.open(home, 231, null, null);
		assertFalse(steps(check).contains("7`SIM card"));
		assertFalse(steps(check).contains("12`Running in background"));
	}
}
