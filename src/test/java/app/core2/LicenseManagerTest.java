package app.core2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.SmsManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.core.MainMenuActivity;
import app.core.SmsLicenseScreen;
import sk.rentario.corvus.Program;
import standin.LicenseServer;
import standin.StandIns;

/**
 * The licence commands with no licence on the device. The vendor's public key (assets/key.der) is
 * not in the tree, so no licence request can be built and no licence string decrypts: every path
 * ends in the code's own refusal, and nothing reaches the licence server.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {
	Activity home;

	@Before
	public void startProgram() throws Exception {
		StandIns.start();
		LicenseServer.register();
		LicenseServer.requests.set(0);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		home = Program.start();
		while (Program.next(home) != null) ;
		Program.spoken();
	}

	@After
	public void stopServers() {
		StandIns.stop();
	}

	/** The text of the notice the program showed last. */
	static String notice() {
		Intent shown = Program.lastStarted();
		return shown == null ? null : shown.getStringExtra("text");
	}

	/** Runs a menu command that works in place (it opens only its notice); returns the notice. */
	String run(int command) {
		MainMenuActivity.startMenuCommand(home, command, null, null, null);
		ShadowLooper.idleMainLooper();
		return notice();
	}

	static String text(String name) {
		return AppUtils.getLocalizedString(name);
	}

	@Test
	public void infoAndDeleteWithNoLicence() {
		assertEquals(text("msg_no_license_information"), run(144));

		AppContext.instance.settings.beginEdit();
		AppContext.instance.settings.setString("licensedata", "old licence");
		AppContext.instance.settings.commit();
		assertEquals("ok", run(148));
		assertNull(AppContext.instance.settings.getString("licensedata", null));
		assertEquals(-1, AppContext.instance.license.getFlags());
	}

	@Test
	public void requestsBySmsAndByFileCannotBeBuilt() {
		// 145: the SMS price warning, answered OK with the demo licence
		Activity menu = Program.open(home, 145, null, null);
		Program.answerLast(menu, Activity.RESULT_OK, new Intent().putExtra("position", 0));
		assertEquals(text("msg_lic_file_creation_failed"), notice());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		// 146: the licence type list, answered with the demo licence
		menu = Program.open(home, 146, null, null);
		Program.answerLast(menu, Activity.RESULT_OK, new Intent().putExtra("position", 0));
		assertEquals(text("msg_lic_file_creation_failed"), notice());
		assertFalse(new File(AppContext.instance.dataDir, "corvus.req").exists());
	}

	@Test
	public void loadedAndTypedLicencesAreRefused() throws Exception {
		assertEquals(text("msg_license_initialization_failed"), run(147));

		Files.write(new File(AppContext.instance.dataDir, "corvus.lic").toPath(), "bm90IGEgbGljZW5jZQ==".getBytes());
		assertTrue(run(147).startsWith(text("msg_licensing_failed")));

		Activity menu = Program.open(home, 182, null, null);
		Program.answerLast(menu, Activity.RESULT_OK, new Intent().putExtra("text", "AAAA-BBBB-CCCC"));
		assertTrue(notice().startsWith(text("msg_licensing_failed")));
		assertEquals(-1, AppContext.instance.license.getFlags());
		assertFalse(AppContext.instance.license.validateLicense());
	}

	@Test
	public void anEditedLicenceStringIsKeptAndTheLicenceStaysRefused() {
		// 207: the editor opens with the stored string; the edited one is stored in its place
		AppContext.instance.settings.setString("S_10105", "OLD-1");
		Activity menu = Program.open(home, 207, null, null);
		Intent editor = Program.reply(menu, Activity.RESULT_OK, new Intent().putExtra("text", "NEW-2222-3333"));
		assertEquals("OLD-1", editor.getStringExtra("text"));
		assertEquals("app.editor.EditorActivity", editor.getStringExtra("uiclassname"));
		assertEquals("NEW-2222-3333", AppContext.instance.settings.getString("S_10105", null));
		assertTrue(menu.isFinishing());

		// it licenses nothing: no licence, and a request carrying it cannot be built
		assertEquals(-1, AppContext.instance.license.getFlags());
		assertFalse(AppContext.instance.license.validateLicense());
		assertEquals(text("msg_no_license_information"), run(144));
		menu = Program.open(home, 146, null, null);
		Program.answerLast(menu, Activity.RESULT_OK, new Intent().putExtra("position", 0));
		assertEquals(text("msg_lic_file_creation_failed"), notice());
	}

	@Test
	public void smsLicenseScreenRefusesBeforeAskingTheServer() throws Exception {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
		shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
		Activity menu = Program.open(home, 206, null, null);
		Program.answerLast(menu, Activity.RESULT_OK, new Intent().putExtra("position", 0));
		Activity screen = Program.next(menu);
		assertTrue(Program.screen(screen) instanceof SmsLicenseScreen);
		String refusal = null;
		for (int i = 0; i < 100 && refusal == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			refusal = notice();
		}
		assertEquals(text("msg_lic_file_creation_failed"), refusal);
		assertEquals(0, LicenseServer.requests.get());
	}
}
