package app.macro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sk.rentario.corvus.Program;
import sk.rentario.corvus.screenreader.MyAccessibilityService;
import sk.rentario.corvus.screenreader.MyAccessibilityServiceTest;
import sk.rentario.corvus.screenreader.ShadowConnectedService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConnectedService.class)
public class MacroListActivityTest {
	@After
	public void forget() {
		MyAccessibilityService.instance = null;   // the service the test connected
		app.gesture.GestureMapper.instance = null;
	}

	@Test
	public void macroBuilderRecordsAClickAndTheSavedMacroRunsIt() throws Exception {
		Program.start();
		MyAccessibilityService service = MyAccessibilityServiceTest.connect();
		AccessibilityNodeInfo send = MyAccessibilityServiceTest.node("com.example.mail", "android.widget.Button", "Send");
		AccessibilityNodeInfo cancel = MyAccessibilityServiceTest.node("com.example.mail", "android.widget.Button", "Cancel");
		cancel.setAccessibilityFocused(true);
		MyAccessibilityServiceTest.window(service, send, cancel);
		service.onAccessibilityEvent(MyAccessibilityServiceTest.event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, cancel));

		service.handleCommand(1113);   // the builder: "Add to defaults"
		MyAccessibilityServiceTest.choose(service, 0);
		service.handleCommand(1113);   // "Add click on Cancel"
		MyAccessibilityServiceTest.choose(service, 0);
		service.handleCommand(1113);   // "Save" asks for a title
		MyAccessibilityServiceTest.choose(service, 2);
		assertNotNull(service.activeDialog);
		service.deliverResult(518, Activity.RESULT_OK, new android.content.Intent().putExtra("text", "Cancel it"));
		MyAccessibilityServiceTest.settle();

		JSONObject saved = app.gesture.GestureMapper.getInstance(service).getCustomMap();
		assertEquals(saved.toString(), 1, saved.length());
		String id = saved.keys().next();
		assertTrue(saved.toString(), saved.toString().contains("Cancel it"));
		assertFalse(shadowOf(cancel).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
		// back on "Send", the macro finds "Cancel" and clicks it
		service.onAccessibilityEvent(MyAccessibilityServiceTest.event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, send));
		service.handleCommand(Integer.parseInt(id));
		MyAccessibilityServiceTest.settle();
		assertTrue(shadowOf(cancel).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
	}

	@Test
	public void command230RunsTheSavedMacroThroughTheScreenReader() throws Exception {
		Activity home = Program.start();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MyAccessibilityService service = MyAccessibilityServiceTest.connect();
		AccessibilityNodeInfo send = MyAccessibilityServiceTest.node("com.example.mail", "android.widget.Button", "Send");
		AccessibilityNodeInfo cancel = MyAccessibilityServiceTest.node("com.example.mail", "android.widget.Button", "Cancel");
		MyAccessibilityServiceTest.window(service, send, cancel);
		service.onAccessibilityEvent(MyAccessibilityServiceTest.event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, send));

		// the macro as the editor saves it: move to the next object, then click
		Macro macro = new Macro();
		macro.loadFromString(new JSONObject().put("formalname", "").put("title", "Cancel it").put("description", "")
				.put("code", new JSONObject("{v:[],c:[{c:3,a1:0},{c:5,a1:0}]}")).toString());
		assertTrue(macro.save());
		Program.spoken();

		// the screen finishes in onCreate, so Android goes no further than create
		app.core.MainMenuActivity.startMenuCommand(home, 230, "" + macro.id, null, null);
		android.content.Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity screen = org.robolectric.Robolectric.buildActivity(sk.rentario.corvus.UIUniversalActivity.class, started).create().get();
		assertTrue(screen.isFinishing());
		MyAccessibilityServiceTest.settle();
		assertTrue(shadowOf(cancel).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS));
		assertTrue(shadowOf(cancel).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
	}

	@Test
	public void aPlaceholderValueWithADollarSignIsKeptAsItIs() {
		Macro macro = new Macro();
		macro.placeholders.put("_otext", "$5 off");  // the focused object's text, a price
		assertEquals("Price: $5 off", macro.replacePlaceholders("Price: $_otext"));
	}

	@Test
	public void deletingAMacroShowsTheOneAfterIt() throws Exception {
		Activity home = Program.start();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		for (String title : new String[] {"First", "Second", "Third"}) {
			Macro macro = new Macro();
			macro.loadFromString(new JSONObject().put("formalname", "").put("title", title).put("description", "")
					.put("code", new JSONObject("{v:[],c:[{c:9}]}")).toString());
			assertTrue(macro.save());
		}
		Activity host = Program.open(home, 228, null, null);
		MacroListActivity list = (MacroListActivity) Program.screen(host);
		for (int i = 0; i < 5 && !"Second".equals(list.currentText); i++) Program.key(host, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("Second", list.currentText);
		list.handleMenuAction(513);  // delete, then confirm
		Program.answerLast(host, Activity.RESULT_OK, new android.content.Intent().putExtra("position", 500));
		assertEquals("Third", list.currentText);
		assertEquals("Third", list.cursor.getString(list.cursor.getColumnIndex("title")));
	}
}
