/*
 * Runs an Android input method that copies the target field's text into its own EditText inside an
 * inflated keyboard view, routes keys through that view, and speaks edits through AppContext
 * speech. In direct mode, edits go to both the target's InputConnection and the local EditText.
 * When the target's inputType has TYPE_TEXT_FLAG_AUTO_COMPLETE, directInput is false, and the
 * local text is written back to the target only when the input view finishes. The ReaderHost
 * callbacks isPaused, isScrolling, isActive and hasText each cycle one modifier state, and other
 * callbacks call editing actions on the keyboard view. A TextWatcher speaks inserted and deleted
 * text, and ignoreNextChange and suppressDeleteEcho each silence one echo.
 */
package sk.rentario.corvus.ime;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.inputmethodservice.InputMethodService;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ToneSequences;
import app.editor.EditorActivity;
import app.editor.KeyboardMode;
import app.editor.OrientationListener;
import app.editor.ReaderHost;
import app.editor.TextNavigator;

import sk.rentario.corvus.R;

public class CorvusIME extends InputMethodService implements ReaderHost, ToneSequences
{
	public IMEKeyboardView keyboardView = null;
	public EditText editText = null;
	public TextNavigator editorHelper = null;
	/**
	 * Default key order; number and phone fields replace it with ToneSequences.beepPattern in
	 * onStartInputView.
	 */
	public int[] keyOrder = { -1, 0, 1, 2, 3 };
	public KeyboardMode keyboardModel = null;
	public KeyboardMode altKeyboardModel = null;
	public InputConnection inputConnection = null;
	/**
	 * When true, onTextChanged skips speaking once and then clears it; set by
	 * onUpdateExtractedText and speakText.
	 */
	public boolean ignoreNextChange = false;
	/**
	 * Set by setAutoScroll for repeated deletes; beforeTextChanged consumes it on the next change.
	 */
	public boolean suppressDeleteEcho = false;
	public boolean directInput = true;
	public OrientationListener shakeListener = null;

	/**
	 * Each modifier cycles 0 released, 1 one-shot (cleared by sendCharKey after one key), 2 stuck
	 * (kept until cycled back to 0).
	 */
	public int ctrlState = 0;
	public int altState = 0;
	public int shiftState = 0;
	public int metaState = 0;

	@Override
	public boolean isSpeaking()
	{
		return this.keyboardView.copySelection();
	}

	@Override
	public void highlightRange(int start, int end)
	{
	}

	@Override
	public boolean isPaused()
	{
		// Example: ctrlState 2 becomes 3, wraps to 0, and the released message is spoken.
		ctrlState++;
		if (ctrlState > 2)
			ctrlState = 0;
		if (ctrlState == 0)
		{
			AppContext.instance.speech.speak(this.getString(R.string.msg_ctrl) + " " + this.getString(R.string.msg_keyreleased));
		}
		else if (ctrlState == 1)
		{
			AppContext.instance.speech.speak(this.getString(R.string.msg_ctrl));
		}
		else
		{
			AppContext.instance.speech.speak(this.getString(R.string.msg_ctrl) + " " + this.getString(R.string.msg_keysticked));
		}
		return true;
	}

	@Override
	public boolean isReading()
	{
		return this.keyboardView.cutSelection();
	}

	@Override
	public boolean isScrolling()
	{
		metaState++;
		if (metaState > 2)
			metaState = 0;
		if (metaState == 0)
		{
			AppContext.instance.speech.speak(this.getString(R.string.msg_meta) + " " + this.getString(R.string.msg_keyreleased));
		}
		else if (metaState == 1)
		{
			AppContext.instance.speech.speak(this.getString(R.string.msg_meta));
		}
		else
		{
			AppContext.instance.speech.speak(this.getString(R.string.msg_meta) + " " + this.getString(R.string.msg_keysticked));
		}
		return true;
	}

