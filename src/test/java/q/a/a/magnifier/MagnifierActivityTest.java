package q.a.a.magnifier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sk.rentario.corvus.Program;
import sk.rentario.corvus.UIUniversalActivity;

/** The colour recogniser: nothing in the menu starts it, so the test hosts it as the program would. */
@RunWith(RobolectricTestRunner.class)
public class MagnifierActivityTest {
	@Test
	public void aFrameOfRedIsNamedRed() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIUniversalActivity.class);
		intent.putExtra("uiclassname", MagnifierActivity.class.getCanonicalName());
		Activity host = Robolectric.buildActivity(UIUniversalActivity.class, intent).setup().get();
		MagnifierActivity screen = (MagnifierActivity) Program.screen(host);
		screen.openCamera();  // where the licence check hands over
		Program.key(host, KeyEvent.KEYCODE_VOLUME_UP);  // a short press measures the next frames
		Program.spoken();

		byte[] red = new byte[640 * 480 * 3 / 2];  // NV21 preview frame: Y 81, V 240, U 90
		Arrays.fill(red, 0, 640 * 480, (byte) 81);
		for (int i = 640 * 480; i < red.length; i += 2) { red[i] = (byte) 240; red[i + 1] = (byte) 90; }
		for (int i = 0; i < 20; i++) shadowOf(screen.camera).invokePreviewCallback(red);
		assertEquals(Arrays.asList("red"), Program.spoken());
	}

	@Test
	public void aMeasurementCutShortByLeavingTheScreenLetsTheNextOneRun() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIUniversalActivity.class);
		intent.putExtra("uiclassname", MagnifierActivity.class.getCanonicalName());
		ActivityController<UIUniversalActivity> controller = Robolectric.buildActivity(UIUniversalActivity.class, intent).setup();
		Activity host = controller.get();
		MagnifierActivity screen = (MagnifierActivity) Program.screen(host);
		screen.openCamera();
		Program.key(host, KeyEvent.KEYCODE_VOLUME_UP);  // a measurement waits for its frames
		controller.pause().resume();  // the screen goes before they come: the camera is closed
		screen.openCamera();
		Program.key(host, KeyEvent.KEYCODE_VOLUME_UP);
		Program.spoken();

		byte[] red = new byte[640 * 480 * 3 / 2];
		Arrays.fill(red, 0, 640 * 480, (byte) 81);
		for (int i = 640 * 480; i < red.length; i += 2) { red[i] = (byte) 240; red[i + 1] = (byte) 90; }
		for (int i = 0; i < 20; i++) shadowOf(screen.camera).invokePreviewCallback(red);
		assertEquals(Arrays.asList("red"), Program.spoken());
	}
}
