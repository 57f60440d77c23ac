package app.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.rentario.corvus.Program;
import sk.rentario.corvus.R;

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
}