	@Override
	public boolean isActive()
	{
		shiftState++;
		if (shiftState > 2)
			shiftState = 0;
		if (shiftState == 0)
		{
			AppContext.instance.speech.speak(this.getString(R.string.msg_shift) + " " + this.getString(R.string.msg_keyreleased));
		}
		else if (shiftState == 1)
		{
			AppContext.instance.speech.speak(this.getString(R.string.msg_shift));
		}
		else
		{
			AppContext.instance.speech.speak(this.getString(R.string.msg_shift) + " " + this.getString(R.string.msg_keysticked));
		}
		return true;
	}

	@Override
	public View getChildView(int id)
	{
		return this.keyboardView.findViewById(id);
	}

	@Override
	public void stopReading()
	{
		this.keyboardView.pasteClipboard();
	}

	@Override
	public void pauseReading()
	{
		this.keyboardView.saveCursorPosition();
	}

	@Override
	public void resumeReading()
	{
		if (this.keyboardView == null)
			return;
		this.keyboardView.showEditContextMenu();
	}

	public void deleteSurrounding(int before, int after)
	{
		// Syncs first so the target deletes around the same cursor the local EditText has. Without
		// a current connection nothing is deleted on either side. The target is changed only in
		// direct mode, while the local connection is always changed.
		if (directInput)
			this.syncSelection();
		InputConnection ic = this.getCurrentInputConnection();
		if (ic == null)
			return;
		if (directInput)
			ic.deleteSurroundingText(before, after);
		inputConnection.deleteSurroundingText(before, after);
	}

	public View buildInputView()
	{
		// The old EditText loses the watcher before a rebuild, so a discarded field no longer
		// triggers speech; any error there is ignored.
		if (this.editText != null)
		{
			try
			{
				this.editText.removeTextChangedListener(this.editorWatcher);
			}
			catch (Exception ex)
			{
			} // if rebuilding view later - ignore error
		}
		this.keyboardView = (IMEKeyboardView) this.getLayoutInflater().inflate(R.layout.imekeyboardinput, null);
		this.editText = (EditText) this.getChildView(R.id.EditText1);
		// A fresh EditorInfo opens a local InputConnection on the EditText; speakText and
		// deleteSurrounding write through it.
		EditorInfo ei = new EditorInfo();
		ei.initialSelEnd = 0;
		this.editText.setSelection(0);
		this.inputConnection = this.editText.onCreateInputConnection(ei);
		this.editText.addTextChangedListener(editorWatcher);
		return this.keyboardView;
	}

	@Override
	public String getSelectedText()
	{
		return this.editorHelper.getSelectedText();
	}

	public boolean sendCharKey(String key, InputConnection ic)
	{
		// Acts only while some modifier is active; returning false tells showMessage to commit the
		// text normally.
		if (ctrlState != 0 || altState != 0 || shiftState != 0 || metaState != 0)
		{
			// Null or multi-character strings return false with modifiers left unchanged, so they
			// are committed as plain text.
			if (ic == null || key == null || key.length() > 1)
				return false;
			// The flag pairs use distinct bits, so adding them equals OR-ing them. Example: ctrl 1
			// and shift 2 give CTRL_ON, CTRL_LEFT_ON, SHIFT_ON and SHIFT_LEFT_ON.
			int metaKeyState = ((ctrlState > 0) ? (KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON) : 0) + ((altState > 0) ? (KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON) : 0) + ((shiftState > 0) ? (KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON) : 0) + ((metaState > 0) ? (KeyEvent.META_META_ON | KeyEvent.META_META_LEFT_ON) : 0);
			// The mask is built first, then one-shot modifiers are released; in the example ctrl
			// drops to 0 while shift stays 2.
			if (ctrlState == 1)
				ctrlState = 0;
			if (altState == 1)
				altState = 0;
			if (shiftState == 1)
				shiftState = 0;
			if (metaState == 1)
				metaState = 0;
			// The virtual keyboard map is loaded once and cached in charMap.
			if (this.charMap == null)
				this.charMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
			KeyEvent events[] = this.charMap.getEvents(key.toCharArray());
			// A character with no key mapping is reported as handled but sends nothing, and
			// one-shot modifiers are already cleared.
			if (events == null || events.length == 0)
				return true;
			// Copies key code, device and scan code from the first mapped event but uses the
			// computed meta state; the up event is made from it by changeAction.
			KeyEvent ke = new KeyEvent(events[0].getDownTime(), events[0].getEventTime(), KeyEvent.ACTION_DOWN, events[0].getKeyCode(), 0, metaKeyState, events[0].getDeviceId(), events[0].getScanCode(), 0, InputDevice.SOURCE_KEYBOARD);
			ic.sendKeyEvent(ke);
			ic.sendKeyEvent(KeyEvent.changeAction(ke, KeyEvent.ACTION_UP));
			return true;
		}
		return false;
	}

