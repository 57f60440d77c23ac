package sk.rentario.corvus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.MenuScreen;
import app.core2.AppContext;

@RunWith(RobolectricTestRunner.class)
public class MyDeviceAdminReceiverTest {
	@Test
	public void leavingLockTaskRestartsTheHomeScreenOnlyInKioskMode() {
		MenuScreen.needsRecreate = false;
		new MyDeviceAdminReceiver().onLockTaskModeExiting(RuntimeEnvironment.getApplication(), new Intent());
		assertFalse(MenuScreen.needsRecreate);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		AppContext.instance.settings.beginEdit();
		AppContext.instance.settings.setBoolean("S_10144", true);
		AppContext.instance.settings.commit();
		new MyDeviceAdminReceiver().onLockTaskModeExiting(RuntimeEnvironment.getApplication(), new Intent());
		assertTrue(MenuScreen.needsRecreate);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainScreenActivity.class.getName(), started.getComponent().getClassName());
		MenuScreen.needsRecreate = false;
	}
}
