package app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.core2.AppContext;
import sk.rentario.corvus.Program;

/** Display settings (command 101), row Text size: the list shows each size in that size; the chosen one is stored. */
@RunWith(RobolectricTestRunner.class)
public class TextSizeActivityTest {
	@Test
	public void eachSizeIsShownInItsSizeAndTheChosenOneIsStored() {
		Activity home = Program.start();
		while (Program.next(home) != null) ;
		Activity display = Program.open(home, 101, null, null);
		SettingsActivityTest.moveTo(display, 10018);
		Program.key(display, KeyEvent.KEYCODE_ENTER);
		ShadowActivity.IntentForResult asked = shadowOf(display).peekNextStartedActivityForResult();
		assertEquals(47, asked.requestCode);
		Activity sizes = Program.next(display);
		TextSizeActivity screen = (TextSizeActivity) Program.screen(sizes);
		float density = sizes.getResources().getDisplayMetrics().density;
		assertEquals(AppContext.instance.fontSizes[0][1] * density, screen.bodyView.getTextSize(), 0.5);

		Program.key(sizes, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(sizes, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("Very large", screen.bodyView.getText().toString());
		assertEquals(AppContext.instance.fontSizes[2][0] * density, screen.titleView.getTextSize(), 0.5);
		assertEquals(AppContext.instance.fontSizes[2][1] * density, screen.bodyView.getTextSize(), 0.5);
		Program.key(sizes, KeyEvent.KEYCODE_ENTER);
		shadowOf(display).receiveResult(asked.intent, shadowOf(sizes).getResultCode(), shadowOf(sizes).getResultIntent());
		assertEquals(2, AppContext.instance.settings.getInt("font_scheme", 0));
		assertTrue(((SettingsActivity) Program.screen(display)).bodyView.getText().toString().endsWith("Very large"));
	}
}
