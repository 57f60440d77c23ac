package sk.rentario.corvus;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core2.AppContext;
import app.core2.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class CorvusApplicationTest {
	@Test
	public void applicationBuildsTheProgramWideContext() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CorvusApplication);
		AppContext app = AppContext.instance;
		assertNotNull(app);
		assertSame(RuntimeEnvironment.getApplication(), app.context);

		assertEquals(511, app.settings.getInt("S_10103", 511));
		app.settings.beginEdit();
		app.settings.setInt("S_10103", 2);
		app.settings.commit();
		assertEquals(2, app.settings.getInt("S_10103", 511));

		assertEquals("Menu", AppUtils.getLocalizedString("title_menu"));
	}
}
