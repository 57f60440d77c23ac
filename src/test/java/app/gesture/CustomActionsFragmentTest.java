package app.gesture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.After;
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

	@After
	public void forget() {
		GestureMapper.instance = null;            // holds this program's custom actions
		MyAccessibilityService.instance = null;   // the service the test connected
	}

	/** In a mail window with "Send" focused, records a click on it as the custom action "Send mail" (clicks chain menu, 1113). */
	static void recordSendMail(MyAccessibilityService service) {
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
	}

	@Test
	public void aRecordedClickChainIsListedAsACustomActionAndCanBeDeleted() {
		Activity home = Program.start();
		MyAccessibilityService service = MyAccessibilityServiceTest.connect();
		recordSendMail(service);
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

	@Test
	public void aRecordedCustomActionRunsFromTheActionsListCommand() {
		Program.start();
		MyAccessibilityService service = MyAccessibilityServiceTest.connect();
		recordSendMail(service);
		int id = Integer.parseInt(GestureMapper.getInstance(service).getCustomMap().keys().next());

		// later, in the mail window with the recipient field focused
		AccessibilityNodeInfo root = MyAccessibilityServiceTest.node("com.example.mail", "android.widget.FrameLayout", null);
		AccessibilityNodeInfo to = MyAccessibilityServiceTest.node("com.example.mail", "android.widget.EditText", "Recipient");
		AccessibilityNodeInfo send = MyAccessibilityServiceTest.node("com.example.mail", "android.widget.Button", "Send");
		to.setAccessibilityFocused(true);
		shadowOf(root).addChild(to);
		shadowOf(root).addChild(send);
		for (AccessibilityNodeInfo n : new AccessibilityNodeInfo[] { root, to, send }) n.setSealed(true);
		shadowOf(service).setRootInActiveWindow(root);
		service.onAccessibilityEvent(MyAccessibilityServiceTest.event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, to));

		// command 1099 lists the focus's actions and the custom actions; the chosen one runs
		service.handleCommand(1099);
		MyAccessibilityServiceTest.settle();
		OverlayWindow menu = (OverlayWindow) service.activeDialog;
		app.core.ListScreen list = (app.core.ListScreen) menu.controller;
		for (int i = 0; i < 20 && list.currentItem != id; i++) {
			menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
			menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
			ShadowLooper.idleMainLooper();
		}
		assertEquals(java.util.Arrays.toString(list.items), id, list.currentItem);
		assertTrue(list.items[list.itemIndex], list.items[list.itemIndex].contains("Send mail"));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		MyAccessibilityServiceTest.settle();
		MyAccessibilityServiceTest.settle();
		assertEquals(1, java.util.Collections.frequency(shadowOf(send).getPerformedActions(), AccessibilityNodeInfo.ACTION_CLICK));

		// a key or gesture set to the custom action (its id as the command) runs it too
		service.onAccessibilityEvent(MyAccessibilityServiceTest.event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, to));
		assertTrue(service.handleCommand(id));
		MyAccessibilityServiceTest.settle();
		MyAccessibilityServiceTest.settle();
		assertEquals(2, java.util.Collections.frequency(shadowOf(send).getPerformedActions(), AccessibilityNodeInfo.ACTION_CLICK));
	}
}
