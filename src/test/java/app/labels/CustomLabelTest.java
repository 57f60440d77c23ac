package app.labels;

import static org.junit.Assert.*;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import app.editor.EditorActivity;
import app.handlers.OverlayWindow;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.screenreader.MyAccessibilityService;
import sk.rentario.corvus.screenreader.MyAccessibilityServiceTest;
import sk.rentario.corvus.screenreader.ShadowConnectedService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConnectedService.class)
public class CustomLabelTest {
	@After
	public void forget() {
		MyAccessibilityService.instance = null;   // the service the test connected
	}

	@Test
	public void aLabelSavedUnderAThreeLetterLanguageIsFoundAfterReloading() {
		Program.start();
		LabelCache.instance = null;   // an earlier test's cache and database
		LabelCache.database = null;
		java.util.Locale before = java.util.Locale.getDefault();
		java.util.Locale.setDefault(new java.util.Locale("fil"));
		try {
			LabelCache.getInstance().setLabel("com.example.mail:id/send", "Send");
			LabelCache.instance = null;   // read back from the database, as at the next start
			assertEquals("Send", LabelCache.getInstance().getLabel("com.example.mail:id/send"));
		} finally {
			java.util.Locale.setDefault(before);
		}
	}

	@Test
	public void aLabelWrittenInTheContextMenuIsSpokenForTheUnlabelledButton() {
		MyAccessibilityService service = MyAccessibilityServiceTest.connect();
		AccessibilityNodeInfo icon = MyAccessibilityServiceTest.node("com.example.mail", "android.widget.ImageButton", null);
		icon.setViewIdResourceName("com.example.mail:id/send");
		icon.setFocusable(true);
		icon.setAccessibilityFocused(true);
		AccessibilityNodeInfo cancel = MyAccessibilityServiceTest.node("com.example.mail", "android.widget.Button", "Cancel");
		MyAccessibilityServiceTest.window(service, icon, cancel);
		service.onAccessibilityEvent(MyAccessibilityServiceTest.event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, icon));
		Program.spoken();

		// swipe up and right: the screen reader's context menu
		service.onGesture(android.accessibilityservice.AccessibilityService.GESTURE_SWIPE_UP_AND_RIGHT);
		MyAccessibilityServiceTest.choose(service, 2);
		OverlayWindow editor = (OverlayWindow) service.activeDialog;
		((EditorActivity) editor.controller).editText.setText("Send");
		((EditorActivity) editor.controller).handleAction(500);
		MyAccessibilityServiceTest.settle();

		service.onAccessibilityEvent(MyAccessibilityServiceTest.event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, cancel));
		Program.spoken();
		service.onAccessibilityEvent(MyAccessibilityServiceTest.event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, icon));
		String said = String.join(" ", Program.spoken());
		assertTrue(said, said.contains("Send"));
	}
}
