package app.shortcuts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.ListScreen;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import sk.rentario.corvus.MainScreenActivity;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.UIUniversalActivity;

@RunWith(RobolectricTestRunner.class)
public class ModulesManagerScreenTest {
	@After
	public void showAll() {
		ModulesManagerScreen.hiddenItems = new org.json.JSONObject();
	}

	private static void moveTo(Activity list, int id) {
		for (int i = 0; i < 80 && ((ListScreen) Program.screen(list)).currentItem != id; i++)
			Program.key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(Arrays.toString(((ListScreen) Program.screen(list)).items), id, ((ListScreen) Program.screen(list)).currentItem);
	}

	/** Opens the context menu of the current module and chooses the entry with that id. */
	private static void contextMenu(Activity modules, int id) {
		Program.key(modules, KeyEvent.KEYCODE_ENTER);
		Activity menu = Program.next(modules);
		moveTo(menu, id);
		Program.key(menu, KeyEvent.KEYCODE_ENTER);
		Program.back(modules, menu);
	}

	private static List<String> applications(Activity home) {
		return Arrays.asList(((ListScreen) Program.screen(Program.open(home, 116, null, null))).items);
	}

	@Test
	public void hiddenModuleLeavesTheMenus() {
		Activity home = Program.start();
		Activity modules = Program.open(home, 279, null, null);
		moveTo(modules, 219);
		contextMenu(modules, 1);
		assertTrue(AppContext.instance.settings.getString("S_10205", "").contains("app_219"));
		assertTrue(Program.spoken().toString().contains("Hidden"));
		List<String> apps = applications(home);
		assertFalse(apps.toString(), apps.contains("219`Notepad"));
		assertTrue(apps.toString(), apps.contains("115`File manager"));

		// the program starts again: the module stays hidden
		ModulesManagerScreen.hiddenItems = new org.json.JSONObject();
		new AppContext(RuntimeEnvironment.getApplication());
		assertTrue(ModulesManagerScreen.isHidden(219));
	}

	@Test
	public void shownModuleComesBackAndMainModulesCannotBeHidden() {
		Activity home = Program.start();
		Activity modules = Program.open(home, 279, null, null);
		moveTo(modules, 219);
		contextMenu(modules, 1);
		// opened again, the hidden module is listed, and "Show" brings it back
		modules = Program.open(home, 279, null, null);
		moveTo(modules, 219);
		contextMenu(modules, 2);
		assertFalse(AppContext.instance.settings.getString("S_10205", "").contains("app_219"));
		assertTrue(applications(home).toString(), applications(home).contains("219`Notepad"));

		// a module of the main menu: "Hide" is not available
		moveTo(modules, 114);
		contextMenu(modules, 1);
		assertFalse(ModulesManagerScreen.isHidden(114));
	}

	@Test
	public void pinnedShortcutOpensItsModule() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// another app is the launcher: Corvus as home refuses pinning ("available with other launcher")
		PackageManager pm = app.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(app, MainScreenActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		ComponentName launcher = new ComponentName("org.example.home", "org.example.home.Home");
		shadowOf(pm).addActivityIfNotPresent(launcher);
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(pm).addIntentFilterForActivity(launcher, home);

		Activity start = Program.start();
		Activity modules = Program.open(start, 279, null, null);
		moveTo(modules, 219);
		contextMenu(modules, 3);
		ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
		for (int i = 0; i < 50 && shortcuts.getPinnedShortcuts().isEmpty(); i++) Thread.sleep(100);
		ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
		assertEquals("corvus_219", pinned.getId());

		shadowOf(app).clearNextStartedActivities();
		UIUniversalActivity launched = Robolectric.buildActivity(UIUniversalActivity.class, pinned.getIntent()).create().get();
		ShadowLooper.idleMainLooper();
		assertTrue(launched.isFinishing());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals("app.notepad.NotepadActivity", opened.getStringExtra("uiclassname"));
		assertEquals(276856832, opened.getFlags());
		assertEquals(pinned.getShortLabel().toString(), opened.getStringExtra("taskname"));

		// a hidden module's shortcut opens nothing
		ModulesManagerScreen.hiddenItems.put("app_219", 1);
		Robolectric.buildActivity(UIUniversalActivity.class, pinned.getIntent()).create();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
