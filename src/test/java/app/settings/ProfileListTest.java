package app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core2.AppContext;
import sk.rentario.corvus.Program;
import ui.nativeapps.NativeAppsPage;

/** Settings profiles (command 276): screen reader settings kept per application, in their own backup file. */
@RunWith(RobolectricTestRunner.class)
public class ProfileListTest {
	@org.junit.After
	public void forget() {
		if (SettingsActivity.instance != null) SettingsActivity.instance.finishActivity();   // the app's settings, left open
	}

	@Test
	public void aProfileIsAddedForAnAppKeepsItsOwnSettingsAndIsDeleted() {
		Activity home = Program.start();
		while (Program.next(home) != null) ;
		Activity profiles = Program.open(home, 276, null, null);
		ProfileList list = (ProfileList) Program.screen(profiles);
		assertEquals(0, list.items.length);

		// menu: Add an application, answered by the application chooser
		list.onKeyActionS1();
		Intent menu = Program.reply(profiles, Activity.RESULT_OK, new Intent().putExtra("position", 1));
		assertArrayEquals(new int[] {513, 269}, menu.getIntArrayExtra("disableditems"));
		Intent chooser = Program.reply(profiles, Activity.RESULT_OK, new Intent().putExtra("package", "com.example.mail").putExtra("name", "Mail"));
		assertEquals(NativeAppsPage.class.getCanonicalName(), chooser.getStringExtra("uiclassname"));
		assertTrue(chooser.getBooleanExtra("chooser", false));
		File file = new File(PrefsBackup.baseDir, "app_com.example.mail");
		assertTrue(file.exists());
		assertArrayEquals(new String[] {"0`Mail"}, list.items);

		// the same app again is refused
		list.onKeyActionS1();
		Program.reply(profiles, Activity.RESULT_OK, new Intent().putExtra("position", 1));
		Program.reply(profiles, Activity.RESULT_OK, new Intent().putExtra("package", "com.example.mail").putExtra("name", "Mail"));
		assertEquals(list.translate("msg_objectexists"), Program.lastStarted().getStringExtra("text"));

		// its settings: toggling a row stores it in the profile, not in the program's settings
		Program.key(profiles, KeyEvent.KEYCODE_ENTER);
		Activity appSettings = Program.next(profiles);
		SettingsActivity settings = (SettingsActivity) Program.screen(appSettings);
		assertTrue(settings.titleView.getText().toString().startsWith("Mail - "));
		SettingsActivityTest.moveTo(appSettings, 10086);
		boolean before = AppContext.instance.settings.getBoolean("S_10086", false);
		Program.key(appSettings, KeyEvent.KEYCODE_ENTER);
		assertFalse(AppContext.instance.settings.hasKey("S_10086"));
		assertEquals(!before, new PrefsBackup("app_com.example.mail", "").getBoolean("S_10086", before));

		// menu: Delete, confirmed
		list.onKeyActionS1();
		Program.reply(profiles, Activity.RESULT_OK, new Intent().putExtra("position", 513));
		Program.reply(profiles, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		assertFalse(file.exists());
		assertEquals(0, list.items.length);
	}
}
