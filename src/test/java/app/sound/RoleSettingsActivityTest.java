package app.sound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.core2.AppContext;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.R;
import sk.rentario.corvus.screenreader.MyAccessibilityService;
import sk.rentario.corvus.screenreader.MyAccessibilityServiceTest;
import sk.rentario.corvus.screenreader.ShadowConnectedService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConnectedService.class)
public class RoleSettingsActivityTest {
	@After
	public void forget() {
		RoleSoundPlayer.instance = null;          // holds this program's role modes and sound pool
		MyAccessibilityService.instance = null;
	}

	@Test
	public void aButtonSetToPlayASoundIsAnnouncedBySoundNotByWord() {
		RoleSoundPlayer.instance = null;          // an earlier test's player is not this program's
		Activity home = Program.start();
		Activity roles = Program.open(home, 246, null, null);
		assertTrue(Program.shown(roles).toString(), String.join(" ", Program.shown(roles)).contains("button:"));
		// the first row is the button role: its mode list answers "Play a sound"
		Program.key(roles, KeyEvent.KEYCODE_ENTER);
		Program.reply(roles, Activity.RESULT_OK, new Intent().putExtra("position", 2));
		assertTrue(AppContext.instance.settings.getString("S_10244", ""), AppContext.instance.settings.getString("S_10244", "").contains("\"m_0\":2"));

		MyAccessibilityService service = MyAccessibilityServiceTest.connect();
		RoleSoundPlayer player = RoleSoundPlayer.getInstance(service);
		shadowOf(player.soundPool).clearPlayed();
		service.onAccessibilityEvent(MyAccessibilityServiceTest.event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED,
				MyAccessibilityServiceTest.node("com.example.mail", "android.widget.Button", "Send")));
		ShadowLooper.idleMainLooper();
		String said = String.join(" ", Program.spoken());
		assertTrue(said, said.contains("Send"));
		assertFalse(said, said.contains("button"));
		// the first use loads the sample; it plays once the pool has loaded it
		shadowOf(player.soundPool).notifyResourceLoaded(R.raw.button3, true);
		assertTrue(shadowOf(player.soundPool).wasResourcePlayed(R.raw.button3));
	}
}
