/*
 * Runs a text editor screen that takes input from keys, touch, four buttons, an on-screen Keyboard
 * object and speech. Input goes to the Keyboard created in onCreate when mode is 0, or to
 * navigation through textNavigator otherwise, and all edits pass through the InputConnection built
 * in onCreate. The caret and a saved mark (markPosition) bound the range used by copy and delete.
 * Those actions come from digit shortcuts or from a context list opened with request code 13,
 * whose chosen position returns through onActivityResult into handleMenuAction. Reading aloud
 * walks the text in chunks of at most 2000 characters from speakPosition and keeps the screen on
 * until setKeepScreenOn(false, ...) resets it. Confirming returns the text to the caller as the
 * "text" extra.
 */
package sk.rentario.corvus.editor;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import sk.rentario.corvus.BasicActivity;
import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.common.Settings2;
import sk.rentario.corvus.common.Utils;
import sk.rentario.corvus.settingsvizard.VizardActivity;
import sk.rentario.corvus.tagger.QRActivity;

/**
 * Implements InputHandler; createKeyboard passes this activity to each keyboard as that handler.
 */
public class EditorActivity extends BasicActivity implements InputHandler {
    /**
     * Characters that end a spoken chunk; speakNextChunk adds a space to this set when it must
     * split an overlong chunk.
     */
    protected String sentenceEnders = ".?!\n";
    protected Handler uiHandler = new Handler();    //for UI thread messages
    /**
     * Keyboard preference read in onCreate; its value is the index that createKeyboard uses to
     * pick the keyboard class.
     */
    protected int keyboardSetting = 0;
    protected Keyboard keyboard;
    protected AudioFileFilter textNavigator = null;
    protected SpeechRecognizerHelper speechRecognizer = null;
    protected String killMessage = "";
    protected BroadcastReceiver killReceiver = new KillMessageReceiver(this);
    protected InputConnection inputConnection = null;
    protected EditText editText;
    protected TextWatcher textWatcher = new TextChangeWatcher(this);
    protected TableLayout tableLayout;
    protected TextView titleView;
    /**
     * Caret offset saved as the mark, or -1 when no mark is set; commitText and most key presses
     * reset it, which disables delete and copy in the context list.
     */
    protected int markPosition = -1;
    /**
     * Keyboard offset saved by onTouchUpper. The next time moveCursor enables a disabled keyboard,
     * it uses this value once instead of the requested index and then sets it to 0.
     */
    protected int scrollOffset = 0;
    /**
     * Minimum text length needed to confirm; 0 or less means no minimum, and a positive value adds
     * a red asterisk to the title.
     */
    protected int minLength = 0;
    /**
     * Button label set: 0 while the keyboard is enabled; 1 and 2 alternate through button 1 while
     * it is disabled or speech only.
     */
    protected int iconSet = 0;
    protected Button keyboardToggle = null;
    protected UtteranceProgressListener speechListener = new SpeechProgressListener(this);
    /**
     * Offset where the next spoken chunk starts, or -1 when not reading; setKeepScreenOn(false,
     * ...) only acts while it is above -1.
     */
    protected int speakPosition = -1;
    /**
     * Parameters passed with each speak call; only the utteranceId entry is set, either to the
     * chunk start offset or to "end".
     */
    protected HashMap utteranceParams = new HashMap();
    protected boolean keepDeleting = false;
    protected boolean restoreCaret = false;

    /**
     * Static method for create keyboard instance based on allowed keyboard types.
     *
     * @param handler      The parent activity intance that will retrieve the input
     * @param allowedtypes Array of allowed types - eg keyboards
     * @param initialIndex Of these keyboards, which one should be defaulted
     * @return Keyboard
     */
    public static Keyboard createKeyboard(InputHandler handler, int[] allowedtypes, int initialIndex) {
        // Picks the keyboard class from initialIndex alone. Values 1, 2 and 3 each select a class,
        // and any other value, including 0 or a negative one, falls back to BasicKeyboard;
        // allowedtypes is passed on as given.
        Keyboard result;
        if (initialIndex == 2)
            result = new EmptyMagazinesTask(handler, allowedtypes);
        else if (initialIndex == 1)
            result = new AlphaKeyboard(handler, allowedtypes);
        else if (initialIndex == 3)
            result = new EmptyNamesTask(handler, allowedtypes);
        else
            result = new BasicKeyboard(handler, allowedtypes);
        return result;
    }

