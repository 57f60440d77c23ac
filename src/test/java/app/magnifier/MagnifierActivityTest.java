package app.magnifier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class MagnifierActivityTest {
	@Test
	public void magnifierWithoutLicenceShowsTheRefusalAndOpensNoCamera() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Activity magnifier = Program.open(Program.start(), 192, null, null);
		MagnifierActivity screen = (MagnifierActivity) Program.screen(magnifier);
		Activity notice = Program.next(magnifier);
		assertTrue(Program.shown(notice).toString(), Program.shown(notice).toString().contains("licen"));
		assertNull(screen.camera);
	}
}
