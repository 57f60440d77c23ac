package app.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.core2.AppContext;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.R;

/**
 * Each keyboard the setting S_10019 chooses (0 buttons grid, 1 drawing, 2 touch, 3 hybrid,
 * 4 choosing, 6 QWERTY; 5 braille is in EditorActivityTest), typing "Hi" or "Ab" through its own
 * touches, swipes or keys into the notepad's editor, which hands the text back on Enter.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardModesTest {
	@Before
	public void grantStorage() {
		new EditorActivityTest().grantStorage();
	}

	/** The notepad's new-note editor, after keyboard type was chosen in the keyboard settings (155). */
	static Activity editor(int type) {
		Activity home = Program.start();
		Activity settings = Program.open(home, 155, null, null);
		Program.key(settings, KeyEvent.KEYCODE_ENTER);
		ShadowActivity.IntentForResult asked = shadowOf(settings).peekNextStartedActivityForResult();
		Activity models = Program.next(settings);
		for (int i = 0; i < type; i++)
			Program.key(models, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(models, KeyEvent.KEYCODE_ENTER);
		shadowOf(settings).receiveResult(asked.intent, shadowOf(models).getResultCode(), shadowOf(models).getResultIntent());
		assertEquals(type, AppContext.instance.settings.getInt("S_10019", -1));
		settings.finish();
		Activity notepad = Program.open(home, 241, null, null);
		Activity editor = Program.next(notepad);
		Program.spoken();
		return editor;
	}

	static String done(Activity editor) {
		Program.key(editor, KeyEvent.KEYCODE_ENTER);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		return shadowOf(editor).getResultIntent().getStringExtra("text");
	}

	/** The centre of a view, in window coordinates (as the touches arrive). */
	static float[] at(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return new float[]{location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f};
	}

	static float[] cell(Activity editor, int id) {
		return at(editor.findViewById(id));
	}

	static long clock = 1000;

	/** One finger: down at the first point, moving through the others, up at the last. */
	static void stroke(Activity editor, float[]... points) {
		long down = clock += 1000;
		send(editor, EditorActivityTest.motion(down, down, MotionEvent.ACTION_DOWN, new float[][]{points[0]}, 1));
		for (int i = 1; i < points.length; i++)
			send(editor, EditorActivityTest.motion(down, down + 10 * i, MotionEvent.ACTION_MOVE, new float[][]{points[i]}, 1));
		send(editor, EditorActivityTest.motion(down, down + 10 * points.length + 100, MotionEvent.ACTION_UP, new float[][]{points[points.length - 1]}, 1));
	}

	/** A finger held on point while a second finger taps taps times (after 100 ms each), then lifts. */
	static void holdAndTap(Activity editor, float[] point, int taps) {
		long down = clock += 1000;
		float[][] two = {point, {point[0] + 5, point[1] + 5}};
		send(editor, EditorActivityTest.motion(down, down, MotionEvent.ACTION_DOWN, two, 1));
		for (int i = 1; i <= taps; i++) {
			send(editor, EditorActivityTest.motion(down, down + 100 * i, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), two, 2));
			send(editor, EditorActivityTest.motion(down, down + 100 * i + 50, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), two, 2));
		}
		send(editor, EditorActivityTest.motion(down, down + 100 * taps + 100, MotionEvent.ACTION_UP, two, 1));
	}

	static void send(Activity editor, MotionEvent event) {
		editor.dispatchGenericMotionEvent(event);
		ShadowLooper.idleMainLooper();
	}

	/** Lets the multitap commit delay (S_10120 seconds) pass. */
	static void pause() {
		ShadowLooper.idleMainLooper(AppContext.instance.settings.getInt("S_10120", 3) + 1, TimeUnit.SECONDS);
	}

	@Test
	public void gridKeyboardTypesTheCellUnderTheFingerAndASecondFingerStepsOn() {
		Activity editor = editor(0);
		// G of "GHI", stepped on once by a second finger to H; the grid then returns to small letters
		holdAndTap(editor, cell(editor, R.id.cell21), 1);
		holdAndTap(editor, cell(editor, R.id.cell21), 2);
		assertEquals("Hi", EditorActivityTest.text(editor));
		assertEquals("Hi", done(editor));
	}

	@Test
	public void touchKeyboardTapsCycleAKeyUntilTheCommitDelay() {
		Activity editor = editor(2);
		stroke(editor, cell(editor, R.id.cell21));
		stroke(editor, cell(editor, R.id.cell21));
		pause();
		for (int i = 0; i < 3; i++)
			stroke(editor, cell(editor, R.id.cell21));
		pause();
		assertEquals("Hi", done(editor));
	}

	@Test
	public void drawingKeyboardSwipesPickTheLettersOfADirection() {
		AppContext.instance.settings.setInt("S_10029", 1);  // swipes of 81 px
		Activity editor = editor(1);
		float[] start = cell(editor, R.id.cell21);
		float x = start[0], y = start[1];
		// right is the "MNO" key: a first swipe gives M, each further swipe the next letter
		stroke(editor, start, new float[]{x + 90, y}, new float[]{x + 180, y});
		stroke(editor, start, new float[]{x + 90, y}, new float[]{x + 180, y}, new float[]{x + 270, y});
		// a tap without a swipe is a space
		stroke(editor, start);
		assertEquals("No ", done(editor));
	}

	@Test
	public void hybridKeyboardArrowsWalkTheKeypadAndTheCentrePresses() {
		Activity editor = editor(3);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(Program.spoken().get(0).startsWith("G"));
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);
		pause();
		Program.key(editor, KeyEvent.KEYCODE_DPAD_LEFT);
		for (int i = 0; i < 3; i++)
			Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);
		pause();
		assertEquals("Hi", done(editor));
	}

	@Test
	public void choosingKeyboardStepsThroughTheAlphabetAndConfirmsWithTheCentre() {
		Activity editor = editor(4);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_RIGHT);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(editor, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("Ab", EditorActivityTest.text(editor));
		// the centre closes the keyboard and confirms the text
		Program.key(editor, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(editor.isFinishing());
		assertEquals("Ab", shadowOf(editor).getResultIntent().getStringExtra("text"));
	}

	@Test
	public void qwertyKeyboardTypesTheTouchedKeys() {
		Activity editor = editor(6);
		ViewGroup rows = editor.findViewById(R.id.qwertyHolder);
		// row 2 holds a s d f g h (after a gap), row 1 q w e r t y u i, row 4 symbols , space .
		stroke(editor, at(((ViewGroup) rows.getChildAt(1)).getChildAt(6)));
		stroke(editor, at(((ViewGroup) rows.getChildAt(0)).getChildAt(7)));
		stroke(editor, at(((ViewGroup) rows.getChildAt(3)).getChildAt(1)));
		stroke(editor, at(editor.findViewById(R.id.keyspacebar)));
		stroke(editor, at(((ViewGroup) rows.getChildAt(3)).getChildAt(3)));
		assertEquals("Hi, .", done(editor));
	}

	@Test
	public void qwertyKeyHeldOnTheSecondSymbolPageRepeatsItsCharacter() {
		Activity editor = editor(6);
		ViewGroup rows = editor.findViewById(R.id.qwertyHolder);
		// symbols, then shift to page 2, where the "1!" key gives !; held past the repeat delay
		stroke(editor, at(editor.findViewById(R.id.keysymbols)));
		stroke(editor, at(editor.findViewById(R.id.keyshift)));
		float[] key = at(((ViewGroup) rows.getChildAt(0)).getChildAt(0));
		long down = clock += 1000;
		send(editor, EditorActivityTest.motion(down, down, MotionEvent.ACTION_DOWN, new float[][]{key}, 1));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		send(editor, EditorActivityTest.motion(down, down + 2000, MotionEvent.ACTION_UP, new float[][]{key}, 1));
		assertEquals("!", done(editor));
	}
}
