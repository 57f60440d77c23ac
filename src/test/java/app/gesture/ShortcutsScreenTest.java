package app.gesture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.handlers.OverlayWindow;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.screenreader.MyAccessibilityService;
import sk.rentario.corvus.screenreader.MyAccessibilityServiceTest;
import sk.rentario.corvus.screenreader.ShadowConnectedService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConnectedService.class)
public class ShortcutsScreenTest {
	@After
	public void forget() {
		MyAccessibilityService.instance = null;   // the service the test connected
	}

	@Test
	public void aSwipeRedefinedAfterConfirmationRunsItsNewCommand() {
		Activity home = Program.start();
		Activity list = Program.open(home, 178, null, null);
		// the context menu: add shortcut; the gesture editor answers swipe up -> clicks chain menu
		Program.key(list, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 527));
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("gesture", "64_0_0").putExtra("command", 1113));
		// swipe up is taken (previous object): declining keeps it
		String taken = Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 501)).getStringExtra("text");
		assertEquals("The gesture Swipe up already runs Prev object. Replace it?", taken);
		assertEquals(1002, GestureMapper.getInstance(list).getNativeMap().optInt("64_0_0"));
		Program.key(list, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 527));
		// this time through the editor's rows: gesture none, letter swipe up (the first), action 1113, save
		Activity editor = Program.asked(list);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(editor, KeyEvent.KEYCODE_ENTER);
		Program.reply(editor, Activity.RESULT_OK, new Intent().putExtra("listposition", app.core2.AppUtils.indexOfIdPrefix(GestureMapper.getActionList(false), 1113)));
		Program.key(editor, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(editor, KeyEvent.KEYCODE_ENTER);
		Program.returned(editor);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 500));

		MyAccessibilityService service = MyAccessibilityServiceTest.connect();
		AccessibilityNodeInfo root = MyAccessibilityServiceTest.node("com.example.mail", "android.widget.FrameLayout", null);
		shadowOf(service).setRootInActiveWindow(root);
		service.onGesture(AccessibilityService.GESTURE_SWIPE_UP);
		OverlayWindow menu = (OverlayWindow) service.activeDialog;
		assertTrue(Arrays.toString(((app.core.ListScreen) menu.controller).items), ((app.core.ListScreen) menu.controller).items[0].endsWith("Add to defaults"));

		// factory reset from the menu brings back the default binding
		Program.key(list, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 1));
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 1));
		assertEquals(1002, GestureMapper.getInstance(list).getNativeMap().optInt("64_0_0"));
	}

	@Test
	public void command275ListsTheWebShortcutsOnly() {
		Activity home = Program.start();
		String[] nativeItems = ((ShortcutsScreen) Program.screen(Program.open(home, 178, null, null))).items;
		String[] webItems = ((ShortcutsScreen) Program.screen(Program.open(home, 275, null, null))).items;
		assertTrue(Arrays.toString(webItems), Arrays.toString(webItems).contains("`h_0"));
		assertFalse(Arrays.toString(webItems).contains("`64_0_0"));
		assertTrue(Arrays.toString(nativeItems).contains("`64_0_0"));
		assertFalse(Arrays.toString(nativeItems).contains("`h_0"));
	}
}
