package app.device.profile;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import app.core2.AppContext;
import sk.rentario.corvus.Program;

/**
 * The device profile is chosen by Build.MODEL when the program starts. Without a licence every
 * profile offers the same demo rows (the rows a LEO hides are the licensed ones), so what tells the
 * profiles apart here is the LEO's wider margins around the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceProfileTest {
	static android.view.View listRoot(Activity home) {
		Activity list = Program.open(home, 100, null, null);
		return list.findViewById(sk.rentario.corvus.R.id.LinearLayoutListItemRoot);
	}

	@Test
	public void aLeoDeviceGetsItsOwnProfileWithWiderMargins() {
		Activity home = Program.start();
		assertEquals(DeviceProfile.class, AppContext.instance.deviceProfile.getClass());
		float density = home.getResources().getDisplayMetrics().density;
		assertNotEquals((int) (40 * density), listRoot(home).getPaddingLeft());

		// the program starts again on a LEO-DLXX
		ShadowBuild.setModel("LEO-DLXX");
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(LeoProfile.class, AppContext.instance.deviceProfile.getClass());
		home = Program.start();
		android.view.View root = listRoot(home);
		assertEquals((int) (40 * density), root.getPaddingLeft());
		assertEquals((int) (40 * density), root.getPaddingRight());
		assertEquals((int) (10 * density), root.getPaddingTop());
	}
}
