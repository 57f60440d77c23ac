package ui.nativeapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core2.AppContext;
import app.settings.SettingsStore;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class NativeAppsPageTest {
	private static boolean listed(String pkg) {
		ShadowLooper.idleMainLooper();
		if (NativeAppsPage.allApps == null) return false;
		for (android.content.pm.ResolveInfo r : NativeAppsPage.allApps)
			if (r != null && pkg.equals(r.activityInfo.packageName)) return true;
		return false;
	}

	/** Installs an app with one launcher activity, as the package manager lists it. */
	private static void install(String pkg, String label) {
		ApplicationInfo info = new ApplicationInfo();
		info.packageName = pkg;
		info.nonLocalizedLabel = label;
		ActivityInfo main = new ActivityInfo();
		main.packageName = pkg;
		main.name = pkg + ".Main";
		main.nonLocalizedLabel = label;
		main.applicationInfo = info;
		PackageInfo installed = new PackageInfo();
		installed.packageName = pkg;
		installed.applicationInfo = info;
		installed.activities = new ActivityInfo[] { main };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
		resolve.activityInfo = main;
		resolve.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
	}

	@After
	public void forgetFavorites() {
		NativeAppsPage.favoritePackages.clear();
		NativeAppsPage.pm = null;
	}

	@Test
	public void installedAppIsListedAndLaunched() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		ApplicationInfo info = new ApplicationInfo();
		info.packageName = "org.example.notes";
		info.nonLocalizedLabel = "Notes";
		ActivityInfo main = new ActivityInfo();
		main.packageName = info.packageName;
		main.name = "org.example.notes.Main";
		main.nonLocalizedLabel = "Notes";
		main.applicationInfo = info;
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = info.packageName;
		pkg.applicationInfo = info;
		pkg.activities = new ActivityInfo[] { main };
		shadowOf(app.getPackageManager()).installPackage(pkg);
		android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
		resolve.activityInfo = main;
		resolve.nonLocalizedLabel = "Notes";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.notes")));
		for (int i = 0; i < 50 && !listed("org.example.notes"); i++) Thread.sleep(100);
		assertTrue(listed("org.example.notes"));

		Activity home = Program.start();
		Activity apps = Program.open(home, 266, null, null);
		for (int i = 0; i < 10 && !Program.shown(apps).contains("Notes"); i++) Program.key(apps, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(Program.shown(apps).toString(), Program.shown(apps).contains("Notes"));
		assertTrue(Program.spoken().toString().contains("Notes"));
		shadowOf(app).clearNextStartedActivities();
		Program.key(apps, KeyEvent.KEYCODE_ENTER);
		Intent started = shadowOf(apps).getNextStartedActivity();
		assertEquals(new ComponentName("org.example.notes", "org.example.notes.Main"), started.getComponent());
	}

	@Test
	public void favoritesOnlyShowInTheOrderTheyWereSaved() throws Exception {
		install("org.example.alarm", "Alarm");
		install("org.example.books", "Books");
		Activity home = Program.start();
		SettingsStore settings = AppContext.instance.settings;
		settings.beginEdit();
		settings.setBoolean("S_10144", true);  // favorites only, without the "all applications" entry
		settings.setString("S_10037", "org.example.books,org.example.alarm");
		settings.commit();
		NativeAppsPage.favoriteApps = null;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.books")));
		for (int i = 0; i < 50 && (NativeAppsPage.favoriteApps == null || NativeAppsPage.favoriteApps.length < 2); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}

		Activity apps = Program.open(home, 266, null, null);
		assertTrue(Program.shown(apps).toString(), Program.shown(apps).contains("Books"));
		Program.key(apps, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(Program.shown(apps).toString(), Program.shown(apps).contains("Alarm"));
	}
}
