package app.magnifier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import app.core2.AppContext;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class MagnifierActivityTest {
	private Camera.Parameters lens;
	private String factory;

	@Test
	public void magnifierWithoutLicenceShowsTheRefusalAndOpensNoCamera() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Activity magnifier = Program.open(Program.start(), 192, null, null);
		MagnifierActivity screen = (MagnifierActivity) Program.screen(magnifier);
		Activity notice = Program.next(magnifier);
		assertTrue(Program.shown(notice).toString(), Program.shown(notice).toString().contains("licen"));
		assertNull(screen.camera);
	}

	@Test
	public void zoomsChangesTheEffectKeepsTheFlashInItsSettingAndFreezes() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());  // the phone's back camera: zoom 0-3, three effects
		lens = Camera.open().getParameters();
		factory = lens.flatten();
		lens.set("zoom-supported", "true");
		lens.set("max-zoom", "3");
		lens.set("effect-values", "none,mono,negative");
		Activity magnifier = Program.open(Program.start(), 192, null, null);
		MagnifierActivity screen = (MagnifierActivity) Program.screen(magnifier);
		screen.openCamera();  // where the licence check hands over
		screen.surfaceCreated(screen.previewHolder);
		assertEquals(3, lens.getZoom());  // the strongest zoom first

		Program.key(magnifier, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(2, lens.getZoom());
		Program.key(magnifier, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("mono", lens.getColorEffect());
		Program.key(magnifier, KeyEvent.KEYCODE_ENTER);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, lens.getFlashMode());
		assertTrue(AppContext.instance.settings.getBoolean("S_10109", false));

		screen.onTouch(262144, 0);  // freeze: the last frame stays, the torch goes off
		assertFalse(shadowOf(screen.camera).isPreviewing());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, lens.getFlashMode());
		screen.onTouch(4096, 0);  // unfreeze: the torch is back as its setting says
		assertTrue(shadowOf(screen.camera).isPreviewing());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, lens.getFlashMode());
	}

	@After
	public void forgetTheCamera() {
		if (lens != null) lens.unflatten(factory);
		ShadowCamera.clearCameraInfo();
		MagnifierActivity.colorEffects = null;
		MagnifierActivity.zoomLevels = null;
	}
}
