package sk.rentario.corvus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.camera.FlashlightActivity;
import app.core.MainMenuActivity;

@RunWith(RobolectricTestRunner.class)
public class UIUniversalActivityTest {
	@Test
	public void screenDoesItsGoingAwayWorkWhenItsActivityPauses() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		UIUniversalActivity home = Program.start();
		MainMenuActivity.startMenuCommand(home, 151, null, null, null);
		Intent torch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<UIUniversalActivity> c = Robolectric.buildActivity(UIUniversalActivity.class, torch).setup();
		FlashlightActivity screen = (FlashlightActivity) c.get().screen;
		assertNotNull(screen.camera);
		c.pause();
		assertNull(screen.camera);
		c.resume();
		assertNotNull(screen.camera);
	}
}
