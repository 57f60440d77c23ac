package app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.MainMenuActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import sk.rentario.corvus.Program;

/** Export settings (row 285 of the settings menu) writes a backup; the file browser restores it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
	@Test
	public void exportedSettingsComeBackFromTheBackupAndATamperedBackupIsRefused() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity home = Program.start();
		while (Program.next(home) != null) ;
		SettingsStore settings = AppContext.instance.settings;
		settings.setBoolean("S_10063", true);
		settings.setInt("font_scheme", 3);

		Activity menu = Program.open(home, 114, null, null);
		MainMenuActivity screen = (MainMenuActivity) Program.screen(menu);
		for (int i = 0; i < screen.items.length && screen.currentItem != 285; i++) Program.key(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(menu, KeyEvent.KEYCODE_ENTER);
		File[] backups = AppContext.instance.dataDir.listFiles((dir, name) -> name.endsWith(".cfbackup"));
		assertEquals(1, backups.length);
		assertEquals(String.format(AppUtils.getLocalizedString("msg_exportok"), backups[0].getName()), Program.lastStarted().getStringExtra("text"));

		settings.setBoolean("S_10063", false);
		settings.removeKey("font_scheme");
		Activity browser = Program.open(home, 115, null, null);
		for (int i = 0; i < 10 && !String.join("|", Program.spoken()).contains(backups[0].getName()); i++) Program.key(browser, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(browser, KeyEvent.KEYCODE_ENTER);
		Program.answerLast(browser, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		assertTrue(settings.getBoolean("S_10063", false));
		assertEquals(3, settings.getInt("font_scheme", 0));
		assertEquals(AppUtils.getLocalizedString("msg_restorationok"), Program.lastStarted().getStringExtra("text"));

		// a backup whose text was changed after it was written is not restored
		byte[] bytes = java.nio.file.Files.readAllBytes(backups[0].toPath());
		java.nio.file.Files.write(backups[0].toPath(), new String(bytes, "ISO-8859-1").replace("true", "fals").getBytes("ISO-8859-1"));
		settings.setBoolean("S_10063", false);
		Program.key(browser, KeyEvent.KEYCODE_ENTER);
		Program.answerLast(browser, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		assertFalse(settings.getBoolean("S_10063", true));
		assertEquals(AppUtils.getLocalizedString("msg_unknownerror"), Program.lastStarted().getStringExtra("text"));
	}
}
