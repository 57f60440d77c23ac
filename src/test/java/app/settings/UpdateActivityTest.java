package app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.KeyEvent;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.core2.AppContext;
import app.core2.AppUtils;
import sk.rentario.corvus.Program;
import standin.StandIns;
import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	Activity home;

	@Before
	public void startProgram() throws Exception {
		StandIns.start();
		UpdateServer.register();
		UpdateServer.versions.clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
		shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
		home = Program.start();
		while (Program.next(home) != null) ;
	}

	@After
	public void stopServers() {
		StandIns.stop();
	}

	/** Waits for the screen's worker thread to show something; returns the notice text, or null. */
	static String awaitNotice(Activity screen) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			Intent last = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (last != null) return Program.lastStarted().getStringExtra("text");
		}
		return null;
	}

	@Test
	public void checksTheServersVersionsAndRefusesAnUpdateItCannotVerify() throws Exception {
		// the server holds only the installed version 1.0
		UpdateServer.put("1.0", 21, false, new byte[] {1, 2, 3});
		Activity updates = Program.open(home, 138, null, null);
		assertTrue(Program.screen(updates) instanceof UpdateActivity);
		Program.key(updates, KeyEvent.KEYCODE_ENTER);
		assertEquals(AppUtils.getLocalizedString("msg_no_new_version"), awaitNotice(updates));

		// a newer version for a newer API level is not offered; one for this level is downloaded
		UpdateServer.put("3.0", 99, false, new byte[] {7});
		UpdateServer.put("1.1", 21, false, "not a signed package".getBytes());
		updates = Program.open(home, 138, null, null);
		Program.lastAsk(updates);
		Program.key(updates, KeyEvent.KEYCODE_ENTER);
		for (int i = 0; i < 100 && shadowOf(updates).peekNextStartedActivityForResult() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		Activity download = Program.asked(updates);
		assertTrue(String.valueOf(download.getIntent().getExtras()), Program.screen(download) instanceof DownloadActivity);
		assertEquals("http://updates.example/app/1.1corvus.apk", download.getIntent().getStringExtra("url"));
		for (int i = 0; i < 100 && !download.isFinishing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		Program.returned(download);
		// the downloaded file is not signed as the installed program is: refused before the licence's version limit is read
		assertEquals(AppUtils.getLocalizedString("msg_downloadfailed"), Program.lastStarted().getStringExtra("text"));
		assertFalse(new File(AppContext.instance.dataDir, "corvus.apk").exists());

		// a package past those checks goes to the installer, whose reply the system fills in: a mutable intent for this app only
		java.nio.file.Files.write(new File(AppContext.instance.dataDir, "corvus.apk").toPath(), new byte[] {1});
		((UpdateActivity) Program.screen(updates)).startInstall(true);
		int session = updates.getPackageManager().getPackageInstaller().getAllSessions().get(0).getSessionId();
		assertEquals(PendingIntent.FLAG_MUTABLE, shadowOf(PendingIntent.getBroadcast(updates, session, new Intent("sk.rentario.corvus.installerreply").setPackage(updates.getPackageName()), PendingIntent.FLAG_NO_CREATE)).getFlags());
	}

	@Test
	public void aTestingUpdateNamedByANotificationIsDownloadedOverHttps() throws Exception {
		UpdateServer.put("1.1", 21, true, "not a signed package".getBytes());
		Activity updates = Program.open(home, 138, null, null);
		UpdateActivity screen = (UpdateActivity) Program.screen(updates);
		screen.fileToDownload = "1.1corvus.apk"; // as the notification's update:// link gives it
		screen.checkForUpdate();
		Activity download = Program.asked(updates);
		assertEquals("https://updates.example/app/testing/1.1corvus.apk", download.getIntent().getStringExtra("url"));
	}
}