	public KeyCharacterMap charMap = null;

	@Override
	public void showMessage(String message)
	{
		// Outside direct mode nothing goes to the target.
		if (!directInput)
			return;
		InputConnection ic = this.getCurrentInputConnection();
		if (ic == null)
			return;
		if (sendCharKey(message, ic))
			return;
		ic.commitText(message, 1/* cursor position */);
		this.keyboardView.refreshTypedWord(true);
	}

	public void syncSelection()
	{
		InputConnection ic = this.getCurrentInputConnection();
		if (ic == null)
			return;
		if (this.editText == null)
			return;
		// Copies the local EditText selection to the target so both cursors match.
		ic.setSelection(this.editText.getSelectionStart(), this.editText.getSelectionEnd());
	}

	@Override
	public void hideMessage()
	{
		this.onFinishInputView(true);
		this.sendDefaultEditorAction(false);
	}

	@Override
	public void onStartReading()
	{
		this.onFinishInputView(true);
	}

	@Override
	public void speak(String text)
	{
		speakText(text, false);
	}

	@Override
	public TextView getTextView()
	{
		return (TextView) keyboardView.findViewById(R.id.ExtraLetter);
	}

	@Override
	public boolean hasText()
	{
		altState++;
		if (altState > 2)
			altState = 0;
		if (altState == 0)
		{
			AppContext.instance.speech.speak(this.getString(R.string.msg_alt) + " " + this.getString(R.string.msg_keyreleased));
		}
		else if (altState == 1)
		{
			AppContext.instance.speech.speak(this.getString(R.string.msg_alt));
		}
		else
		{
			AppContext.instance.speech.speak(this.getString(R.string.msg_alt) + " " + this.getString(R.string.msg_keysticked));
		}
		return true;
	}

