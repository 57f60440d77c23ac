package app.tutorial;

import static org.junit.Assert.*;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

import sk.rentario.corvus.Program;
import sk.rentario.corvus.screenreader.MyAccessibilityService;
import sk.rentario.corvus.screenreader.ShadowConnectedService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SpeechEngine.class, ShadowConnectedService.class})
public class TutorialTest {
	/** The tutorial menu (214) with the screen reader on, as the tutorials require. */
	private static Activity tutorials() {
		Activity home = Program.start();
		SpeechEngine.ready();
		AccessibilityManager manager = (AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
		AccessibilityServiceInfo reader = new AccessibilityServiceInfo();
		ReflectionHelpers.setField(reader, "mNonLocalizedDescription", "Corvus screen reader");
		reader.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
		shadowOf(manager).setEnabled(true);
		shadowOf(manager).setEnabledAccessibilityServiceList(List.of(reader));
		MyAccessibilityService service = Robolectric.buildService(MyAccessibilityService.class).create().get();
		service.onServiceConnected();
		ShadowLooper.idleMainLooper();
		return Program.open(home, 214, null, null);
	}

	private static Activity choose(Activity menu, int steps) {
		for (int i = 0; i < steps; i++) Program.key(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(menu, KeyEvent.KEYCODE_DPAD_CENTER);
		return Program.next(menu);
	}

	private static void ctrl(Activity a, int keyCode) {
		a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_CTRL_ON));
		a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, KeyEvent.META_CTRL_ON));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theTwoFingerChapterRunsToItsEnd() throws Exception {
		Activity chapter = choose(tutorials(), 1);
		GestureTutorial tutorial = (GestureTutorial) Program.screen(chapter);
		SpeechEngine.finish();  // intro
		assertEquals(20, tutorial.currentItem);
		SpeechEngine.finish();
		Program.key(chapter, KeyEvent.KEYCODE_MOVE_END);  // two-finger swipe down
		SpeechEngine.finish();
		Program.key(chapter, KeyEvent.KEYCODE_MOVE_END);
		assertEquals(22, tutorial.currentItem);
		SpeechEngine.finish();
		Program.key(chapter, KeyEvent.KEYCODE_MOVE_HOME);  // two-finger swipe up
		SpeechEngine.finish();
		Program.key(chapter, KeyEvent.KEYCODE_MOVE_HOME);
		SpeechEngine.finish();
		ctrl(chapter, KeyEvent.KEYCODE_DPAD_RIGHT);  // two-finger swipe right
		SpeechEngine.finish();
		ctrl(chapter, KeyEvent.KEYCODE_DPAD_RIGHT);
		SpeechEngine.finish();
		ctrl(chapter, KeyEvent.KEYCODE_DPAD_LEFT);  // two-finger swipe left
		SpeechEngine.finish();
		ctrl(chapter, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(28, tutorial.currentItem);
		SpeechEngine.finish();  // double tap explained, then demonstrated
		SpeechEngine.finish();
		assertEquals(30, tutorial.currentItem);
		SpeechEngine.finish();
		Program.key(chapter, KeyEvent.KEYCODE_SOFT_LEFT);  // two-finger double tap
		SpeechEngine.finish();
		Program.key(chapter, KeyEvent.KEYCODE_SOFT_LEFT);
		assertEquals(32, tutorial.currentItem);
		assertFalse(chapter.isFinishing());
		SpeechEngine.finish();
		assertTrue(chapter.isFinishing());
	}

	@Test
	public void threeWrongGesturesInARowGoBackToTheExplanation() throws Exception {
		Activity chapter = choose(tutorials(), 1);
		GestureTutorial tutorial = (GestureTutorial) Program.screen(chapter);
		SpeechEngine.finish();
		SpeechEngine.finish();
		Program.key(chapter, KeyEvent.KEYCODE_DPAD_UP);  // not the two-finger swipe down asked for
		assertEquals(20, tutorial.currentItem);
		SpeechEngine.finish();
		Program.key(chapter, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(20, tutorial.currentItem);
		Program.spoken();
		SpeechEngine.finish();
		Program.key(chapter, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(19, tutorial.currentItem);  // the chapter's explanation again
		assertTrue(String.join("|", Program.spoken()).contains("Too many mistakes"));
		SpeechEngine.finish();
		SpeechEngine.finish();
		Program.key(chapter, KeyEvent.KEYCODE_MOVE_END);  // right this time
		assertEquals(21, tutorial.currentItem);
		assertEquals(0, tutorial.mistakeCount);
	}

	@Test
	public void theTypingExerciseRepeatsAWrongNumberAndGoesOnAfterTheRightOne() throws Exception {
		Activity exercise = choose(tutorials(), 5);  // typing in the editor
		TutorialScreen editor = (TutorialScreen) Program.screen(exercise);
		SpeechEngine.finish();  // intro
		SpeechEngine.finish();
		assertEquals(100, editor.stepId);  // read the text
		Program.key(exercise, KeyEvent.KEYCODE_DPAD_CENTER);  // done reading
		SpeechEngine.finish();  // about numbers
		SpeechEngine.finish();
		assertEquals(101, editor.stepId);
		Program.key(exercise, KeyEvent.KEYCODE_DPAD_CENTER);
		SpeechEngine.finish();
		assertEquals(102, editor.stepId);  // type 3
		editor.editText.setText("4");      // typed on the editor's keyboard
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		SpeechEngine.finish();
		assertEquals(101, editor.stepId);  // again, from the numbers review
		Program.key(exercise, KeyEvent.KEYCODE_DPAD_CENTER);
		SpeechEngine.finish();
		assertEquals(102, editor.stepId);
		editor.editText.setText("3");
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		SpeechEngine.finish();  // good
		SpeechEngine.finish();
		assertEquals(103, editor.stepId);  // type 159
	}

	@Test
	public void aStepShownAgainHoldsOneTextBox() throws Exception {
		Activity exercise = choose(tutorials(), 5);
		TutorialScreen editor = (TutorialScreen) Program.screen(exercise);
		SpeechEngine.finish();
		SpeechEngine.finish();  // step 100 waits for input: its box is taken down
		Program.key(exercise, KeyEvent.KEYCODE_DPAD_CENTER);  // the next step shows the same box again
		assertTrue(editor.speechHelper.getActive());
		assertEquals(1, editor.speechHelper.getChildCount());
	}
}
