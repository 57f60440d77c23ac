package app.gesture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.editor.EditorActivity;
import app.handlers.OverlayWindow;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.screenreader.MyAccessibilityService;
import sk.rentario.corvus.screenreader.MyAccessibilityServiceTest;
import sk.rentario.corvus.screenreader.ShadowConnectedService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConnectedService.class)
public class CustomActionsFragmentTest {
	static void choose(MyAccessibilityService service, int downs) {
		OverlayWindow menu = (OverlayWindow) service.activeDialog;
		for (int i = 0; i <= downs; i++) {
			int code = i < downs ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_ENTER;
			menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			ShadowLooper.idleMainLooper();
		}
		MyAccessibilityServiceTest.settle();
	}

	@Test
	public void aRecordedClickChainIsListedAsACustomActionAndCanBeDeleted() {
		Activity home = Program.start();
		MyAccessibilityService service = MyAccessibilityServiceTest.connect();
		AccessibilityNodeInfo root = MyAccessibilityServiceTest.node("com.example.mail", "android.widget.FrameLayout", null);
		AccessibilityNodeInfo send = MyAccessibilityServiceTest.node("com.example.mail", "android.widget.Button", "Send");
		AccessibilityNodeInfo cancel = MyAccessibilityServiceTest.node("com.example.mail", "android.widget.Button", "Cancel");
		send.setAccessibilityFocused(true);
		shadowOf(root).addChild(send);
		shadowOf(root).addChild(cancel);
		for (AccessibilityNodeInfo n : new AccessibilityNodeInfo[] { root, send, cancel }) n.setSealed(true);
		shadowOf(service).setRootInActiveWindow(root);
		service.onAccessibilityEvent(MyAccessibilityServiceTest.event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, send));

		// the clicks chain menu (command 1113): add to defaults, add a click on the focus, save under a title
		service.handleCommand(1113);
		choose(service, 0);
		service.handleCommand(1113);
		choose(service, 0);
		service.handleCommand(1113);
		choose(service, 2);
		EditorActivity editor = (EditorActivity) ((OverlayWindow) service.activeDialog).controller;
		editor.editText.setText("Send mail");
		editor.handleAction(500);
		MyAccessibilityServiceTest.settle();
		assertEquals(0, service.history.size());

		Activity list = Program.open(home, 278, null, null);
		CustomActionsFragment screen = (CustomActionsFragment) Program.screen(list);
		org.json.JSONObject action = screen.actions.optJSONObject(screen.items[0].split("`")[0]);
		assertEquals("Send mail", action.optString("title"));
		assertTrue(action.toString(), action.toString().contains("{\"c\":18,\"a1\":\"Send"));
		assertTrue(Program.shown(list).toString(), String.join(" ", Program.shown(list)).contains("Send mail"));
		Program.key(list, KeyEvent.KEYCODE_DEL);
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		assertEquals(0, GestureMapper.getInstance(list).getCustomMap().length());
	}
}
