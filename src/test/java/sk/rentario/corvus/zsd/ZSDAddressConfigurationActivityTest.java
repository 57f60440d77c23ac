package sk.rentario.corvus.zsd;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.editor.EditorActivity;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.UIUniversalActivity;

@RunWith(RobolectricTestRunner.class)
public class ZSDAddressConfigurationActivityTest {
	/** Checks the editor the screen asked for (field as request code, its title and text) and types text there. */
	private static void edit(Activity host, int field, String title, String old, String typed) {
		ShadowActivity.IntentForResult ask = Program.lastAsk(host);
		assertEquals(field, ask.requestCode);
		assertEquals(EditorActivity.class.getCanonicalName(), ask.intent.getStringExtra("uiclassname"));
		assertEquals(title, ask.intent.getStringExtra("title"));
		assertEquals(old, ask.intent.getStringExtra("text"));
		org.robolectric.Shadows.shadowOf(host).callOnActivityResult(field, Activity.RESULT_OK, new Intent().putExtra("text", typed));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void asksStreetNumberAndCityInTurnAndSavesThemUnderTheAddressId() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("zsd", 0);
		prefs.edit().putString("street2", "Old street").commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIUniversalActivity.class);
		intent.putExtra("uiclassname", ZSDAddressConfigurationActivity.class.getCanonicalName());
		intent.putExtra("addressid", 2);
		Activity host = Robolectric.buildActivity(UIUniversalActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(Program.shown(host).contains("Outages"));
		assertTrue(String.join(" ", Program.spoken()).contains("Street"));

		edit(host, 0, "Street", "Old street", "Hlavna");
		edit(host, 1, "House number", "", "12");
		assertFalse(host.isFinishing());
		edit(host, 2, "City", "", "Kosice");
		assertTrue(host.isFinishing());
		assertEquals("Hlavna", prefs.getString("street2", ""));
		assertEquals("12", prefs.getString("number2", ""));
		assertEquals("Kosice", prefs.getString("city2", ""));
	}
}
