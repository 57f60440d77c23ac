package sk.rentario.corvus.ime;

import static org.junit.Assert.*;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class CorvusIMETest {
	@Test
	public void typedLettersReachTheOtherAppsField() {
		Program.start();
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		EditText field = new EditText(other);
		other.setContentView(field);
		EditorInfo info = new EditorInfo();
		InputConnection target = field.onCreateInputConnection(info);

		// the host has made this input method the current one
		android.provider.Settings.Secure.putString(other.getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD,
				new android.content.ComponentName(other, CorvusIME.class).flattenToShortString());
		CorvusIME ime = Robolectric.buildService(CorvusIME.class).create().get();
		InputMethod method = ime.onCreateInputMethodInterface();
		method.startInput(target, info);
		// the host shows the input view (its window cannot be shown here, so keys go to the view)
		ime.setInputView(ime.onCreateInputView());
		ime.onStartInputView(info, false);
		for (String letter : new String[]{"44", "444"}) {
			for (char key : letter.toCharArray()) {
				int code = KeyEvent.KEYCODE_0 + (key - '0');
				KeyEvent down = Program.keypadEvent(KeyEvent.ACTION_DOWN, code);
				ime.keyboardView.dispatchKeyEvent(down);
				ime.keyboardView.dispatchKeyEvent(Program.keypadEvent(KeyEvent.ACTION_UP, code));
				ShadowLooper.idleMainLooper();
			}
			ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
		}
		assertEquals("Hi", field.getText().toString());
	}

	@Test
	public void cutBeforeAnyPositionIsSavedKeepsTheText() {
		Program.start();
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		EditText field = new EditText(other);
		other.setContentView(field);
		field.setText("Hello world");
		field.setSelection(11);
		EditorInfo info = new EditorInfo();
		InputConnection target = field.onCreateInputConnection(info);
		android.provider.Settings.Secure.putString(other.getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD,
				new android.content.ComponentName(other, CorvusIME.class).flattenToShortString());
		CorvusIME ime = Robolectric.buildService(CorvusIME.class).create().get();
		ime.onCreateInputMethodInterface().startInput(target, info);
		ime.setInputView(ime.onCreateInputView());
		ime.onStartInputView(info, false);

		// "Cut" chosen in the edit context menu, with no position saved before
		ime.keyboardView.deliverResult(103, Activity.RESULT_OK, new android.content.Intent().putExtra("position", 513));
		ShadowLooper.idleMainLooper();
		assertEquals("Hello world", field.getText().toString());
	}
}
