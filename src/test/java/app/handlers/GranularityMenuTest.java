package app.handlers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.util.Pair;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import sk.rentario.corvus.Program;
import sk.rentario.corvus.screenreader.MyAccessibilityService;
import sk.rentario.corvus.screenreader.MyAccessibilityServiceTest;
import sk.rentario.corvus.screenreader.ShadowConnectedService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConnectedService.class)
public class GranularityMenuTest {
	static String after(Runnable action) {
		Program.spoken();
		action.run();
		ShadowLooper.idleMainLooper();
		return String.join(" ", Program.spoken());
	}

	@After
	public void forget() {
		MyAccessibilityService.instance = null;   // the service the test connected
	}

	@Test
	public void theChosenGranularityDrivesTheSwipeRight() {
		MyAccessibilityService service = MyAccessibilityServiceTest.connect();
		AccessibilityNodeInfo text = MyAccessibilityServiceTest.node("com.example.notes", "android.widget.TextView", "Hello world");
		text.setMovementGranularities(AccessibilityNodeInfo.MOVEMENT_GRANULARITY_CHARACTER | AccessibilityNodeInfo.MOVEMENT_GRANULARITY_WORD);
		text.setAccessibilityFocused(true);
		AccessibilityNodeInfo label = MyAccessibilityServiceTest.node("com.example.notes", "android.widget.TextView", "Subject");
		AccessibilityNodeInfo send = MyAccessibilityServiceTest.node("com.example.notes", "android.widget.Button", "Send");
		MyAccessibilityServiceTest.window(service, text, label, send);
		service.onAccessibilityEvent(MyAccessibilityServiceTest.event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, text));

		// next granularity (1048): from characters to words; lines and pages are not offered by the node
		assertEquals("Words", after(() -> service.handleCommand(1048)));
		service.onGesture(AccessibilityService.GESTURE_SWIPE_RIGHT);
		Pair<Integer, android.os.Bundle> move = shadowOf(text).getPerformedActionsWithArgs().get(shadowOf(text).getPerformedActionsWithArgs().size() - 1);
		assertEquals(AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY, (int) move.first);
		assertEquals(AccessibilityNodeInfo.MOVEMENT_GRANULARITY_WORD, move.second.getInt(AccessibilityNodeInfo.ACTION_ARGUMENT_MOVEMENT_GRANULARITY_INT));

		// buttons: the move passes over the label to the button; backwards there is none
		assertEquals("Buttons", after(() -> service.handleCommand(1048)));
		service.onGesture(AccessibilityService.GESTURE_SWIPE_RIGHT);
		assertTrue(shadowOf(send).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS));
		assertFalse(shadowOf(label).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS));
		// previous granularity wraps from the first entry to the last
		assertEquals("Words", after(() -> service.handleCommand(1049)));
		assertEquals("Characters", after(() -> service.handleCommand(1049)));
		assertEquals("Clickable objects", after(() -> service.handleCommand(1049)));
	}

	@Test
	public void nextCheckboxCommandFocusesAndSpeaksTheNextCheckboxOrSaysThereIsNone() {
		MyAccessibilityService service = MyAccessibilityServiceTest.connect();
		AccessibilityNodeInfo send = MyAccessibilityServiceTest.node("com.example.mail", "android.widget.Button", "Send");
		send.setAccessibilityFocused(true);
		AccessibilityNodeInfo label = MyAccessibilityServiceTest.node("com.example.mail", "android.widget.TextView", "Subject");
		AccessibilityNodeInfo copy = MyAccessibilityServiceTest.node("com.example.mail", "android.widget.CheckBox", "Send me a copy");
		MyAccessibilityServiceTest.window(service, send, label, copy);
		service.onAccessibilityEvent(MyAccessibilityServiceTest.event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, send));

		// command 1017, next checkbox: passes over the label to the checkbox and speaks it
		String said = after(() -> service.handleCommand(1017));
		assertTrue(shadowOf(copy).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS));
		assertFalse(shadowOf(label).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS));
		assertTrue(said, said.contains("Send me a copy"));
		// on the checkbox, there is no next one
		service.onAccessibilityEvent(MyAccessibilityServiceTest.event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, copy));
		assertEquals("No next Checkboxes", after(() -> service.handleCommand(1017)));
	}
}
