package sk.rentario.corvus.screenreader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConnectedService.class)
public class MyAccessibilityServiceTest {

	public static MyAccessibilityService connect() {
		MyAccessibilityService service = Robolectric.buildService(MyAccessibilityService.class).create().get();
		service.onServiceConnected();
		ShadowLooper.idleMainLooper();
		Program.spoken();
		return service;
	}

	/** Lets the service's delayed worker threads finish and runs what they posted. */
	public static void settle() {
		for (int i = 0; i < 20; i++) {
			try { Thread.sleep(50); } catch (InterruptedException e) { }
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	public static AccessibilityNodeInfo node(String pkg, String cls, String text) {
		AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
		node.setPackageName(pkg);
		node.setClassName(cls);
		node.setText(text);
		node.setVisibleToUser(true);
		node.setEnabled(true);
		node.setFocusable(text != null);
		if (text != null) node.addAction(AccessibilityNodeInfo.ACTION_CLICK);
		return node;
	}

	public static AccessibilityEvent event(int type, AccessibilityNodeInfo source) {
		AccessibilityEvent event = AccessibilityEvent.obtain(type);
		event.setPackageName(source.getPackageName());
		event.setClassName(source.getClassName());
		if (source.getText() != null) event.getText().add(source.getText());
		shadowOf(event).setSourceNode(source);
		return event;
	}

	@After
	public void forget() {
		MyAccessibilityService.instance = null;   // later test classes start without a screen reader
		app.gesture.GestureMapper.instance = null;
	}

	@Test
	public void volumeUpKeyRunsTheCommandItsKeyMapEntryNames() {
		MyAccessibilityService service = connect();
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED,
				node("com.example.mail", "android.widget.Button", "Send")));
		Program.spoken();
		// volume up is in actionIds; its short press is key "0_0_1", mapped by default to 1071 (slider mode)
		assertTrue(service.onKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(service.onKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_VOLUME_UP)));
		ShadowLooper.idleMainLooper();
		String said = String.join(" ", Program.spoken());
		assertTrue(said, said.contains("Only on sliders"));
	}

	@Test
	public void speaksTheFocusedNode() {
		MyAccessibilityService service = connect();
		assertSame(service, MyAccessibilityService.getInstance());
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED,
				node("com.example.mail", "android.widget.Button", "Send")));
		ShadowLooper.idleMainLooper();
		String said = String.join(" ", Program.spoken());
		assertTrue(said, said.contains("Send"));
	}

	@Test
	public void swipeDownMovesToTheNextElement() {
		MyAccessibilityService service = connect();
		AccessibilityNodeInfo root = node("com.example.mail", "android.widget.FrameLayout", null);
		AccessibilityNodeInfo send = node("com.example.mail", "android.widget.Button", "Send");
		AccessibilityNodeInfo cancel = node("com.example.mail", "android.widget.Button", "Cancel");
		shadowOf(root).addChild(send);
		shadowOf(root).addChild(cancel);
		send.setAccessibilityFocused(true);
		for (AccessibilityNodeInfo n : new AccessibilityNodeInfo[] { root, send, cancel }) n.setSealed(true);
		shadowOf(service).setRootInActiveWindow(root);
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, send));
		Program.spoken();

		assertTrue(service.onGesture(android.accessibilityservice.AccessibilityService.GESTURE_SWIPE_DOWN));
		ShadowLooper.idleMainLooper();
		String said = String.join(" ", Program.spoken());
		assertTrue(said, said.contains("Cancel"));
		assertTrue(shadowOf(cancel).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS));
	}

	@Test
	public void speaksTheNewWindowAndHasNoAppSettingsForAnAppWithoutProfile() throws Exception {
		MyAccessibilityService service = connect();
		AccessibilityNodeInfo root = node("com.example.mail", "android.widget.FrameLayout", null);
		AccessibilityNodeInfo send = node("com.example.mail", "android.widget.Button", "Send");
		shadowOf(root).addChild(send);
		send.setAccessibilityFocused(true);
		for (AccessibilityNodeInfo n : new AccessibilityNodeInfo[] { root, send }) n.setSealed(true);
		shadowOf(service).setRootInActiveWindow(root);
		AccessibilityEvent window = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
		window.setPackageName("com.example.mail");
		window.setClassName("com.example.mail.ComposeActivity");
		window.getText().add("New message");
		service.onAccessibilityEvent(window);
		ShadowLooper.idleMainLooper();
		String said = String.join(" ", Program.spoken());
		assertTrue(said, said.contains("New message"));

		// the context menu's entry "screen reader settings for" this app: an app without its own profile has none
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, send));
		service.onGesture(android.accessibilityservice.AccessibilityService.GESTURE_SWIPE_UP_AND_RIGHT);
		app.handlers.OverlayWindow menu = (app.handlers.OverlayWindow) service.activeDialog;
		for (int i = 0; i <= 5; i++) {
			int code = i < 5 ? android.view.KeyEvent.KEYCODE_DPAD_DOWN : android.view.KeyEvent.KEYCODE_ENTER;
			menu.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
			menu.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
			ShadowLooper.idleMainLooper();
		}
		settle();
		said = String.join(" ", Program.spoken());
		assertTrue(said, said.contains("Not available"));
	}
}
