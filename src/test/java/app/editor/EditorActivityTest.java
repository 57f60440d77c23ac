package app.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core2.AppContext;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
	@Before
	public void grantStorage() {
		app.notepad.NotepadActivity.db = null;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** The editor as its callers start it for a result, with text and the cursor at position. */
	static Activity editor(String text, int position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIUniversalActivity.class);
		intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
		intent.putExtra("title", "Note");
		intent.putExtra("text", text);
		intent.putExtra("position", position);
		intent.putExtra("kbdindex", 1);
		Activity activity = Robolectric.buildActivity(UIUniversalActivity.class, intent).setup().windowFocusChanged(true).get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	static String text(Activity editor) {
		return ((EditText) editor.findViewById(R.id.EditText1)).getText().toString();
	}

	/** What was spoken last (the history holds the newest first). */
	static String last(java.util.List<String> said) {
		return said.isEmpty() ? null : said.get(0);
	}

	@Test
	public void typedTextGoesBackToTheCaller() {
		Activity notepad = Program.open(Program.start(), 241, null, null);
		Activity editor = Program.next(notepad);
		Program.keypad(editor, "44", "444");
		assertEquals("Hi", text(editor));
		Program.key(editor, KeyEvent.KEYCODE_ENTER);
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertEquals("Hi", shadowOf(editor).getResultIntent().getStringExtra("text"));
		Program.spoken();
		Program.back(notepad, editor);
		assertTrue(last(Program.spoken()).startsWith("Hi "));
		assertTrue(notepad.isFinishing());
	}

	@Test
	public void movesByCharacterWordAndLineAndEditsTheMarkedRange() {
		Program.start();
		Activity editor = editor("one two\nthree", 0);
		Program.spoken();
		Program.key(editor, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("n", last(Program.spoken()));
		editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0, KeyEvent.META_CTRL_ON));
		assertEquals("two\n", last(Program.spoken()));
		Program.key(editor, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("three", last(Program.spoken()));
		Program.key(editor, KeyEvent.KEYCODE_MOVE_END);
		assertEquals(AppContext.instance.context.getString(R.string.pos_end), last(Program.spoken()));
		Program.key(editor, KeyEvent.KEYCODE_DEL);
		assertEquals("one two\nthre", text(editor));
		assertEquals("e Deleted", last(Program.spoken()));

		// mark here, go back a word, copy the range, then delete it
		Program.key(editor, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.answer(editor, Activity.RESULT_OK, new Intent().putExtra("position", 527));
		editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0, KeyEvent.META_CTRL_ON));
		Program.key(editor, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.answer(editor, Activity.RESULT_OK, new Intent().putExtra("position", 511));
		assertEquals("thre", EditorActivity.getClipboardText(editor));
		Program.key(editor, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.answer(editor, Activity.RESULT_OK, new Intent().putExtra("position", 513));
		assertEquals("one two\n", text(editor));
		Program.key(editor, KeyEvent.KEYCODE_SOFT_LEFT);  // the delete took the mark: deleting again takes nothing
		Program.answer(editor, Activity.RESULT_OK, new Intent().putExtra("position", 513));
		assertEquals("one two\n", text(editor));
		Program.key(editor, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.answer(editor, Activity.RESULT_OK, new Intent().putExtra("position", 510));
		for (int i = 0; i < 20 && text(editor).length() == 8; i++) { try { Thread.sleep(20); } catch (InterruptedException e) {} ShadowLooper.idleMainLooper(); }
		assertEquals("one two\nthre", text(editor));
	}

	@Test
	public void confirmsOnlyTextOfTheMinimumLengthAndEscapeCancels() {
		Program.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIUniversalActivity.class);
		intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
		intent.putExtra("title", "PIN");
		intent.putExtra("text", "1");
		intent.putExtra("min_length", 2);
		intent.putExtra("kbdindex", 1);
		Activity editor = Robolectric.buildActivity(UIUniversalActivity.class, intent).setup().get();
		assertTrue(Program.spoken().toString().contains("cannot be empty"));
		Program.key(editor, KeyEvent.KEYCODE_ENTER);
		assertFalse(editor.isFinishing());
		Activity notice = Program.next(editor);
		assertTrue(Program.shown(notice).toString(), Program.shown(notice).toString().contains("Wrong input"));
		Program.keypad(editor, "4");
		Program.key(editor, KeyEvent.KEYCODE_ENTER);
		assertEquals("1G", shadowOf(editor).getResultIntent().getStringExtra("text"));

		Activity other = editor("draft", 5);
		Program.key(other, KeyEvent.KEYCODE_ESCAPE);
		assertTrue(other.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
	}

	@Test
	public void aNoteThatCannotBeWrittenIsReportedAndTheEditorStaysOpen() throws Exception {
		Program.start();
		java.io.File file = new java.io.File(java.nio.file.Files.createTempDirectory("notes").toFile(), "A.note");
		java.nio.file.Files.write(file.toPath(), "Hi\n".getBytes("UTF-8"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIUniversalActivity.class);
		intent.putExtra("uiclassname", NoteEditor.class.getCanonicalName());
		intent.putExtra("filepath", file.getParent());
		intent.putExtra("filename", file.getName());
		intent.putExtra("kbdindex", 1);
		Activity editor = Robolectric.buildActivity(UIUniversalActivity.class, intent).setup().get();
		// the storage is full: the note now leads to /dev/full, where every write fails
		file.delete();
		java.nio.file.Files.createSymbolicLink(file.toPath(), java.nio.file.Paths.get("/dev/full"));
		Program.key(editor, KeyEvent.KEYCODE_ENTER);
		assertFalse(editor.isFinishing());
		assertTrue(Program.shown(Program.next(editor)).toString().contains(file.getPath()));
	}

	@Test
	public void multitapCyclesButtonsAndCapitalisesAfterASentence() {
		Activity notepad = Program.open(Program.start(), 241, null, null);
		Activity editor = Program.next(notepad);
		// the first letter is a capital, then the keyboard steps back to small letters; after
		// ". " the next letter is a capital again; a fifth press of 2 wraps past "abc2" to a
		Program.keypad(editor, "44", "444", "1", "0", "99", "22222");
		assertEquals("Hi. Xa", text(editor));
	}

	@Test
	public void opensTheAddressOrNumberUnderTheCursorBehindTheSecurityCode() {
		Program.start();
		Activity editor = editor("see www.example.org or call +421 900 123 456", 8);
		Program.key(editor, KeyEvent.KEYCODE_SOFT_LEFT);
		Intent menu = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(R.string.item_universal_openInInternetBrowser, menu.getIntArrayExtra("strings")[0]);
		Program.answer(editor, Activity.RESULT_OK, new Intent().putExtra("position", 526));
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.org", view.getDataString());

		AppContext.instance.settings.setString("security_code", "1234");
		((EditText) editor.findViewById(R.id.EditText1)).setSelection(35);
		Program.key(editor, KeyEvent.KEYCODE_SOFT_LEFT);
		menu = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(R.string.item_actionsOnNumber_call, menu.getIntArrayExtra("strings")[2]);
		Program.answer(editor, Activity.RESULT_OK, new Intent().putExtra("position", 502));
		Program.answer(editor, Activity.RESULT_OK, new Intent().putExtra("text", "0000"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		Program.key(editor, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.answer(editor, Activity.RESULT_OK, new Intent().putExtra("position", 502));
		Program.answer(editor, Activity.RESULT_OK, new Intent().putExtra("text", "1234"));
		Intent dialer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(app.incall.DialerScreen.class.getCanonicalName(), dialer.getStringExtra("uiclassname"));
		assertEquals("+421 900 123 456", dialer.getStringExtra("text"));
	}

	@Test
	public void brailleCellsTypeUncontractedText() {
		AppContext.instance.settings.setInt("S_10019", 5);
		AppContext.instance.settings.setBoolean("S_10268", false);
		// both placements calibrated: dots 1-3 down the left, 4-6 down the right
		String points = "[100,100,120,200,100,300,300,100,280,200,300,300]";
		AppContext.instance.settings.setString("S_10181", "[" + points + "," + points + "]");
		Activity notepad = Program.open(Program.start(), 241, null, null);
		Activity editor = Program.next(notepad);
		tap(editor, new float[][]{{100, 100}});
		tap(editor, new float[][]{{100, 100}, {120, 200}});
		assertEquals("Ab", text(editor));
		Program.key(editor, KeyEvent.KEYCODE_ENTER);
		assertEquals("Ab", shadowOf(editor).getResultIntent().getStringExtra("text"));
	}

	/** All fingers touch down one after another and lift together, as a braille chord. */
	static void tap(Activity activity, float[][] fingers) {
		long down = android.os.SystemClock.uptimeMillis();
		for (int n = 1; n <= fingers.length; n++)
			activity.dispatchGenericMotionEvent(motion(down, down + n, n == 1 ? android.view.MotionEvent.ACTION_DOWN
					: android.view.MotionEvent.ACTION_POINTER_DOWN | ((n - 1) << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, n));
		for (int n = fingers.length; n >= 1; n--)
			activity.dispatchGenericMotionEvent(motion(down, down + 50, n == 1 ? android.view.MotionEvent.ACTION_UP
					: android.view.MotionEvent.ACTION_POINTER_UP | ((n - 1) << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, n));
		ShadowLooper.idleMainLooper();
	}

	static android.view.MotionEvent motion(long down, long time, int action, float[][] fingers, int count) {
		android.view.MotionEvent.PointerProperties[] properties = new android.view.MotionEvent.PointerProperties[count];
		android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new android.view.MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new android.view.MotionEvent.PointerCoords();
			coords[i].x = fingers[i][0];
			coords[i].y = fingers[i][1];
		}
		return android.view.MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
	}
}