	@Override
	public String translate(String key)
	{
		try
		{
			// getIdentifier returns 0 for an unknown name, getString(0) then throws, and the catch
			// returns the fallback text.
			return getString(getResources().getIdentifier(key, "string", "sk.rentario.corvus"));
		}
		catch (Exception ex)
		{
			return "Unknown_string " + key;
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		AppUtils.init(this.getApplicationContext(), false);
	}

	@Override
	public View onCreateCandidatesView()
	{
		return null;
	}

	@Override
	public View onCreateInputView()
	{
		super.onCreateInputView();
		return buildInputView();
	}

	@Override
	public void onDisplayCompletions(CompletionInfo[] completions)
	{
		if (this.keyboardView != null)
			this.keyboardView.setCompletions(completions);
	}

	@Override
	public boolean onEvaluateFullscreenMode()
	{
		return true;
	}

	@Override
	public void onFinishInputView(boolean finishingInput)
	{
		// Unregisters the accelerometer listener if one was set up; failures are ignored.
		if (this.shakeListener != null)
		{
			try
			{
				SensorManager man = (SensorManager) getSystemService(SENSOR_SERVICE);
				man.unregisterListener(this.shakeListener);
			}
			catch (Exception ex)
			{
			}
		}
		this.shakeListener = null;
		InputConnection ic = this.getCurrentInputConnection();
		// The target is cleared first by deleting up to 100000 characters on each side of its
		// cursor. The local text is then committed with new cursor position 0, and the local
		// selection is copied over.
		if (!directInput && ic != null)
		{
			// not in direct mode: replace the target's content with our edited text
			ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
			if (et != null && et.text.length() > 0)
			{
				// clear the old contents first
				ic.deleteSurroundingText(100000, 100000);
			}
			ic.commitText(this.editText.getText().toString(), 0);
			ic.setSelection(this.editText.getSelectionStart(), this.editText.getSelectionEnd());
		}
		this.requestHideSelf(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While the input view is hidden, keys go back to the app. Otherwise the keyboard view
		// handles them first; unhandled keys are copied into the local EditText and still passed
		// to the superclass.
		if (!this.isInputViewShown())
			return false;
		if (this.keyboardView != null && this.keyboardView.isShown() && this.keyboardView.dispatchKeyEvent(event))
			return true;
		if (this.editText != null)
			this.editText.dispatchKeyEvent(event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (!this.isInputViewShown())
			return false;
		if (this.keyboardView != null && this.keyboardView.isShown() && this.keyboardView.dispatchKeyEvent(event))
			return true;
		if (this.editText != null)
			this.editText.dispatchKeyEvent(event);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onStartInputView(EditorInfo ei, boolean restarting)
	{
		// The listener is created for every start; later checks in this method may discard it.
		if (this.shakeListener == null)
			this.shakeListener = new OrientationListener();
		super.onStartInputView(ei, restarting);
		// If no view has been built yet, no keyboard is set up.
		if (this.keyboardView == null)
			return;
		// The view is rebuilt on each start, so each session gets a fresh EditText and local
		// connection.
		this.setInputView(buildInputView());
		int inputType = ei.inputType & InputType.TYPE_MASK_CLASS;
		int keyboardMode = 0;
		if (inputType == InputType.TYPE_CLASS_NUMBER || inputType == InputType.TYPE_CLASS_PHONE)
		{
			keyOrder = ToneSequences.beepPattern;
			// Numeric and text fields read their keyboard mode from different settings keys; the
			// number field also keeps the target's input type.
			keyboardMode = AppContext.instance.settings.getInt("S_10080", 0);
			editText.setInputType(ei.inputType);
			shakeListener = null;
		}
		else
		{
			//default mode
			keyOrder = new int[] { -1, 0, 1, 2, 3 };
			keyboardMode = AppContext.instance.settings.getInt("S_10019", 0);
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		}
		this.keyboardModel = EditorActivity.createKeyboard(this, keyOrder, keyboardMode);
		InputConnection ic = this.getCurrentInputConnection();
		if (ic == null)
			return;
		EditorInfo info = this.getCurrentInputEditorInfo();
		// Auto-complete targets switch to deferred mode, where text is sent only in
		// onFinishInputView.
		if (info != null && (info.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0)
			directInput = false;
		else
			directInput = true;
		//get framework content representation
		ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
		//show it on our own edit-control
		this.editText.setText(et == null ? "" : et.text);
		// With no extracted text the local field is empty, so the selection becomes 0 to 0.
		if (et == null)
		{
			this.editText.setSelection(0, this.editText.length());
		}
		else
		{
			this.editText.setSelection(et.selectionStart, et.selectionEnd);
		}
		//build our own helper on top of it
		this.editorHelper = this.new TrackedEditor(this.editText);
		//initial keyboard binding to our own edit-text
		this.keyboardView.bindKeyboard(this.editorHelper, this, this.keyboardModel, this.keyOrder);
		//we redirect all input now
		this.editText.requestFocus();

		// Shake handling is dropped when the user is locked, and also for modes other than 5
		// unless the setting allows it.
		if (AppUtils.isUserLocked())
			shakeListener = null;
		if (shakeListener != null && keyboardMode != 5 && !AppContext.instance.settings.getBoolean("S_10183", false))
			shakeListener = null;
		if (shakeListener != null)
		{
			// For modes other than 5, a mode 5 model on cell 1 is kept as the alternate that
			// onProgress swaps in.
			if (keyboardMode != 5)
			{
				altKeyboardModel = EditorActivity.createKeyboard(this, keyOrder, 5);
				altKeyboardModel.setCell(1);
			}
			shakeListener.setCallback(this);
			SensorManager man = (SensorManager) getSystemService(SENSOR_SERVICE);
			// If the setting is off, the listener is kept but never registered. If the setting is
			// on but no accelerometer exists, the listener is dropped.
			Sensor sensor = AppContext.instance.settings.getBoolean("S_10268", true) ? man.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
			if (sensor != null)
				man.registerListener(this.shakeListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			else if (AppContext.instance.settings.getBoolean("S_10268", true))
				this.shakeListener = null;
		}
	}

	@Override
	public void onUpdateExtractedText(int token, ExtractedText text)
	{
		super.onUpdateExtractedText(token, text);
		if (text == null)
			return;
		if (text.text == null)
			return;
		// The update is ignored when the text is unchanged, partial, or shorter than the local
		// text.
		if (text.text.toString().equals(this.editText.getText().toString()))
			return;
		//framework can provide us with partial text, which is ignored
		if (text.partialStartOffset > 0)
			return;
		//ignore content shorter than ours
		if (text.text.length() < this.editText.length())
			return;
		//framework sent us new content, replace what is on screen
		//and prevent speech echoing
		this.ignoreNextChange = true;
		// ignoreNextChange was set just before, so the watcher does not read the whole replaced
		// text aloud.
		this.editText.setText(text.text);
		this.editText.setSelection(text.selectionStart, text.selectionEnd);
	}

	@Override
	public String getText()
	{
		return this.editorHelper.getCurrentWord();
	}

	@Override
	public void speakText(String text, boolean ignoreChange)
	{
		// While ctrl, alt or shift is active, the text is dropped. Otherwise it is committed to
		// the local field, and ignoreChange decides whether the watcher speaks it.
		if (ctrlState > 0 || altState > 0 || shiftState > 0)
			return;
		this.ignoreNextChange = ignoreChange;
		inputConnection.commitText(text, 1/* cursor position */);
	}

	@Override
	public TextNavigator getNavigator()
	{
		return this.editorHelper;
	}

	@Override
	public void updateUi()
	{
		this.keyboardView.showDictionaryLookup();
	}

	@Override
	public void onProgress(int mode, int status)
	{
		// A -1 mode or status switches models. Without an alternate model, the shade is toggled
		// and cell 0 or 1 is chosen. With one, the two models swap and the view gets the new one;
		// execution then continues below. Example: mode -1 with status 3 swaps, then calls
		// onCellChanged(3) on the swapped-in model.
		if (mode == -1 || status == -1)
		{
			if (this.shakeListener.enabled && !AppContext.instance.debug && this.keyboardView.getShade() != null)
				this.keyboardView.getShade().setVisibility(status == -1 ? View.INVISIBLE : View.VISIBLE);
			if (this.altKeyboardModel == null)
			{
				if (status != -1)
					this.keyboardModel.onCellChanged(status);
				this.keyboardModel.setCell(status == -1 ? 0 : 1);
				this.keyboardModel.moveCell(0);
				return;
			}
			KeyboardMode m = keyboardModel;
			keyboardModel = altKeyboardModel;
			altKeyboardModel = m;
			this.keyboardView.setKeyboardModel(this.keyboardModel);
		}
		if (status == -1)
		{
			this.keyboardModel.moveCell(0);
			return;
		}
		this.keyboardModel.onCellChanged(status);
	}

	@Override
	public void setAutoScroll(boolean isRepeat)
	{
		// Performs a backspace. At cursor 0 it only announces the beginning. A first press in
		// direct mode sends DEL to the target (or sendKeyChar when there is no connection); every
		// press sends DEL to the local EditText. Repeats set suppressDeleteEcho so the deleted
		// character is not spoken.
		if (!isRepeat && directInput)
			this.syncSelection();
		if (editText.getSelectionStart() == 0)
		{
			AppContext.instance.speech.speak(AppUtils.getLocalizedString("pos_begining"));
			return;
		}

		this.suppressDeleteEcho = isRepeat;
		if (!isRepeat && directInput)
		{
			InputConnection ic = this.getCurrentInputConnection();
			if (ic == null)
				this.sendKeyChar('C');
			else
			{
				ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
				ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
			}
		}
		this.editText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
		this.editText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
	}

	@Override
	public View getOverlayView()
	{
		return this.keyboardView.findViewById(R.id.ExtraOutputView);
	}

	@Override
	public boolean readCurrent()
	{
		return this.keyboardView.cutSelection();
	}

	@Override
	public boolean readAll()
	{
		return this.keyboardView.copySelection();
	}

	@Override
	public void repeatLast()
	{
		// Speaks the first entry of the speech history, if any.
		if (!AppContext.instance.speech.getHistory().isEmpty())
			AppContext.instance.speech.speak(AppContext.instance.speech.getHistory().getFirst());
	}

	/**
	 * Each movement runs the base navigation on the local EditText, then mirrors the selection to
	 * the target.
	 */
	public class TrackedEditor extends TextNavigator
	{

		public TrackedEditor(EditText control)
		{
			super(control);
		}

		@Override
		public void moveToStart()
		{
			super.moveToStart();
			syncSelection();
		}

		@Override
		public void moveToEnd()
		{
			super.moveToEnd();
			syncSelection();
		}

		@Override
		public void moveByChar(boolean moveBack)
		{
			super.moveByChar(moveBack);
			syncSelection();
		}

		@Override
		public void moveByLine(boolean moveBack)
		{
			super.moveByLine(moveBack);
			syncSelection();
		}

		@Override
		public void moveByWord(boolean moveBack)
		{
			super.moveByWord(moveBack);
			syncSelection();
		}
	}

	public TextWatcher editorWatcher = new TextWatcher()
	{
		// Holds the last typed '.', '?' or '!' so a space typed right after it is marked as an
		// auto space.
		public char lastChar = ' ';

		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			// Consumes the one-shot flag so only this change is silent.
			if (suppressDeleteEcho)
			{
				suppressDeleteEcho = false;
				return;
			}
			// Only pure deletions (after == 0) are announced here; any deletion also clears the
			// auto-space flag.
			if (after > 0)
				return;
			try
			{
				lastChar = ' ';
				keyboardModel.setAutoSpace(false);
				// Nothing is spoken when start and count are both 0.
				if (count + start == 0)
					return;
				//when user press backspace - we echo it
				//but when framework send us backspace, we ignore it
				AppContext.instance.speech.speak(AppContext.instance.speech.translateSymbol(s.subSequence(start, count + start).toString()) + " " + translate("msg_deleted"));
			}
			catch (Exception ex)
			{
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Pure deletions were already handled in beforeTextChanged.
			if (before > 0 && count == 0)
				return;
			//speaks about character which was added
			try
			{
				String str = s.subSequence(start, start + count).toString();
				//ignore automatic adding of space after fullstop
				if (count == 1)
				{
					// Example: typing '.' stores it, a following ' ' sets auto space and resets
					// lastChar, and any other single character clears auto space.
					if (str.charAt(0) == '.' || str.charAt(0) == '?' || str.charAt(0) == '!')
						lastChar = str.charAt(0);
					else if (lastChar != ' ' && str.charAt(0) == ' ')
					{
						keyboardModel.setAutoSpace(true);
						lastChar = ' ';
					}
					else
					{
						lastChar = ' ';
						keyboardModel.setAutoSpace(false);
					}
				}
				// Speaks the inserted text unless one change was suppressed; the flag is cleared
				// after every insertion either way.
				if (ignoreNextChange == false)
					AppContext.instance.speech.speak(str);
				ignoreNextChange = false;
			}
			catch (Exception ex)
			{
			}
		}
	};
}
