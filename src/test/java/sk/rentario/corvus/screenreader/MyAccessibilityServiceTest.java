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
@Config(shadows = { ShadowConnectedService.class, ShadowWindowNode.class })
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

	/** Shows the nodes to the service as its active window: children of one root of their package, all sealed. */
	public static AccessibilityNodeInfo window(MyAccessibilityService service, AccessibilityNodeInfo... children) {
		AccessibilityNodeInfo root = node(children[0].getPackageName().toString(), "android.widget.FrameLayout", null);
		for (AccessibilityNodeInfo n : children) shadowOf(root).addChild(n);
		root.setSealed(true);
		for (AccessibilityNodeInfo n : children) n.setSealed(true);
		shadowOf(service).setRootInActiveWindow(root);
		return root;
	}

	/** In the list the service shows (activeDialog): goes down by the given rows, presses Enter and lets the choice run. */
	public static void choose(MyAccessibilityService service, int downs) {
		app.handlers.OverlayWindow menu = (app.handlers.OverlayWindow) service.activeDialog;
		for (int i = 0; i <= downs; i++) {
			int code = i < downs ? android.view.KeyEvent.KEYCODE_DPAD_DOWN : android.view.KeyEvent.KEYCODE_ENTER;
			menu.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
			menu.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
			ShadowLooper.idleMainLooper();
		}
		settle();
	}

	@After
	public void forget() {
		if (app.settings.SettingsActivity.instance != null) app.settings.SettingsActivity.instance.finishActivity();   // an app's settings overlay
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
		AccessibilityNodeInfo send = node("com.example.mail", "android.widget.Button", "Send");
		AccessibilityNodeInfo cancel = node("com.example.mail", "android.widget.Button", "Cancel");
		send.setAccessibilityFocused(true);
		window(service, send, cancel);
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, send));
		Program.spoken();

		assertTrue(service.onGesture(android.accessibilityservice.AccessibilityService.GESTURE_SWIPE_DOWN));
		ShadowLooper.idleMainLooper();
		String said = String.join(" ", Program.spoken());
		assertTrue(said, said.contains("Cancel"));
		assertTrue(shadowOf(cancel).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS));
	}

	@Test
	public void speaksTheNewWindowAndOpensAppSettingsOnlyForAnAppWithItsProfile() throws Exception {
		MyAccessibilityService service = connect();
		AccessibilityNodeInfo send = node("com.example.mail", "android.widget.Button", "Send");
		AccessibilityNodeInfo cancel = node("com.example.mail", "android.widget.Button", "Cancel");
		send.setAccessibilityFocused(true);
		window(service, send, cancel);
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
		Program.spoken();
		choose(service, 6);
		said = String.join(" ", Program.spoken());
		assertTrue(said, said.contains("Not available") && said.contains("Screen reader settings for"));
		assertTrue(((app.handlers.OverlayWindow) service.activeDialog).controller instanceof app.core.ListDialogActivity);

		// the installed app with a profile (as the profiles screen makes it): the entry names the app and opens its settings
		java.io.File baseDir = app.settings.PrefsBackup.baseDir;
		app.settings.PrefsBackup.baseDir = app.core2.AppContext.instance.dataDir;
		try {
			android.content.pm.PackageInfo mail = new android.content.pm.PackageInfo();
			mail.packageName = "com.example.mail";
			mail.applicationInfo = new android.content.pm.ApplicationInfo();
			mail.applicationInfo.packageName = "com.example.mail";
			mail.applicationInfo.nonLocalizedLabel = "Mail";
			shadowOf(service.getPackageManager()).installPackage(mail);
			assertTrue(new app.settings.PrefsBackup("app_com.example.mail", "Mail").save());
			service.onGesture(android.accessibilityservice.AccessibilityService.GESTURE_SWIPE_UP_AND_RIGHT);
			choose(service, 6);
			app.settings.SettingsActivity settings = (app.settings.SettingsActivity) ((app.handlers.OverlayWindow) service.activeDialog).controller;
			assertTrue(settings.titleView.getText().toString(), settings.titleView.getText().toString().startsWith("Mail - "));
			// its first row, "Speak hints", toggled: the value lands in the app's profile, not in the program's settings
			boolean before = app.core2.AppContext.instance.settings.getBoolean("S_10086", false);
			choose(service, 0);
			assertFalse(app.core2.AppContext.instance.settings.hasKey("S_10086"));
			assertEquals(!before, new app.settings.PrefsBackup("app_com.example.mail", "").getBoolean("S_10086", before));
		} finally {
			app.settings.PrefsBackup.baseDir = baseDir;
		}
	}

	@Test
	public void theContextMenuSetsTheValueOfTheFocusedSlider() {
		MyAccessibilityService service = connect();
		AccessibilityNodeInfo volume = node("com.example.player", "android.widget.SeekBar", "Volume");
		volume.setRangeInfo(AccessibilityNodeInfo.RangeInfo.obtain(AccessibilityNodeInfo.RangeInfo.RANGE_TYPE_INT, 10, 50, 30));
		volume.setAccessibilityFocused(true);
		AccessibilityNodeInfo mute = node("com.example.player", "android.widget.Button", "Mute");
		window(service, volume, mute);
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, volume));

		// context menu, "Enter a value": it offers 30 of 10..50 as 50 (percent); 75 sets the slider to 40
		service.onGesture(android.accessibilityservice.AccessibilityService.GESTURE_SWIPE_UP_AND_RIGHT);
		choose(service, 3);
		app.editor.EditorActivity editor = (app.editor.EditorActivity) ((app.handlers.OverlayWindow) service.activeDialog).controller;
		assertEquals("50", editor.editText.getText().toString());
		editor.editText.setText("75");
		editor.handleAction(500);
		settle();
		java.util.List<android.util.Pair<Integer, android.os.Bundle>> done = shadowOf(volume).getPerformedActionsWithArgs();
		android.util.Pair<Integer, android.os.Bundle> set = done.get(done.size() - 1);
		assertEquals(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS.getId(), (int) set.first);
		assertEquals(40f, set.second.getFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE), 0.01f);
	}

	@Test
	public void holdingEscapePastTheHoldTimeGoesHomeInsteadOfBack() {
		MyAccessibilityService service = connect();
		// the hold timer fires after S_10085 seconds (3 by default); releasing then is a long press
		assertTrue(service.onKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ESCAPE)));
		ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(service.onKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ESCAPE)));
		ShadowLooper.idleMainLooper();
		assertEquals(java.util.Arrays.asList(android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME),
				shadowOf(service).getGlobalActionsPerformed());
	}

	@Test
	public void aCommandChosenInTheFunctionsListRuns() {
		MyAccessibilityService service = connect();
		assertTrue(service.handleCommand(1108));   // the functions list
		settle();
		String[] items = ((app.core.ListScreen) ((app.handlers.OverlayWindow) service.activeDialog).controller).items;
		int back = 0;
		while (!items[back].startsWith("1004`")) back++;
		choose(service, back);
		assertTrue(shadowOf(service).getGlobalActionsPerformed().contains(android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK));
	}

	@Test
	public void anOverlayAfterTheServiceRestartsIsAddedThroughTheNewService() {
		MyAccessibilityService first = connect();
		assertTrue(first.handleCommand(1108));   // the functions list
		settle();
		first.onDestroy();
		MyAccessibilityService second = connect();
		assertTrue(second.handleCommand(1108));
		settle();
		assertSame(second.getSystemService(android.content.Context.WINDOW_SERVICE), app.handlers.OverlayWindow.windowManager);
	}

	@Test
	public void translateBeforeAnythingWasReadIsNoCrash() {
		MyAccessibilityService service = connect();
		assertTrue(service.handleCommand(1107));
	}
}
