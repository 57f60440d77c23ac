package app.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core2.AppContext;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.R;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
	private Activity home;

	@Before
	public void start() {
		home = Program.start();
		Program.spoken();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private static String text(Activity a) {
		return String.join("\n", Program.shown(a));
	}

	/** Moves the list to the entry with that id and chooses it. */
	private static void choose(Activity list, int id) {
		for (int i = 0; i < 30 && ((ListScreen) Program.screen(list)).currentItem != id; i++)
			Program.key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(id, ((ListScreen) Program.screen(list)).currentItem);
		Program.key(list, KeyEvent.KEYCODE_ENTER);
	}

	@Test
	public void eachSubmenuListsItsEntries() {
		int[][] menus = { {110, R.array.smsboxesstr}, {111, R.array.registerstr}, {112, R.array.timecalendarstr},
				{114, R.array.settingsmainstr}, {116, R.array.applicationsstr}, {137, R.array.settingslicensestr},
				{143, R.array.helpstr}, {165, R.array.androidnativesettingsstr}, {183, R.array.help_listofgestures},
				{199, R.array.settings_gesturesstr}, {224, R.array.systemtoolsstr} };
		for (int[] m : menus) {
			Activity a = Program.open(home, m[0], null, null);
			assertTrue("" + m[0], Program.screen(a) instanceof MainMenuActivity);
			// without a licence the device profile takes the phone, contact and message modules out
			String[] expected = AppContext.instance.deviceProfile.filterEnabledItems(home.getResources().getStringArray(m[1]));
			assertArrayEquals("" + m[0], expected, ((ListScreen) Program.screen(a)).items);
			if (expected.length > 0) assertTrue(m[0] + ": " + text(a), text(a).contains(expected[0].split("`")[1]));
		}
		// an entry of a submenu runs its command: applications -> notepad
		Activity apps = Program.open(home, 116, null, null);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		choose(apps, 219);
		Intent notepad = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("app.notepad.NotepadActivity", notepad.getStringExtra("uiclassname"));
	}

	@Test
	public void screenCommandsOpenTheirScreens() {
		StringBuilder table = new StringBuilder(), failed = new StringBuilder();
		for (int id = 1; id < 300; id++) {
			MainMenuActivity.startMenuCommand(home, id, null, null, null);
			ShadowLooper.idleMainLooper();
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (i == null) i = shadowOf(home).peekNextStartedActivity();
			if (i == null || i.getComponent() == null) {
				shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
				shadowOf(home).clearNextStartedActivities();
				continue;
			}
			// started as Android starts it: the host activity creates the named screen
			String target = i.getStringExtra("uiclassname") != null ? i.getStringExtra("uiclassname") : i.getComponent().getClassName();
			table.append(id).append(' ').append(target).append('\n');
			boolean hosted = i.getStringExtra("uiclassname") != null;
			try {
				shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
				shadowOf(home).clearNextStartedActivities();
				// as Android does: an activity that finishes in onCreate (a screen asking for a permission first) is not resumed
				org.robolectric.android.controller.ActivityController<? extends Activity> c = org.robolectric.Robolectric.buildActivity(
						Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).create();
				if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
				ShadowLooper.idleMainLooper();
				Activity a = c.get();
				Object shown = hosted ? Program.screen(a) : a;
				if (shown == null || !shown.getClass().getName().equals(target)) failed.append(id).append(' ').append(target).append(" -> ").append(shown).append('\n');
			} catch (Throwable e) {
				failed.append(id).append(' ').append(target).append(": ").append(e).append('\n');
			}
		}
		System.out.println("COMMAND TABLE\n" + table);
		assertEquals("", failed.toString());
	}

	@Test
	public void aboutPhoneAsksForThePermissionThenShowsThePhone() {
		Activity ask = Program.open(home, 135, null, null);
		assertEquals(216, ask.getIntent().getIntExtra("cmd", -1));
		assertArrayEquals(new String[] { Manifest.permission.READ_PHONE_STATE }, ask.getIntent().getStringArrayExtra("args"));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number("+421900111222");
		shadowOf(tm).setNetworkOperatorName("Orange SK");
		shadowOf(tm).setNetworkOperator("23101");
		Activity about = Program.open(home, 135, null, null);
		String shown = text(about);
		assertTrue(shown, shown.contains("+421900111222"));
		assertTrue(shown, shown.contains("Orange SK"));
		assertTrue(shown, shown.contains("23101"));
	}

	@Test
	public void aboutAppShowsTheVersion() {
		Activity about = Program.open(home, 136, null, null);
		assertTrue(text(about), text(about).contains("Corvus, version"));
	}

	@Test
	public void helpCommandsShowTheirHelpText() {
		int[] help = {184, 185, 186, 187, 188, 189, 190, 196, 209, 233, 235, 252, 260, 261, 284};
		for (int id : help) {
			MainMenuActivity.startMenuCommand(home, id, null, null, null);
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertNotNull("" + id, i);
			assertEquals("app.editor.ChoiceMenu", i.getStringExtra("uiclassname"));
			String message = i.getStringExtra("text");
			assertTrue(id + ": " + message, message.length() > 0 && !message.contains("null"));
		}
		Activity dialog = Program.open(home, 186, null, null);
		assertTrue(text(dialog), text(dialog).contains(home.getString(R.string.msg_help_calendar)));
	}

	@Test
	public void hiddenCommandListRunsTheChosenCode() throws Exception {
		Activity runner = Program.open(home, 225, null, null);
		Activity list = Program.next(runner);
		assertTrue(text(list), text(list).contains("run command:"));
		choose(list, 83822382);
		Program.back(runner, list);
		assertTrue(runner.isFinishing());
		Activity notice = Program.next(runner);
		String version = home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName;
		assertTrue(text(notice), text(notice).contains(version + ": "));
	}

	@Test
	public void systemSettingsCommandOpensTheSettingsOnceTheSecurityCodeIsEntered() {
		AppContext.instance.settings.setString("security_code", "1234");
		Activity runner = Program.open(home, 172, null, null);
		assertFalse(runner.isFinishing());
		Intent code = Program.reply(runner, Activity.RESULT_OK, new Intent().putExtra("text", "1234"));
		assertEquals(app.editor.EditorActivity.class.getCanonicalName(), code.getStringExtra("uiclassname"));
		Intent settings = shadowOf(runner).getNextStartedActivity();
		assertNotNull(settings);
		assertEquals(android.provider.Settings.ACTION_SETTINGS, settings.getAction());
	}

	@Test
	public void ringerProfilesSetTheRingerMode() {
		AudioManager audio = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

		Activity runner = Program.open(home, 113, null, null);
		Activity list = Program.next(runner);
		assertTrue(text(list), text(list).contains("Normal"));
		choose(list, 132);
		Program.back(runner, list);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertTrue(runner.isFinishing());

		// silent needs notification policy access: without it the access is asked for instead
		runner = Program.open(home, 113, null, null);
		list = Program.next(runner);
		choose(list, 133);
		Program.back(runner, list);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(216, ask.getIntExtra("cmd", -1));

		shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
		runner = Program.open(home, 113, null, null);
		list = Program.next(runner);
		choose(list, 133);
		Program.back(runner, list);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}
}