    /**
     * Get clipboard text
     *
     * @return String
     */
    public static String getClipboardText() {
        // Joins the text of every item on the primary clip. It returns an empty string when there
        // is no clipboard service, no clip or no items, which buildDisabledItems treats as nothing
        // to paste.
        String result = "";
        ClipboardManager clipboard = (ClipboardManager) Settings2.instance.context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData data = clipboard.getPrimaryClip();
            if (data != null && data.getItemCount() != 0)
                for (int i = 0; i < data.getItemCount(); i++)
                    result += data.getItemAt(i).coerceToText(Settings2.instance.context);
        }
        return result;
    }

    /**
     * Set text to system clipboard
     *
     * @param text The text that wil be set to clipboard
     */
    public static void setClipboardText(String text) {
        ClipboardManager clipboard = (ClipboardManager) Settings2.instance.context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // Sets a plain text clip with an empty label, replacing whatever was on the clipboard.
            ClipData clip = ClipData.newPlainText("", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    @Override
    protected void onEscapePressed() {
        // Escape enables or advances the keyboard by one step through moveCursor.
        moveCursor(1);
    }

    @Override
    protected void onDeletePressed() {
        // Delete removes the character before the caret, or announces the start of the text when
        // the caret is at 0.
        moveCursorToStart(false);
    }

    @Override
    protected void closeScreen() {
        // onCreate registers the receiver only when kill_msg is non-empty, so the same check
        // guards unregistering. A failure here is ignored, for example when handleMenuAction
        // already unregistered it before finishing.
        if (!killMessage.equals("")) {
            try {
                unregisterReceiver(killReceiver);
            } catch (Exception e) {
            }
        }
        // Stops any reading in progress before the screen closes.
        setKeepScreenOn(false, 0);
        super.closeScreen();
    }

    /**
     * Utility method to create indexed array of position, that are disabled
     *
     * @return int[]
     */
    protected int[] buildDisabledItems() {
        // Positions 3, 4 and 5 match the delete, copy and paste cases of handleMenuAction. The set
        // removes duplicates, so a speech-only keyboard with no mark and an empty clipboard yields
        // just 3, 4 and 5.
        Set<Integer> result = new HashSet<Integer>();
        if (keyboard.isSpeechOnly()) {
            result.add(3);
            result.add(5);
        }
        if (markPosition == -1) {
            result.add(3);
            result.add(4);
        }
        if (getClipboardText().equals(""))
            result.add(5);
        // The array follows the set's iteration order, not numeric order.
        Iterator iterator = result.iterator();
        int[] indexed = new int[result.size()];
        for (int i = 0; i < indexed.length; i++)
            indexed[i] = (Integer) iterator.next();
        return indexed;
    }

    /**
     * Utility method to get the editText content as string.
     *
     * @return String
     */
    @Override
    public String getEditorText() {
        // Reads the text through textNavigator rather than from editText directly.
        return textNavigator.getText();
    }

    /**
     * Deletes the text between the mark and the caret with deleteSurroundingText, which takes
     * counts before and after the caret. With the caret at 10 and the mark at 4 it deletes 6
     * characters before the caret; with the mark at 14 it deletes 4 after. Nothing happens for a
     * speech-only keyboard, with no mark, or when the mark lies past the end of the text.
     */
    protected void deleteSelection() {
        CharSequence text = editText.getText();
        if (markPosition != -1 && !keyboard.isSpeechOnly() && markPosition <= text.length()) {
            int caret = editText.getSelectionStart();
            int to, from;
            if (markPosition > caret) {
                to = 0;
                from = markPosition - caret;
            } else {
                from = 0;
                to = caret - markPosition;
            }
            inputConnection.deleteSurroundingText(to, from);
            // After a delete the mark is cleared, so copy and delete stay disabled in the context
            // list until a new mark is set.
            markPosition = -1;
            Settings2.instance.messageBox.speak(getStringResource("msg_deleted"));
        }
    }

    /**
     * Copies the range between the mark and the caret to the clipboard, starting from the smaller
     * offset. The end offset is clamped to the text length, so a mark left beyond a shortened text
     * copies through to the end.
     */
    protected void copySelection() {
        CharSequence text = editText.getText();
        if (markPosition != -1) {
            int caret = editText.getSelectionStart();
            int to, from;
            if (markPosition > caret) {
                to = caret;
                from = markPosition;
            } else {
                to = markPosition;
                from = caret;
            }
            if (from > text.length())
                from = text.length();
            setClipboardText(text.subSequence(to, from).toString());
            Settings2.instance.messageBox.speak(getStringResource("msg_copyed"));
        }
    }

    protected void pasteClipboard() {
        // Inserts the whole clipboard text at the caret through commitText, which also clears the
        // mark.
        commitString(getClipboardText());
        Settings2.instance.messageBox.speak(getStringResource("msg_pasted"));
    }

    protected void startSpeaking() {
        // Does nothing on empty text. Otherwise it silences current speech, registers
        // speechListener, starts from the caret and keeps the screen on before queueing the first
        // chunk.
        if (editText.length() != 0) {
            Settings2.instance.messageBox.speak("");
            Settings2.instance.messageBox.setSpeechListener(speechListener);
            speakPosition = editText.getSelectionStart();
            setKeepScreenOn(true, -1);
            speakNextChunk();
        }
    }

    //Actually start speaking ...
    protected void speakNextChunk() {
        CharSequence text = editText.getText();
        // Once speakPosition reaches the last character or goes past it, an empty utterance tagged
        // "end" is queued instead of more text.
        if (speakPosition + 1 >= text.length()) {
            utteranceParams.put("utteranceId", "end");
            Settings2.instance.messageBox.speak("", utteranceParams);
        } else {
            int limit = textNavigator.findBoundary(speakPosition, sentenceEnders, true) ;
            // A boundary equal to the start means none was found, so the chunk runs to the end of
            // the text.
            if (limit == speakPosition)
                limit = text.length();
            utteranceParams.put("utteranceId", speakPosition + "");
            // Example: from offset 0 with the first boundary at 3000, the chunk is too long, so
            // the search restarts at 1900 for a space or a sentence ender. A result of 1950 is
            // used; any result past 2000 is cut at exactly 2000.
            if (limit - speakPosition > 2000) {     //Chunk too long, look for a better delimiter (space)
                limit = textNavigator.findBoundary(speakPosition + 1900, " " + sentenceEnders, false) ;
                if (limit - speakPosition > 2000)
                    limit = speakPosition + 2000;
            }
            Settings2.instance.messageBox.speak(text.subSequence(speakPosition, limit).toString(), utteranceParams);
            // The next call continues from where this chunk ended.
            speakPosition = limit;
        }
    }

    protected boolean onSpeakKey() {
        // Runs when the keyboard toggle button is touched; it enables or advances the keyboard.
        moveCursor(1);
        return true;
    }

    @Override
    protected int remapKeyCode(int event) {
        // Controller remaps are stored under the key code plus 30000, so code 96 is looked up as
        // 30096. Codes without an entry fall through to the base mapping.
        int gamepadEvent = event + 30000;
        //remap controller keys through the configurable table

        if (Settings2.instance.keyRemap.containsKey(gamepadEvent))
            return ((Integer) Settings2.instance.keyRemap.get(gamepadEvent));
        return super.remapKeyCode(event);
    }

    //Highlight the keyboard toggle button as well
    @Override
    protected void highlightButtons(MotionEvent event) {
        super.highlightButtons(event);
        // Tracks the toggle's pressed state for single-pointer events only. A down inside its
        // window bounds activates it; an up inside, or any event outside, deactivates it.
        if (keyboardToggle != null && event.getPointerCount() <= 1) {
            int action = android.support.v4.e.r.a(event);
            int pos = event.getActionIndex();
            float x = event.getX(pos);
            float y = event.getY(pos);
            int[] coords = new int[2];
            keyboardToggle.getLocationInWindow(coords);
            boolean wasPressed = keyboardToggle.isActivated();
            if (x >= coords[0] && x <= (coords[0] + keyboardToggle.getWidth()) && y >= coords[1] && y <= (coords[1] + keyboardToggle.getHeight())) {
                if (action == MotionEvent.ACTION_DOWN)
                    keyboardToggle.setActivated(true);
                else if (action == MotionEvent.ACTION_UP)
                    keyboardToggle.setActivated(false);
            } else if (keyboardToggle.isActivated())
                keyboardToggle.setActivated(false);
            // Restyles only when the activated state changed, so repeated move events do no work.
            if (wasPressed != keyboardToggle.isActivated())
                palette.styleButton(keyboardToggle);
        }
    }

    @Override
    public void commitText(String text, boolean restoreCaret) {
        // The mark is cleared because inserted text shifts offsets. A new cursor position of 1
        // leaves the caret after the inserted text.
        this.restoreCaret = restoreCaret;
        markPosition = -1; //unmarked
        inputConnection.commitText(text, 1);
    }

    @Override
    protected void onVolumeUpEvent(boolean longTouch) {
        // Short presses and speech-only keyboards get the base behaviour. A long press points the
        // shared recognizer at this screen's listener and starts recognition, or reports that none
        // is available.
        if (keyboard.isSpeechOnly() || !longTouch)
            super.onVolumeUpEvent(longTouch);
        else if (speechRecognizer == null)
            showStaticMessage(4, "", getStringResource("msg_speechrecognizernotavailable"));
        else {
            Settings2.instance.recognizer.setRecognitionListener(speechRecognizer);
            speechRecognizer.start();
        }
    }

    //Utility method to keep the screen on or release it
    protected void setKeepScreenOn(boolean on, int from) {
        //Keep screen on
        if (on) {
            // Turning on keeps the display awake and marks speech as active.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Settings2.instance.messageBox.setSpeaking(true);
        } else if (!on && speakPosition > -1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Settings2.instance.messageBox.setSpeaking(false);
            Settings2.instance.messageBox.speak("");
            speakPosition = -1;
            Settings2.instance.feedback.pulse(1500.0, 200);  //Just feedback of finished reading
        }
    }

    @Override
    protected boolean dispatchButtonTouch(float[] ptr) {
        // Touches inside the visible keyboard toggle's window bounds are handled here, before the
        // base button handling.
        if (keyboardToggle != null && keyboardToggle.getVisibility() == View.VISIBLE) {
            int[] coords = new int[2];
            keyboardToggle.getLocationInWindow(coords);
            if (ptr[0] >= coords[0] && ptr[0] <= (coords[0] + keyboardToggle.getWidth()) && ptr[1] >= coords[1] && ptr[1] <= (coords[1] + keyboardToggle.getHeight()))
                return onSpeakKey();
        }
        return super.dispatchButtonTouch(ptr);
    }

    @Override
    public void onMenuKey() {
        // In mode 1 the menu key starts reading aloud, in mode 0 it moves to the next sentence,
        // and otherwise the base class handles it.
        if (mode == 1)
            startSpeaking();
        else if (mode == 0)
            textNavigator.moveSentence(true);
        else
            super.onMenuKey();
    }

    /**
     * Runs a context action by position, as returned by the context list or mapped from keys;
     * unknown positions are ignored.
     */
    protected void handleMenuAction(int position) {
        CharSequence text = editText.getText();
        switch (position) {
            case 500:
                // Confirm returns the text as the "text" extra. With min_length 3 and text "ab" it
                // instead shows the wrong-input message followed by 3, and the screen stays open.
                if (minLength <= 0 || text.length() >= minLength) {
                    Intent intent = new Intent();
                    intent.putExtra("text", text.toString());
                    setResult(RESULT_OK, intent);
                    if (!killMessage.equals("")) {
                        try {
                            unregisterReceiver(killReceiver);
                        } catch (Exception e) {
                        }
                    }
                    finish();
                } else
                    showMessage(1, "", getStringResource("msg_wronginput") + String.valueOf(minLength), -1);
                break;
            case 2:
                // Saves the current caret offset as one end of the range used by copy and delete.
                markPosition = editText.getSelectionStart();
                Settings2.instance.messageBox.speak(getStringResource("msg_position_saved"));
                break;
            case 3:
                deleteSelection();
                break;
            case 4:
                copySelection();
                break;
            case 5:
                pasteClipboard();
                break;
            case 6:
                // Removes diacritics: NFD splits a letter such as é into a base letter plus a
                // combining mark, and the regex drops the marks, so é becomes e. The stripped text
                // is then committed in place of the cleared content.
                editText.setText(""); //Rest is handled by listener
                String cure = Normalizer.normalize(text, Normalizer.Form.NFD);
                cure = cure.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                commitString(cure);
                break;
            case 515:   //ScanQR
                // Asks the QR screen to return what it scans; the result arrives with request code
                // 515 and is inserted at the caret.
                Intent intent = new Intent(this, QRActivity.class);
                intent.putExtra("scanandreturn", true);
                startActivityForResult(intent, 515);
                break;
            case 501:	//Cancel
            	closeScreen();
            	break;
        }
    }

    @Override
    protected void updateButtonLabels() {
        // Each icon set fills the three button labels with font glyphs; values outside 0 to 2
        // leave the labels unchanged.
        if (iconSet == 0) {
            button1Text = "\uf03f";
            button2Text = "\uf130";
            button3Text = "\uf11f";
        } else if (iconSet == 2) {
            button1Text = "\uf0b4";
            button2Text = "\uf060";
            button3Text = "\uf061";
        } else if (iconSet == 1) {
            button1Text = "\uf0b3";
            button2Text = "\uf062";
            button3Text = "\uf063";
        }
        super.updateButtonLabels();
    }

    @Override
    public void onLeftKey() {
        // In mode 1 left closes the screen, and in mode 0 it moves to the previous sentence.
        if (mode == 1)
            closeScreen();
        else if (mode == 0)
            textNavigator.moveSentence(false);
        else
            super.onLeftKey();
    }

    /**
     * Maps keypad digits to actions when the on-screen keyboard is disabled. As handled in mode 0:
     * 1 and 3 move by word, 2 and 8 by line, 4 and 6 by sentence, 7 and 9 to line start and end, 5
     * sets the mark, and 10, 11 and 12 copy, delete and paste.
     */
    protected void handleKeyAction(int position) {
        switch (position) {
            case 1:
                onCtrlLeftKey();
                break;
            case 2:
                onDownKey();
                break;
            case 3:
                onCtrlRightKey();
                break;
            case 4:
                onLeftKey();
                break;
            case 5:
                handleMenuAction(2);
                break;
            case 6:
                onMenuKey();
                break;
            case 7:
                onMoveHome();
                break;
            case 8:
                onUpKey();
                break;
            case 9:
                onMoveEnd();
                break;
            case 10:    //Copy
                handleMenuAction(4);
                break;
            case 11:    //Delete
                handleMenuAction(3);
                break;
            case 12:    //Paste
                handleMenuAction(5);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCtrlRightKey() {
        // In mode 0 this moves to the next word; other modes use the base handler.
        if (mode != 0)
            super.onCtrlRightKey();
        else
            textNavigator.moveWord(true);
    }

    /**
     * Sends a synthetic down/up pair straight to the EditText. Vertical moves keep the mark so a
     * range can span lines; any other key clears it.
     */
    public void sendKeyPress(int key) {
        editText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, key, 0));
        editText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, key, 0));
        if (key != KeyEvent.KEYCODE_DPAD_DOWN && key != KeyEvent.KEYCODE_DPAD_UP) //Vertical moves keep the mark
            markPosition = -1; //unmarked
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        // Key codes are remapped first. If the code changed, a copy of the event carries the new
        // code and keeps every other field.
        int code = remapKeyCode(event.getKeyCode());
        KeyEvent evt = event;
        if (code != event.getKeyCode())
            evt = new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(), code, event.getRepeatCount(), event.getMetaState(), event.getDeviceId(), event.getScanCode(), event.getFlags(), event.getSource());
        // Any fresh key press (not a repeat) stops reading aloud.
        if (action == KeyEvent.ACTION_DOWN && evt.getRepeatCount() == 0)
            setKeepScreenOn(false, 0);
        boolean consumed = false;
        // In mode 0 the on-screen keyboard gets the first chance at every key.
        if (mode == 0 && keyboard.handleKey(evt))
            consumed = true;
        else {
            switch (code) {
                case KeyEvent.KEYCODE_ENTER: //Shift opens the context list, Ctrl confirms
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (evt.isShiftPressed())
                            onCtrlRightKeyAlt();
                        else if (evt.isCtrlPressed())
                            onCenterClick();
                        else
                            return super.dispatchKeyEvent(evt);
                        consumed = true;
                    }
                    break;
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                case KeyEvent.KEYCODE_STAR:
                case KeyEvent.KEYCODE_POUND:
                    // Digit, star and pound keys act here only in numeric mode; otherwise they go
                    // to the base handler.
                    boolean numeric = keyboard.isNumericMode();
                    if (!numeric)
                        return super.dispatchKeyEvent(evt);
                    // On a held key only every eighth repeat counts (repeat counts 0, 8, 16 and so
                    // on), which slows auto-repeat.
                    if (action == KeyEvent.ACTION_DOWN && evt.getRepeatCount() % 8 == 0) {
                        int digit;
                        // Maps the key to 1 to 12: '1' to '9' give their own value (char '5' is
                        // 53, minus 48 is 5), star gives 10, '0' gives 11 and pound gives 12.
                        char c = evt.getNumber();
                        if (c == '*')
                            digit = 10;
                        else if (c == '0')
                            digit = 11;
                        else if (c == '#')
                            digit = 12;
                        else
                            digit = Integer.valueOf(c) - 48;
                        // The digit presses a key on the enabled keyboard, or runs the matching
                        // shortcut in handleKeyAction when the keyboard is disabled.
                        if (keyboard.isEnabled())
                            keyboard.pressDigit(digit);
                        else
                            handleKeyAction(digit);
                    } else if (action == KeyEvent.ACTION_UP && keyboard.isEnabled()) {
                        // A release is only passed to an enabled keyboard.
                        keyboard.release(false);
                    }
                    consumed = true;
                    break;
                default:
                    return super.dispatchKeyEvent(evt);
            }
        }
        return consumed;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consumed = true;
        // When preference S_10097 is 3, every touch is consumed and ignored.
        int c = Settings2.instance.preferences.getInt("S_10097", 0);
        if (c != 3) {
            setKeepScreenOn(false, 0);
            // A locked screen only announces how to unlock. Otherwise touches go to the keyboard
            // in mode 0 with icon set 0, and to the base handler when the keyboard declines them
            // or in any other state.
            if (Settings2.instance.screenLocked)
                Settings2.instance.messageBox.speak(getStringResource("msg_unlock_screen"));
            else if (iconSet != 0 || mode != 0 || !keyboard.handleKey(ev))
                consumed = super.dispatchTouchEvent(ev);
        }
        return consumed;
    }

    @Override
    public void onCtrlLeftKey() {
        // Counterpart of onCtrlRightKey: in mode 0 it moves back by one word.
        if (mode != 0)
            super.onCtrlLeftKey();
        else
            textNavigator.moveWord(false);
    }

    //Enable or switch cursor keyboard
    protected void moveCursor(int newIndex) {
        // A speech-only keyboard is never moved or enabled.
        if (!keyboard.isSpeechOnly()) {
            boolean wasEnabled = keyboard.isEnabled();
            int index = newIndex;
            // A scroll offset saved by onTouchUpper replaces the requested index once, and only
            // when the keyboard was disabled.
            if (!wasEnabled && scrollOffset > 0) {
                index = scrollOffset;
                scrollOffset = 0;
            }
            keyboard.setIndex(index);
            editText.requestFocus();
            // When this call enables the keyboard, a "0" is committed and then removed by a DEL
            // press with restoreCaret and keepDeleting set, so the text ends as before. The caret
            // sits past the inserted character, so moveCursorToStart takes its DEL branch.
            if (!wasEnabled && keyboard.isEnabled()) {
                commitText("0", true);
                moveCursorToStart(true);
            }
            // When the enabled state changes, the toggle hides while the keyboard is enabled and
            // the buttons switch between icon sets 0 and 1.
            if (button1 != null && keyboard.isEnabled() != wasEnabled) { //need to re-style buttons
                keyboardToggle.setVisibility(keyboard.isEnabled() ? View.GONE : View.VISIBLE);
                iconSet = keyboard.isEnabled() ? 0 : 1;
                updateButtonLabels();
                editText.requestFocus();
            }
        }
    }

    @Override
    public void onDismissRequested(boolean initial) {
        // Announcement flags default to 255, all on: 1 adds the title, 4 a feedback pulse when
        // blocked, 8 the keyboard suffix, 16 the keyboard label and 64 the edit role.
        int config = Settings2.instance.preferences.getInt("S_10103", 255);
        if (blocked && (config & 4) > 0)
            Settings2.instance.feedback.pulse(20, true);
        String text = "";
        int textLength = editText.length();
        String keyboardName = keyboard.getLabel();
        if ((config & 1) > 0)
            text += titleView.getText() + " ";
        if ((config & 64) > 0)
            text += getStringResource("role_edit") + ", ";
        // The keyboard name from Utils is spoken whatever the flags are.
        text += Utils.getKeyboardName() + ", ";
        if ((config & 16) > 0)
            text += keyboardName + ", ";
        // A positive minimum length adds an announcement that the field cannot be empty.
        if (minLength > 0)
            text += getStringResource("msg_canotbeempty") + ", ";

        if ((config & 8) > 0 && !"".equals(keyboardName))
            text += keyboard.getSuffix();
        // Text over 500 characters, or the first announcement, reports the length. Text under 500
        // characters is read out, passed through formatText when spellSaysStrings is set.
        if (textLength > 500 || initial) {
            text += String.format(getStringResource("msg_bigedit"), textLength);
        }
        if (textLength < 500) {
            if (spellSaysStrings) {
                text += Settings2.instance.messageBox.formatText(editText.getText().toString(), true);
            } else {
                text += editText.getText();
            }
        }
        Settings2.instance.messageBox.speak(text);
    }

    @Override
    public void onUpKey() {
        //scroll by one line
        if (mode == 1)
            moveCursor(1);
        else if (mode != 0)
            super.onUpKey();
        else {
            sendKeyPress(KeyEvent.KEYCODE_DPAD_DOWN);
            textNavigator.moveLine();
        }
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onDownKey() {
        // Mirror of onUpKey: mode 1 moves the keyboard back by one step, and mode 0 moves by a
        // line.
        if (mode == 1)
            moveCursor(-1);
        else if (mode != 0)
            super.onDownKey();
        else {
            sendKeyPress(KeyEvent.KEYCODE_DPAD_UP);
            textNavigator.moveLine();
        }
    }

    @Override
    public void onMoveHome() {
        // In mode 0 this jumps to the start of the current line; other modes use the base handler.
        if (mode != 0)
            super.onMoveHome();
        else
            textNavigator.moveToLineStart();
    }

    @Override
    public void moveCursorToStart(boolean restore) {
        // Despite its name, this deletes the one character before the caret with a DEL press. At
        // offset 0 it only announces the start, and speech-only keyboards are left alone;
        // keepDeleting records the restore flag before the DEL is sent.
        if (!keyboard.isSpeechOnly()) {
            int caret = editText.getSelectionStart();
            if (caret == 0)
                Settings2.instance.messageBox.speak(getStringResource("pos_begining"));
            else {
                keepDeleting = restore;
                sendKeyPress(KeyEvent.KEYCODE_DEL);
            }
        }
    }

    @Override
    public void onMoveEnd() {
        if (mode != 0)
            super.onMoveEnd();
        else
            textNavigator.moveToLineEnd();
    }

    @Override
    public void commitString(String text) {
        // Inserts without the restore flag and clears the mark.
        commitText(text, false);
    }

    //Show context list
    @Override
    protected void onCtrlRightKeyAlt() {
        // In mode 0 this opens the context list with request code 13. A speech-only keyboard gets
        // only the view actions; other keyboards also get the confirm/cancel and edit actions,
        // with unavailable ones disabled by buildDisabledItems.
        if (mode != 0)
            super.onCtrlRightKeyAlt();
        else {
            final Intent intent = new Intent(this, ListActivity.class);
            intent.putExtra("title", getStringResource("title_edit_context"));
            intent.putExtra("position", 0);
            if (keyboard.isSpeechOnly())
                intent.putExtra("strings", new int[]{R.array.viewcontextstr});
            else
                intent.putExtra("strings", new int[]{R.array.okcancelstr, R.array.editcontextstr, R.array.viewcontextstr});
            intent.putExtra("disableditems", this.buildDisabledItems());
            startActivityForResult(intent, 13);
        }
    }

    @Override
    public void onCenterClick() {
        // A center click sets the mark in mode 1 and confirms the text (action 500) in mode 0.
        if (mode == 1)
            handleMenuAction(2);
        else if (mode != 0)
            super.onCenterClick();
        else
            handleMenuAction(500);
    }

    @Override
    protected void onHelpRequested() {
        // Help opens the same context list.
        onCtrlRightKeyAlt();
    }

    //Scrolls cursor back
    @Override
    protected void onTouchUpper() {
        // In mode 0, with buttons and the keyboard table shown, a touch whose vertical bound is at
        // or above the table's top saves the keyboard offset and moves the keyboard back by that
        // amount.
        if (mode != 0)
            super.onTouchUpper();
        else if (button1 != null && tableLayout.getVisibility() != View.GONE) {
            float y = Settings2.instance.layoutMetrics.getBounds()[1];
            int[] ep = new int[2];
            tableLayout.getLocationInWindow(ep);
            if (!(y > ep[1])) {
                scrollOffset = keyboard.getOffset();
                moveCursor(scrollOffset * -1);
            }
        }
    }

    @Override
    protected boolean onButton1() {
        // With icon set 0, button 1 deletes back; otherwise it swaps between icon sets 1 and 2.
        if (iconSet == 0) {
            moveCursorToStart(false);
        } else {
            if (iconSet == 2)
                iconSet = 1;
            else if (iconSet == 1)
                iconSet = 2;
            updateButtonLabels();
        }
        return true;
    }

    @Override
    protected boolean onButton2() {
        // Icon set 0 starts voice input as a long volume-up press; sets 1 and 2 map to down and
        // left.
        if (iconSet == 0) {
            onVolumeUpEvent(true);
        } else if (iconSet == 1) {
            onDownKey();
        } else if (iconSet == 2) {
            onLeftKey();
        }
        return true;
    }

    @Override
    protected boolean onButton3() {
        if (iconSet == 0) {
            moveCursor(1);
            // The second move runs when the first one left the keyboard disabled.
            if (!keyboard.isEnabled())
                moveCursor(1);
        } else if (iconSet == 1) {
            onUpKey();
        } else if (iconSet == 2) {
            onMenuKey();
        }
        return true;
    }

    @Override
    protected boolean onButton4() {
        onCenterClick();
        return true;
    }

    @Override
    protected void onTouchLower() {
        // In mode 1 a touch on the lower area deletes the character before the caret.
        if (mode == 1)
            moveCursorToStart(false);
        else
            super.onTouchLower();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results act: request 13 returns the chosen list position, and request
        // 515 returns a scanned QR string that is inserted at the caret.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 13:
                    Bundle bundle = data.getExtras();
                    int option = bundle.getInt("position");
                    this.handleMenuAction(option);
                    break;
                case 515:
                    String qr = data.getExtras().getString("text", "");
                    commitString(qr);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // blocked is set before the base onCreate runs.
        blocked = true;
        int[] allowed = null;
        int initIndex = 0;
        Bundle extras = null;
        Intent data = getIntent();
        String speechLocale = null;
        // A default set of allowed keyboards is written into the intent before super.onCreate.
        // This also makes extras non-null below, so allowed always gets assigned.
        if (data.getIntArrayExtra("allowedkeyboards") == null)
            data.putExtra("allowedkeyboards", new int[]{-1, 0, 1, 2, 3});
        setIntent(data);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        this.findViewById(R.id.activityRoot).setBackgroundColor(Color.parseColor(palette.background));
        Settings2.instance.viewStyler.apply(this, this.findViewById(R.id.LinearLayout1));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        editText = (EditText) findViewById(R.id.EditText1);
        titleView = (TextView) findViewById(R.id.EditorTitle);
        keyboardToggle = (Button) findViewById(R.id.editorEnableKeyboard);
        textNavigator = new AudioFileFilter(editText);
        textNavigator.setSpellSays(this.spellSaysStrings);
        int scheme = Settings2.instance.preferences.getInt("font_scheme", 0);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Settings2.instance.fontSizes[scheme][2]);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Settings2.instance.fontSizes[scheme][3]);
        shadeView = findViewById(R.id.EditorShade);
        this.findViewById(R.id.titleSeparator).setBackgroundColor(Color.parseColor(palette.separator));
        // The context button is shown when preference S_10063 is on, and always in locked mode.
        if (blocked && Settings2.instance.preferences.getBoolean("S_10063", false))
            contextButton = (Button) findViewById(R.id.editorContextMenu);
        if (isLockedMode()) {
            if (contextButton == null && blocked)
                contextButton = (Button) findViewById(R.id.editorContextMenu);
            //for the screen locked mode - we need to display buttons, that are lacking here
            LinearLayout holder = (LinearLayout) findViewById(R.id.buttonsHolder);
            holder.setVisibility(View.VISIBLE);
            holder.setBackgroundColor(Color.parseColor(palette.buttonBar));
            button1 = (Button) findViewById(R.id.cursorButton1);
            button2 = (Button) findViewById(R.id.cursorButton2);
            button3 = (Button) findViewById(R.id.cursorButton3);
            button4 = (Button) findViewById(R.id.cursorButton4);
            findViewById(R.id.buttonsSeparator).setBackgroundColor(Color.parseColor(palette.separator));
            if (button4Text.length() == 0) // Center button needs a placeholder label here
                button4Text = "\uf00f";
        }
        if (button1 != null)
            button1.setTypeface(typeface);
        if (button2 != null)
            button2.setTypeface(typeface);
        if (button3 != null)
            button3.setTypeface(typeface);
        if (button4 != null)
            button4.setTypeface(typeface);
        if (keyboardToggle != null) {
            keyboardToggle.setTypeface(typeface);
            keyboardToggle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Settings2.instance.fontSizes[0][4]); //Incsrease letter size to be big
            keyboardToggle.setText(Html.fromHtml("<b>\uf11c</b>"));
            palette.styleButton(keyboardToggle);
        }
        editText.requestFocus();

        tableLayout = (TableLayout) findViewById(R.id.tableLayout1);
        extras = getIntent().getExtras();
        if (extras != null) {
            int inputType = extras.getInt("inputtype", -1);
            if (inputType != -1) {
                editText.setInputType(inputType);
            }
            if (extras.getBoolean("html", false))
                editText.setText(Html.fromHtml(extras.getString("text", "")));
            else
                editText.setText(extras.getString("text", ""));
            EditorInfo info = new EditorInfo();
            // The initial caret is the position extra, defaulting to the end of the text. The
            // InputConnection used for all later edits is built from the EditText here.
            info.initialSelEnd = extras.getInt("position", editText.length());
            editText.setSelection(info.initialSelEnd);
            inputConnection = editText.onCreateInputConnection(info);
            String title = extras.getString("title", "");
            minLength = extras.getInt("min_length", 0);
            if (!title.equals(""))
                if (minLength == 0)
                    titleView.setText(title);
                else
                    titleView.setText(Html.fromHtml(title + "<font color='red'>*</font>"));
            allowed = extras.getIntArray("allowedkeyboards");
            initIndex = extras.getInt("kbdindex", 0);
            killMessage = extras.getString("kill_msg", "");
            speechLocale = extras.getString("keyslocale", null);
        }
        // Chooses the preference key for the keyboard: S_10019 normally, or S_10081 or S_10080
        // when exactly two keyboards are allowed and the second is 4 or 3.
        int result = 10019;
        if (allowed.length == 2) {
            if (allowed[1] == 4)
                result = 10081;
            else if (allowed[1] == 3)
                result = 10080;
        }
        keyboardSetting = Settings2.instance.preferences.getInt("S_" + result, 0);
        keyboard = createKeyboard(this, allowed, keyboardSetting);
        // A speech-only keyboard greys the body text and starts on icon set 1; otherwise a
        // keyslocale extra sets the keyboard locale.
        if (keyboard.isSpeechOnly()) {
            bodyForeground = palette.disabledText;
            iconSet = 1;
        } else if (speechLocale != null)
            keyboard.setLocale(speechLocale);
        if (titleBackground.equals(""))
            titleBackground = palette.titleBackground;
        titleView.setBackgroundColor(Color.parseColor(titleBackground));
        if (titleForeground.equals(""))
            titleView.setTextColor(Color.parseColor(palette.titleText));
        else
            titleView.setTextColor(Color.parseColor(titleForeground));
        if (!"".equals(bodyBackground))
            editText.setBackgroundColor(Color.parseColor(bodyBackground));
        else
            editText.setBackgroundColor(Color.parseColor("#00000000"));
        if (bodyForeground.equals(""))
            editText.setTextColor(Color.parseColor(palette.bodyText));
        else
            editText.setTextColor(Color.parseColor(bodyForeground));
        if (contextButton != null) {
            contextButton.setTypeface(typeface);
            contextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Settings2.instance.fontSizes[0][2]); //Incsrease letter size to be big
            contextButton.setText(Html.fromHtml("<b>\uf0c9</b>"));
            contextButton.setVisibility(View.VISIBLE);
            palette.styleButton(contextButton, Color.parseColor(titleBackground));
        }
        // The soft keyboard stays hidden, except on one device model once setup steps 3 and 4 are
        // complete.
        int softMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        if ("LenovoA588t".equals(Build.MODEL) && VizardActivity.isStepComplete(4) && VizardActivity.isStepComplete(3))
            softMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        this.getWindow().setSoftInputMode(softMode);
        // The kbdindex extra sets the keyboard case, unless preference S_10064 is off, which
        // forces case 0.
        int inputCase = initIndex;
        if (!Settings2.instance.preferences.getBoolean("S_10064", true))
            inputCase = 0; //default
        keyboard.setCase(inputCase);
        if (!keyboard.isSpeechOnly() && !keyboard.isEnabled() && button1 != null) {
            keyboardToggle.setVisibility(View.VISIBLE);
            editText.requestFocus();
        }
        keyboard.start();
        if (button1 != null)
            updateButtonLabels();
        helpText = getStringResource("msg_help_editor") + helpText;
        // The kill receiver is registered for the kill_msg action. Without one the field is set to
        // null, and closeScreen checks killMessage before unregistering.
        if (!killMessage.equals("")) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(killMessage);
            registerReceiver(killReceiver, filter);
        } else
            this.killReceiver = null;
        // The text watcher is added after the initial text is set, so loading that text does not
        // reach it.
        editText.addTextChangedListener(this.textWatcher);
        // Voice input is prepared only when a shared recognizer exists and the keyboard is not
        // speech only; otherwise long presses report it as unavailable.
        if (Settings2.instance.recognizer != null && !keyboard.isSpeechOnly())
            speechRecognizer = new SpeechRecognizerHelper(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any reading still in progress.
        setKeepScreenOn(false, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume stops reading, reattaches the keyboard to the table at index 0, announces
        // the editor and schedules ResumeTask two seconds later.
        setKeepScreenOn(false, 0);
        keyboard.attach(tableLayout);
        keyboard.setIndex(0);
        onDismissRequested(false);
        new Handler().postDelayed(new ResumeTask(this), 2000);
    }

    @Override
    protected void onCloseRequested() {
        super.onCloseRequested();
        // Stops voice input when it was prepared in onCreate.
        if (speechRecognizer != null)
            speechRecognizer.stop();
    }

}
