package app.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.core.MainMenuActivity;

import sk.rentario.corvus.Program;
import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

@RunWith(RobolectricTestRunner.class)
public class FlashlightActivityTest {
	@Test
	public void torchTurnsOnAndOffAndTheScreenLightsWhite() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		Activity torch = Program.open(Program.start(), 151, null, null);
		FlashlightActivity screen = (FlashlightActivity) Program.screen(torch);
		assertNotNull(screen.camera);
		// The camera's preview surface comes up.
		SurfaceView preview = torch.findViewById(R.id.CameraPreview);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());

		Program.key(torch, KeyEvent.KEYCODE_DPAD_DOWN);        // 1 torch on
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, screen.camera.getParameters().getFlashMode());
		assertTrue(shadowOf(screen.camera).isPreviewing());

		Program.key(torch, KeyEvent.KEYCODE_DPAD_DOWN);        // 2 screen light
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, screen.camera.getParameters().getFlashMode());
		assertEquals(1f, torch.getWindow().getAttributes().screenBrightness, 0f);
		assertEquals(Color.WHITE, ((ColorDrawable) screen.overlayView.getBackground()).getColor());

		Program.key(torch, KeyEvent.KEYCODE_DPAD_UP);          // back to torch
		Program.key(torch, KeyEvent.KEYCODE_DPAD_UP);          // 0 off
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, screen.camera.getParameters().getFlashMode());
		assertEquals(-1f, torch.getWindow().getAttributes().screenBrightness, 0f);
	}

	@Test
	public void theChosenTorchLightsAgainWhenTheScreenComesBack() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		Activity home = Program.start();
		MainMenuActivity.startMenuCommand(home, 151, null, null, null);
		ShadowLooper.idleMainLooper();
		Intent asked = shadowOf(home).getNextStartedActivity();
		ActivityController<UIUniversalActivity> host = Robolectric.buildActivity(UIUniversalActivity.class, asked).setup();
		Activity torch = host.get();
		FlashlightActivity screen = (FlashlightActivity) Program.screen(torch);
		SurfaceView preview = torch.findViewById(R.id.CameraPreview);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		Program.key(torch, KeyEvent.KEYCODE_DPAD_DOWN);        // 1 torch on

		host.pause().stop();                                   // the screen goes: the camera is given back
		host.restart().resume();                               // and comes back with its preview surface
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, screen.camera.getParameters().getFlashMode());
		assertTrue(shadowOf(screen.camera).isPreviewing());
	}
}
