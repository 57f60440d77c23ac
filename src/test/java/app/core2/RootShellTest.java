package app.core2;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import app.device.profile.Rg160Profile;
import sk.rentario.corvus.Program;

/**
 * Commands 222/223 turn the root shell off and on. The RG160's mouse mode (its dialer code) needs
 * it; a test device has no su, so with the shell on or off the code takes its own failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class RootShellTest {
	@After
	public void shellOn() {
		RootShell.getInstance().setEnabled(true); // the shell is kept for the process
	}

	/** Dials the RG160's mouse mode code; returns the notice its worker thread showed. */
	static String toggleMouseMode(Activity home) throws InterruptedException {
		Activity dialer = Program.open(home, 106, "*##*741606#", null);
		Program.key(dialer, KeyEvent.KEYCODE_CALL);
		assertTrue(dialer.isFinishing());
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			Intent shown = Program.lastStarted();
			if (shown != null) return shown.getStringExtra("text");
		}
		return null;
	}

	@Test
	public void withTheShellOffOrWithNoSuTheRg160MouseModeFails() throws Exception {
		ShadowBuild.setModel("RG160");
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(Rg160Profile.class, AppContext.instance.deviceProfile.getClass());
		Activity home = Program.start();
		while (Program.next(home) != null) ;

		assertNull(Program.open(home, 222, null, null));
		assertFalse(RootShell.getInstance().isAvailable());
		String notice = toggleMouseMode(home);
		assertEquals("Failed!", notice);

		assertNull(Program.open(home, 223, null, null));
		assertTrue(RootShell.getInstance().enabled);
		notice = toggleMouseMode(home);
		assertEquals("Failed!", notice);
	}

	/** The machine's own su (tests run as root) stands in for the device's. */
	@Test(timeout = 30000)
	public void aRootCommandWithALongOutputEnds() {
		assertTrue(RootShell.getInstance().run(new String[] {"seq 100000"}, true)); // far beyond the 64 KB pipe
	}
}
