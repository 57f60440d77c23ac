/*
 * Runs a full-screen text editor driven by an exchangeable on-screen keyboard, hardware keys,
 * touch gestures, voice input and a remote input device, and speaks insertions and deletions as
 * they happen. canHandleIntent builds the views from the launching intent's extras, picks a
 * keyboard through createKeyboard and attaches EditWatcher; the keyboards then call back through
 * the ReaderHost methods, which forward to commitText and deleteBackward. Both of those edit
 * through inputConnection, so EditWatcher sees every change and announces it. The inherited state
 * field routes gestures and keys: 0 moves the cursor, 1 runs editor commands, and any other value
 * goes to the superclass. Continuous reading chains speakNextChunk calls from the speech engine's
 * utterance callbacks, and handleAction(500) hands the text back to the caller.
 */
package app.editor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.ocr.BarcodeScanner;
import app.tabs.TabBarController;
import app.translator.TranslationManager;
import app.translator.TranslatorActivity;
import app.drasaren.SmartPhraseStore;
import app.drasaren.SmartPhraseActivity;
import app.remote.control.RemoteInputController;
import app.remote.control.RemoteInputListener;
import app.incall.DialerScreen;
import app.mail.compose.MailAccountList;
import app.mail.compose.ComposeMailActivity;
import app.settingscheck.SettingsCheckScreen;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;
import sk.rentario.corvus.screenreader.MyAccessibilityService;

/**
 * Passes itself to the keyboard objects as their ReaderHost, so each keyboard edits the field by
 * calling back into this activity. As a RemoteInputListener it also lets a connected remote device
 * deliver finished text through onTextCommit.
 */
public class EditorActivity extends KioskActivity implements RemoteInputListener, ReaderHost{
	/** Texty ulozene podla kluca */
	public static HashMap<String, String> cache = new HashMap<String, String>(100);
	/** NATO phonetic alphabet */
	public static HashMap<String, String> phoneticAlphabet = new HashMap<String, String>();
	
	/** Titulok editora */
	public TextView titleView;
	/** Vstupne textove pole */
	public EditText editText;
	/** Holder pre klavesnicu*/
	public FrameLayout keyboardFrame; 
	/** Klavesnica*/
	public KeyboardMode keyboard;
	/** Klavesnica na zmenu typu inputu. */
	public KeyboardMode secondaryKeyboard = null;
	/** Spojenie na vkladanie textu do editora */
	public InputConnection inputConnection = null;
	/** Index zaciatku oznacenia */
	public int selectionIndex = -1;
	/** Minimalna dlzka textu */ 
	public int minLength = 0;
	/** Ak je true tak sa neohlasi nasledne mazanie a resetuje sa na false*/
	public boolean skipNextChange = false;
	/** Ak je true tak sa vlozeny text neprecita */
	public boolean suppressSpeech = false;
	/** Index textu, na ktorom sa prave nachadza pri citani */
	public int speechPosition = -1;
	/**Parameters map for TextToSpeech utterances*/
	public HashMap<String,String> utteranceParams = new HashMap<String,String>();
	/** Zoznam ukoncovacich znakov viet */
	public String sentenceEnds = ".?!\n";
	/** Spefialny handler */
	public Handler handler = new Handler();
	/** Typ klavesnice. */
	public int keyboardType = 0;
	// InputController
	/** Navigator */
	public TextNavigator inputController = null;
	/** Speech recognizer */
	public TextCallbackAdapter voiceRecognizer = null;
	/** Rezim tlacidiel: 0 klavesnica, 1 alebo 2 pohyb kurzora */
	public int inputMode = 0;
	/** Index klavesnice pred jej skrytim */
	public int savedIndex = 0;
	/** Akcia, ktoru vyziada pri vrateni */
	public String resultAction = null;
	/** Key pre cache */
	public String cacheKey = null;
	/**Dlzka textu, nad ktoru sa text pri ohlaseni neprecita*/
	public int longTextLimit = 500;
	/**
	 * Najdena url, email alebo telefonne cislo pod kurzorom. */
	public String matchText = null;
	/**
	 * Typ najdeneho textu. Ak je 1 tak url, 2 tak email a 3 tak telefon. */
	public int matchType = 0;
	/** Regex pattern pre detekciu url */
	public Pattern urlPattern = null; 
	/** Regex pattern pre detekciu emailu */
	public Pattern emailPattern = null;
	/** Regex pattern pre detekciu tel. cisla */
	public Pattern phonePattern = null;
	/** True while the editor was started for a result. */
	public boolean handlingResult = false;
	/** Listener akcelerometra. */
	public OrientationListener shakeDetector = new OrientationListener();
	/** Posledne zadane slovo */
	public String currentWord = "";
	/**Listener for TextToSpeech API*/
	public UtteranceProgressListener utteranceListener = new UtteranceProgressListener(){
        // Only the trailing utterance with id "end", which speakNextChunk queues once the text is
        // used up, ends reading. Each normal chunk already requests its successor from onStart, so
        // finished chunks need no handling here.
        @Override
        public void onDone(String utteranceId) {
                if(!utteranceId.equals("end"))
                        return;
                handler.post(new Runnable() {
                        @Override
                        public void run(){
                                // Posted through handler rather than run on the speech callback
                                // thread. Because the reason is not 0, setSpeakingState resets
                                // speechPosition, restores the normal rate and detaches this
                                // listener.
                                setSpeakingState(false, 1);
                        }
                });
        }
        @Override
        public void onError(String utteranceId) {
        }
        // Every id other than "end" is the text offset where its chunk begins, because
        // speakNextChunk stores speechPosition as the id. This lets the cursor follow the voice,
        // and the next chunk is requested as soon as the current one starts.
        @Override
        public void onStart(final String utteranceId) {
                if(utteranceId.equals("end"))
                        return;
                // The cursor move and the next chunk go through handler, which belongs to the
                // thread that created this activity object, rather than the speech callback thread.
                handler.post(new Runnable() {
                        @Override
                        public void run(){
                                // speechPosition is -1 once setSpeakingState has stopped reading,
                                // so a late callback must neither move the cursor nor restart the
                                // chain.
                                if (speechPosition == -1)
                                        return;
                                try{
                                        // A non-numeric id, or an offset beyond text that has
                                        // since been shortened, throws here; the exception is
                                        // ignored and reading continues without moving the cursor.
                                        editText.setSelection(Integer.valueOf(utteranceId));
                                }
                                catch(Exception e) {
                                }
                                speakNextChunk();
                        }
                });
        }
	};
	
	/**
	 *  Listener pre vstupny text. 
	 */
	public EditWatcher textWatcher = new EditWatcher();
	/**
	 * Countdown timer pre resetovanie aktualneho slova. 
	 */
	public CountDownTimer refreshTimer = new CountDownTimer(500, 500) {
	     @Override
	     public void onTick(long millisUntilFinished) {
	     }
	
	     // A single 500 ms countdown with no per-tick work. updateCurrentWord(true) cancels and
	     // restarts it after every cursor move or edit, so the phrase lookup runs only once input
	     // has paused for half a second.
	     @Override
	     public void onFinish() {
	    	updateCurrentWord(false);
	     }
	};
	
	/**
	 * Vrati true ak je kluc v cache.
	 */
	public static boolean hasCachedValue(String key){
		return cache.containsKey(key);
	}
	
	/**
	 * Maps a keyboard type number to an implementation. Types 4 and 5 are honoured only while
	 * AppUtils.isUserLocked() is false, and every other value, including 0, gives GridKeyboard.
	 * Example: type 5 with a locked user falls through to GridKeyboard, and so does type 7.
	 */
	public static KeyboardMode createKeyboard(ReaderHost readerHost, int[] modes, int keyboardType) {
		if (keyboardType == 2)
			return new TouchKeyboard(readerHost, modes);
		if (keyboardType == 1)
			return new GestureKeyboard(readerHost, modes);
		if (keyboardType == 3)
			return new HybridKeyboard(readerHost, modes);
		if (keyboardType == 4 && !AppUtils.isUserLocked())
			return new ChoosingKeyboard(readerHost, modes);
		if (keyboardType == 5 && !AppUtils.isUserLocked())
			return new BrailleKeyboard(readerHost, modes);
		if (keyboardType == 6)
			return new QwertyKeyboard(readerHost, modes);
		return new GridKeyboard(readerHost, modes);
	}
	
	/**
	 * Vymaze z cache zadany kluc. 
	 */
	public static void removeCachedValue(String key){
		if (cache.containsKey(key))
			cache.remove(key);
	}

	/**
	 * Vrati text zo schranky.
	 */
	public static String getClipboardText(Context context){
		// Joins the text of every item in the primary clip with no separator. A missing clipboard
		// service or an empty clip yields "", and getDisabledItems relies on that value to grey
		// out paste.
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard == null)
			return "";
		ClipData data = clipboard.getPrimaryClip();
		if (data == null || data.getItemCount() == 0)
			return "";
		String result = "";
		for (int i = 0; i < data.getItemCount(); i++)
			result += data.getItemAt(i).coerceToText(AppContext.instance.context);
		return result;
	}
	/**
	 * Zisti ci je kluc v cache. Ak nie je tak sa vrati to co je v default.
	 */
	public static String getCachedOrDefault(String key, String defaultValue){
		// containsKey is checked instead of testing for null, so a key stored with a null value
		// returns null rather than the default.
		if (cache.containsKey(key)){
			return cache.get(key);
		}
		return defaultValue;
	}
	/**
	 * Zisti typ obsahu pod kurzorom a vykona prislusnu akciu.
	 */
	private void performMatchAction(){
		// Reached through runInBackground from onVolumeLongPress. detectMatchType also fills
		// matchText, which openMatch then reads.
		matchType = detectMatchType();
		if (matchType == 0)
			showNotice(1, "", translate("msg_notactivelement"));
		else
			openMatch();
	}
	/**
	 * Ukonci tuto aktivitu bez ulozenia textu do cache.
	 */
	private void resetSession(){
		// Clearing cacheKey first stops onTextEntered, deleteBackward and applyResult from writing
		// this text into the cache while the activity closes.
		cacheKey = null;
		finishActivity();
	}
	/**
	 * Vlozi text zo schranky.
	 */
	private void pasteClipboard() {
		// speak commits non-silently, so EditWatcher reads the pasted text aloud before the
		// "pasted" confirmation is spoken.
		speak(getClipboardText(getContextHost()));
		AppContext.instance.speech.speak(translate("msg_pasted"));
	}
	/**
	 * Zacne cakat kym sa appka nevrati do foregroundu, az potom vlozi to co je v schranke.
	 */
	private void waitAndPaste(){
		// Runs on the worker thread started by pasteFromClipboard. It polls hasFocus up to 20
		// times, 10 ms apart (about 200 ms in total), and posts the paste to the UI thread only
		// once window focus is back. If focus does not return within that time, nothing is pasted.
		final int count = 20;
		int i = 0;
		while (i < count){
			i += 1;
			try{
				// An interrupted sleep is ignored and counts as one of the 20 polls.
				Thread.sleep(10);
			}
			catch(Exception ex){}
			// kontrola ci sme sa vratli do aplikacie
			if (hasFocus()){
				 runOnUiThread(() -> pasteClipboard());
				break;
			}
		}
	}
	/**
	 * Loadne zoznam
	 */
	public static void loadPhoneticAlphabet(boolean load){
		// Passing true clears the map first and forces a reload; passing false keeps an already
		// filled map. The localized string is a comma-separated word list, and each word is stored
		// under its lowercased first character.
		if (load)
			phoneticAlphabet.clear();
		if (phoneticAlphabet.size() > 0)
			return;
		String[] words =  AppUtils.getLocalizedString("natophoneticalphabet").split(",");
		for (int i = 0; i < words.length; i++){
			// Entries of one character or fewer are skipped. A later word with the same initial
			// replaces an earlier one.
			if (words[i] != null && words[i].length() > 1)
				phoneticAlphabet.put(words[i].substring(0, 1).toLowerCase(), words[i]);
		}
	}
	/** 
	 * Hodi zadanu hodnotu do cache pre zadany kluc.
	 */
	public static void putCachedValue(String key, String value){
		cache.put(key, value);
	}
	/**
	 * Skopiruje zadany text do schranky.
	 */
	public static void copyToClipboard(Context context, String text){
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Without a clipboard service the text is dropped silently.
		if (clipboard != null)
		   clipboard.setPrimaryClip(ClipData.newPlainText("", text));
	}
	/**
	 * Prevedie znak na slovo z hlaskovacej abecedy.
	 */
	public static String spellPhonetic(String text){
		// The lowercased text is looked up directly, so only a one-character string can match a
		// key. An uppercase input gets a space and the localized msg_capital word appended.
		// Example: "B" becomes the word stored under "b" followed by the capital marker, while a
		// character with no entry is returned unchanged.
		if (text == null)
			return text;
		// Loads lazily on first use; the false argument keeps any map that is already filled.
		if (phoneticAlphabet.isEmpty())
			loadPhoneticAlphabet(false);
		String lower = text.toLowerCase();
		if (phoneticAlphabet.containsKey(lower))
			return phoneticAlphabet.get(lower) + (!text.equals(lower) ? " " + AppUtils.getLocalizedString("msg_capital") : "");
		return text;
	}
	
	/**
	 * Copies the text between the mark set by markSelectionStart and the cursor to the clipboard
	 * and confirms by voice. The ends are swapped when the mark lies after the cursor, and the
	 * upper end is clamped to the text length. Returns false and copies nothing when no mark is
	 * set. readAll and handleAction(511) both land here.
	 */
	@Override
	public boolean isSpeaking(){
        if (selectionIndex == -1)
            return false;
        CharSequence text = editText.getText();
        int currentPosition = editText.getSelectionStart();
        int fromIndex = selectionIndex;
        int toIndex = currentPosition;
        if (fromIndex > toIndex){
            int temp = toIndex;
            toIndex = fromIndex;
            fromIndex = temp;
        }
        if (toIndex > text.length())
            toIndex = text.length();
        copyToClipboard(getContextHost(), text.subSequence(fromIndex, toIndex).toString());
        AppContext.instance.speech.speak(translate("msg_copyed"));
		return true;
	}
	
	/**
	 * Intentionally does nothing in the editor.
	 */
	@Override
	public void highlightRange(int fromIndex, int toIndex) {}

	// ReaderHost callbacks, which the keyboards call under the names CorvusIME implements them with.
	@Override
	public void setAutoScroll(boolean silent) { deleteBackward(silent); }
	/**
	 * The silent flag only tells EditWatcher not to speak the inserted text; the text is still
	 * committed at the cursor.
	 */
	@Override
	public void speakText(String text, boolean silent) { commitText(text, silent); }
	/**
	 * showMessage is how a keyboard reports finished input, which caches the text and may
	 * broadcast it (see onTextEntered).
	 */
	@Override
	public void showMessage(String text) { onTextEntered(text); }
	/**
	 * hideMessage confirms the editor and returns the text as the result, while onStartReading
	 * below closes it without a result.
	 */
	@Override
	public void hideMessage() { onDoneAction(); }
	@Override
	public void onStartReading() { onCancelAction(); }
	/**
	 * stopReading and pauseReading map to the clipboard paste and to setting the selection mark.
	 */
	@Override
	public void stopReading() { pasteFromClipboard(); }
	@Override
	public void pauseReading() { markSelectionStart(); }
	@Override
	public void resumeReading() { onSpecialPress(); }
	@Override
	public void updateUi() { showDrasaRen(); }
	/**
	 * getText returns the word around the cursor from TextNavigator, not the whole field.
	 */
	@Override
	public String getText() { return getCurrentWord(); }
	@Override
	public String getSelectedText() { return inputController.getSelectedText(); }
	/**
	 * Both report false unconditionally for the keyboards' benefit.
	 */
	@Override
	public boolean hasText() { return false; }
	@Override
	public boolean isScrolling() { return false; }
	/**
	 * readAll copies the marked range and readCurrent deletes it; both return whether a mark
	 * existed.
	 */
	@Override
	public boolean readAll() { return isSpeaking(); }
	@Override
	public boolean readCurrent() { return isReading(); }
	/**
	 * Replays the first entry of the shared speech history, and does nothing when the history is
	 * empty.
	 */
	@Override
	public void repeatLast() {
		if (!AppContext.instance.speech.getHistory().isEmpty())
			AppContext.instance.speech.speak(AppContext.instance.speech.getHistory().getFirst());
	}
	
	@Override
	public boolean isPaused(){
		return false;
    }
    
	/**
	 * Deletes the text between the mark and the cursor. When the mark precedes the cursor the
	 * count is taken behind the cursor, otherwise ahead of it. Example: mark 3 with the cursor at
	 * 8 deletes 5 characters before the cursor. Returns false with no mark, with a disabled
	 * keyboard, or when the mark lies beyond the current text.
	 */
	@Override
	public boolean isReading() {
        if (selectionIndex == -1 || keyboard.isDisabled())
            return false;
        CharSequence text = editText.getText();
        if (selectionIndex > text.length())
            return false;
        int backCount = 0;
        int foreCount = 0;
        int currentPosition = editText.getSelectionStart();
        if (selectionIndex > currentPosition)
            foreCount = selectionIndex - currentPosition;
        else
            backCount = currentPosition - selectionIndex;
        // The deletion goes through inputConnection, so EditWatcher announces the removed
        // characters.
        inputConnection.deleteSurroundingText(backCount, foreCount);
        // Clears the mark so a second call cannot delete again.
        selectionIndex = -1;
		return true;
	}

	/**
	 * Request codes match the launches made in this class: 7 symbol list, 13 context menu, 39
	 * security code, 155 keyboard layouts, 515 barcode scanner, 107 mail accounts, 108 phrase
	 * chooser. Only codes 7 and 515 fall through to insert text at the cursor; any result other
	 * than RESULT_OK is ignored.
	 */
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK)
			return;
		String text;
		switch (requestCode){
			case 7:
				// vybrany znak podla kodu
				text = new String(new int[]{data.getIntExtra("position", 0)}, 0, 1);
				break;
			case 13:
				// The chosen menu entry's "position" is passed as an action code to handleAction.
				handleAction(data.getExtras().getInt("position"));
				return;
			case 39:
				// zisti ci password bol dobre
				if (!checkSecurityCode(data.getExtras().getString("text", ""), 39))
					return;
				openMatch();
				return;
			case 155:
				// Selects the chosen layout, redraws it with a zero move, and re-announces the
				// editor with the character count forced.
				keyboard.setCell(data.getExtras().getInt("position", 0));
				keyboard.moveCell(0);
				onPendingAction(true);
				return;
			case 515:
				text = data.getExtras().getString("text", "");
				break;
			case 107:
				// The account list returns a backtick-separated record; openAccountPicker parses
				// its first field.
				openAccountPicker(data.getExtras().getString("result"));
				return;
			case 108:
				applyResult(data.getExtras());
				return;
			default: return;
		}
		speak(text);
	}

	public boolean isPreviousHandled() {
		return false;
	}

	/**
	 * Sets up the editor from the launching intent and returns false when the superclass rejects
	 * it. The order matters here: handlingResult and the default allowed modes are set before
	 * super.canHandleIntent sees the intent, the layout is inflated before views are looked up,
	 * and the keyboard is created only after its type is resolved from settings.
	 */
	@Override
	public boolean canHandleIntent(Intent info) {
		handlingResult = true;
		// Callers that give no allowed modes get {-1, 0, 1, 2, 3}, which is read back into modes
		// from the bundle further down.
		if (info.getIntArrayExtra("allowedkeyboards") == null)
			info.putExtra("allowedkeyboards", new int[]{-1, 0, 1, 2, 3});
		
		// A broadcast to this receiver closes the editor through handleAction(501), without a
		// result.
		killReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent){
				EditorActivity.this.handleAction(501);
			}
			
		};
		if (!super.canHandleIntent(info))
			return false;
		// With no activity the layout is not inflated and window sizing is skipped; the view
		// lookups that follow still go through getChildView.
		if (activity != null)
			activity.setContentView(R.layout.activity_editor);
		this.getChildView(R.id.activityRoot).setBackgroundColor(Color.parseColor(colors.screenBackground));
		if (activity != null){
			AppContext.instance.deviceProfile.adjustView(activity, getChildView(R.id.LinearLayout1));
			activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		editText = (EditText)getChildView(R.id.EditText1);
		titleView = (TextView) getChildView(R.id.EditorTitle);
		gestureHandler.iconButton =((Button)getChildView(R.id.editorEnableKeyboard));
		inputController = new TextNavigator(editText);
		inputController.setAutoTranslate(spellSayStrings);
		int fontScheme = AppContext.instance.settings.getInt("font_scheme", 0);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[fontScheme][2]);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[fontScheme][3]);
		overlayView = getChildView(R.id.EditorShade);
		getChildView(R.id.titleSeparator).setBackgroundColor(Color.parseColor(colors.listTextColor));
		// The context-menu button is used when setting S_10063 is on, or whenever the tab bar is
		// enabled.
		if (handlingResult && AppContext.instance.settings.getBoolean("S_10063", false))
			gestureHandler.firstButton = (Button) getChildView(R.id.editorContextMenu);
		// With the tab bar enabled, the button row is shown and its four cursor buttons are
		// assigned to the second through fifth gesture slots. The fifth label gets a default glyph
		// only when it is still empty.
		if (TabBarController.isTabBarEnabled()){
			if (gestureHandler.firstButton == null && handlingResult)
				gestureHandler.firstButton =  (Button) getChildView(R.id.editorContextMenu);
			LinearLayout holder = ((LinearLayout)getChildView(R.id.buttonsHolder));
			holder.setVisibility(View.VISIBLE);
			holder.setBackgroundColor(Color.parseColor(colors.pressedColor));
			gestureHandler.secondButton = (Button) getChildView(R.id.cursorButton1);
			gestureHandler.thirdButton = (Button) getChildView(R.id.cursorButton2);
			gestureHandler.fourthButton = (Button) getChildView(R.id.cursorButton3);
			gestureHandler.fifthButton = (Button) getChildView(R.id.cursorButton4);
			getChildView(R.id.buttonsSeparator).setBackgroundColor(Color.parseColor(colors.listTextColor));
			if (gestureHandler.fifthLabel.length() == 0)
				gestureHandler.fifthLabel = "\uf00f";
			
		}
		
		if (gestureHandler.secondButton != null)
			gestureHandler.secondButton.setTypeface(KioskActivity.typeface);
		if (gestureHandler.thirdButton != null)
			gestureHandler.thirdButton.setTypeface(KioskActivity.typeface);
		if (gestureHandler.fourthButton != null)
			gestureHandler.fourthButton.setTypeface(KioskActivity.typeface);
		if (gestureHandler.fifthButton != null)
			gestureHandler.fifthButton.setTypeface(KioskActivity.typeface);
		if (gestureHandler.iconButton != null)
			gestureHandler.iconButton.setTypeface(KioskActivity.typeface);
		editText.requestFocus();
		keyboardFrame = ((FrameLayout)getChildView(R.id.keyboardFrame));
		Bundle bundle = info.getExtras();
		int[] modes = null;
		String locale = null;
		int k = 0;
		if (bundle != null){
			// Above this length, onPendingAction announces the character count instead of reading
			// the text.
			longTextLimit = bundle.getInt("saycountwhenlonger", 500);
			cacheKey = bundle.getString("cachekey", null);
			resultAction = bundle.getString("resultaction", null);
			modes = bundle.getIntArray("allowedkeyboards");
			k = bundle.getInt("kbdindex", 0);
			locale = bundle.getString("keyslocale", null);
			int input = bundle.getInt("inputtype", -1);
			if (input != -1)
				editText.setInputType(input);
			// With "html" set, the initial text is rendered from markup rather than shown
			// literally.
			if (bundle.getBoolean("html", false))
				editText.setText(Html.fromHtml(bundle.getString("text", "")));
			else
				editText.setText(bundle.getString("text", ""));
			// A fresh EditorInfo whose initialSelEnd is the requested position (the end of the
			// text by default) is passed to onCreateInputConnection. The returned connection is
			// what commitText and isReading use for every later edit.
			EditorInfo ei = new EditorInfo();
			ei.initialSelEnd = bundle.getInt("position", editText.getText().length());
			editText.setSelection(ei.initialSelEnd);
			inputConnection = editText.onCreateInputConnection(ei);
			String title = bundle.getString("title", "");
			CharSequence label = title;
			minLength = bundle.getInt("min_length", 0);
			// The title is set only when non-empty, and a minimum length adds a red asterisk to
			// mark the field as required.
			if (!label.equals("")){
				if (minLength == 0)
					titleView.setText(label);
				else
					titleView.setText(Html.fromHtml(label + "<font color='red'>*</font>"));
			}
		}
		// Urcenie klavesnice
		keyboardType = 10019;
		// The allowed modes choose which setting holds the keyboard type: S_10019 by default,
		// S_10081 when exactly two modes end with 4, and S_10080 when they end with 3. Example:
		// modes {-1, 3} reads S_10080.
		if (modes.length == 2){
			if (modes[1] == 4)
				keyboardType = 10081;
			else if (modes[1] == 3)
				keyboardType = 10080;
		}
		
		// Shake detection survives only for the default setting key.
		if (keyboardType != 10019)
			shakeDetector = null;
		
		// The setting's value now replaces keyboardType with the real type; the default of 0
		// becomes GridKeyboard in createKeyboard.
		keyboardType = AppContext.instance.settings.getInt("S_" + keyboardType, 0);
		// Type 6 is drawn in its own frame. A requested start cell whose mode is 3 is reset to
		// cell 1.
		if (keyboardType == 6){
			keyboardFrame.setVisibility(View.GONE);
			keyboardFrame = ((FrameLayout)getChildView(R.id.keyboardQwertyFrame));
			keyboardFrame.setVisibility(View.VISIBLE);
			if (k != 0 && modes.length > k && modes[k] == 3)
				k = 1;
		}
		// Vyuzivanie ineho typu klavesnice.
		keyboard = createKeyboard(this, modes, keyboardType);
		
		// A disabled keyboard makes the editor read-only: no shake detection, the disabled text
		// colour, buttons in cursor mode (inputMode 1), and a hidden keyboard frame.
		if (keyboard.isDisabled()){
			shakeDetector = null;
			bodyForeground = colors.disabledColor;
			inputMode = 1;
			keyboardFrame.setVisibility(View.GONE);
		}
		else if (locale != null)
			keyboard.setLocale(locale);
		// For types other than 5, the detector is kept only while S_10183 is on. In that case a
		// second keyboard of type 5 is prepared so onProgress can swap it in.
		if (keyboardType != 5 && shakeDetector != null && !AppContext.instance.settings.getBoolean("S_10183", false))
			shakeDetector = null;
		if (shakeDetector != null && keyboardType != 5)
			secondaryKeyboard = createKeyboard(this, modes, 5);
		// Empty colour overrides fall back to the scheme colours; "#00000000" leaves the field
		// background transparent.
		if (titleBackground.equals(""))
			titleBackground = colors.titleBackground;
		titleView.setBackgroundColor(Color.parseColor(titleBackground));
		titleView.setTextColor(Color.parseColor(titleForeground.equals("") ? colors.defaultText : titleForeground));
		editText.setBackgroundColor(Color.parseColor("".equals(bodyBackground) ? "#00000000" : bodyBackground));
		editText.setTextColor(Color.parseColor(bodyForeground.equals("") ? colors.subtitleColor : bodyForeground));
		if (gestureHandler.firstButton != null){
			gestureHandler.firstButton.setTypeface(KioskActivity.typeface);
			gestureHandler.firstButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[0][2]);
			gestureHandler.firstButton.setText(Html.fromHtml("<b>\uf0c9</b>"));
			gestureHandler.firstButton.setVisibility(View.VISIBLE);
			colors.styleButton(gestureHandler.firstButton, Color.parseColor(titleBackground));
		}
		// systemova klavesnica je skryta
		int createMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
		// On one specific device model, with setup checks 3 and 4 passing, the system soft
		// keyboard is kept visible; everywhere else it stays hidden behind the app's own keyboard.
		if ("LenovoA588t".equals(Build.MODEL) && SettingsCheckScreen.isSetupOk(4) && SettingsCheckScreen.isSetupOk(3)){
			createMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
		}
		if (activity != null)
			activity.getWindow().setSoftInputMode(createMode);
		// Type 5, or S_10064 turned off, starts on cell 0 whatever cell the caller asked for.
		if (keyboardType == 5 || !AppContext.instance.settings.getBoolean("S_10064", true))
			k = 0;
		// For type 5 with S_10268 off, onProgress(0, 1) calls onCellChanged(1) on the keyboard,
		// and the start cell then follows S_10064.
		if (keyboardType == 5 && !AppContext.instance.settings.getBoolean("S_10268", true)){
			onProgress(0, 1);
			k = AppContext.instance.settings.getBoolean("S_10064", true) ? 1 : 0;
		}
		keyboard.setCell(k);
		// The secondary keyboard always waits on cell 1.
		if (secondaryKeyboard != null)
			secondaryKeyboard.setCell(1);
		// An enabled but inactive keyboard shows the icon button so the user can bring it up.
		if (!keyboard.isDisabled() && !keyboard.isActive() && gestureHandler.secondButton != null) {
			gestureHandler.iconButton.setVisibility(View.VISIBLE);
			editText.requestFocus();
		}
		keyboard.skipToNextLetter();
		if (gestureHandler.secondButton != null)
			resetGestures();
		// The editor's help text is placed before the inherited help text.
		helpText = translate("msg_help_editor") + helpText;
		// The watcher is attached only for an editable field. Its enabled flag stays false until
		// the first key or motion event, so the initial setText and the startup announcements are
		// not spoken as edits.
		if (!keyboard.isDisabled())
			editText.addTextChangedListener(textWatcher);
		// The voice adapter exists only when a global speech recognizer is available and the field
		// is editable.
		if (AppContext.instance.speechRecognizer != null && !keyboard.isDisabled())
			voiceRecognizer = new TextCallbackAdapter(this);
		return true;
	}
	@Override
	public boolean onFirstButton() {
		onSpecialPress();
		return true;
    }

	@Override
	public void onResumeHost() {
		super.onResumeHost();
		// Returning to the screen stops any continuous reading.
		setSpeakingState(false, 0);
	}

	public boolean isNextHandled() {
		return false;
	}

	/**
	 * Po oneskoreni alebo hned zisti slovo pred kurzorom.
	 */
	public void updateCurrentWord(boolean finishIt){
		// With finishIt true, this only restarts refreshTimer, whose onFinish calls back with
		// false. With false, it looks up a stored phrase at the position just before the cursor
		// (-1 at the start of the text) and plays a tone when one is found, giving showDrasaRen
		// its key.
		if (finishIt){
			refreshTimer.cancel();
			refreshTimer.start();
			return;
		}
		currentWord = SmartPhraseStore.getInstance().matchAt(editText.getText(), editText.getSelectionStart() - 1);
		if (currentWord.length() > 0)
			AppContext.instance.tones.playDefault(30, true);
	}

	@Override
	public void onDestroyHost() {
		// Unregisters the accelerometer listener registered in onPauseHost.
		if (shakeDetector != null)
			((SensorManager) getSystemService2(Context.SENSOR_SERVICE)).unregisterListener(shakeDetector);
		super.onDestroyHost();
	}

	/**
	 * Otvori preklad oznaceneho textu.
	 */
	public void translateSelection() {
		// Needs at least two translation languages and a mark. The range is computed as in
		// isSpeaking and opened in the translator screen.
		TranslationManager translationManager = TranslationManager.getInstance();
		if (translationManager == null || translationManager.getLanguageCount() < 2){
			showNotice(1, "", translate("msg_notenoughlanguages"));
			return;
		}
		if (selectionIndex == -1)
			return;
		CharSequence text = editText.getText();
		int fromIndex = selectionIndex;
		int toIndex = editText.getSelectionStart();
		if (fromIndex > toIndex){
			int temp = toIndex;
			toIndex = fromIndex;
			fromIndex = temp;
		}
		if (toIndex > text.length())
			toIndex = text.length();
		Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("uiclassname", TranslatorActivity.class.getCanonicalName());
		intent.putExtra("texttotranslate", text.subSequence(fromIndex, toIndex).toString());
		startActivityHost(intent);
	}

	@Override
	public void onKeyActionN1() {
		// In state 1 this key opens the phrase chooser for the current word.
		if (state == 1){
			showDrasaRen();
			return;
		}
		super.onKeyActionN1();
	}

	/**
	 * Vykona prikaz podla klavesy numerickej klavesnice.
	 */
	public void executeCommand(int key) {
		switch (key){
			case 1:
				onSwipeLeftCtrl();
				return;
			case 2:
				onVolumeUpShort();
				return;
			case 3:
				onSwipeRightCtrl();
				return;
			case 4:
				onSwipeLeft();
				return;
			case 5:
				handleAction(527);
				return;
			case 6:
				onSwipeRight();
				return;
			case 7:
				onSwipeUpAction();
				return;
			case 8:
				onVolumeUpPress();
				return;
			case 9:
				onVolumeDownPress();
				return;
			case 10:
				handleAction(511);
				return;
			case 11:
				handleAction(513);
				return;
			case 12:
				handleAction(510);
				return;
			default:
				return;
		}
	}

	@Override
	public void onPauseHost() {
		try{
			// Any exception from the accessibility service call is swallowed so the rest of the
			// setup still runs.
			MyAccessibilityService.getInstance().updatePassthroughBounds(getChildView(R.id.activityRoot));
		}
		catch(Exception e){}
		super.onPauseHost();
		setSpeakingState(false, 0);
		keyboard.setView(keyboardFrame);
		if (secondaryKeyboard != null)
			secondaryKeyboard.setView(keyboardFrame);
		keyboard.moveCell(0);
		if (!silentStartup)
			onPendingAction(false);
		// The marquee starts after 2000 ms on a new handler bound to the calling thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run(){
				titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				titleView.setSelected(true);
				titleView.setMarqueeRepeatLimit(-1);
			}
		}, 2000);
		// A connected remote device gets this screen as its listener, and for an editable field it
		// also receives the title, the field and the keyboard state.
		if (RemoteInputController.getInstance().isConnected()){
			RemoteInputController.getInstance().setInputListener(this);
			if (!keyboard.isDisabled())
				RemoteInputController.getInstance().sendEditTextState(titleView.getText().toString(), editText, keyboard);
		}
		if (shakeDetector == null)
			return;
		shakeDetector.setCallback(this);
		SensorManager manager = (SensorManager) getSystemService2(Context.SENSOR_SERVICE);
		Sensor sensor = null;
		// The accelerometer is requested only while S_10268 is on. If it is requested but missing,
		// detection is dropped; with the setting off, the detector is kept but left unregistered.
		if (AppContext.instance.settings.getBoolean("S_10268", true))
			sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null)
			manager.registerListener(shakeDetector, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		else if (AppContext.instance.settings.getBoolean("S_10268", true))
			shakeDetector = null;
	}

	@Override
	public View getChildView(int id) {
		return super.getChildView(id);
	}

	/**
	 * Vrati polozky kontextoveho menu, ktore nie su dostupne.
	 */
	public int[] getDisabledItems() {
		Set<Integer> disabled = new HashSet<>();
		if (keyboard.isDisabled()){
			disabled.add(513);
			disabled.add(510);
		}
		if (selectionIndex == -1){
			disabled.add(513);
			disabled.add(511);
			disabled.add(531);
		}
		if (getClipboardText(getContextHost()).equals(""))
			disabled.add(510);
		if (activity == null){
			disabled.add(515);
			disabled.add(531);
		}
		Iterator<Integer> iterator = disabled.iterator();
		int size = disabled.size();
		int[] items = new int[size];
		for (int i = 0; i < size; i++)
			items[i] = iterator.next();
		return items;
	}

	@Override
	public boolean onSecondButton() {
		// In keyboard mode this button deletes. Otherwise it toggles between cursor modes 1 and 2
		// and relabels the buttons.
		if (inputMode == 0){
			deleteBackward(false);
			return true;
		}
		if (inputMode == 2)
			inputMode = 1;
		else if (inputMode == 1)
			inputMode = 2;
		resetGestures();
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus)
			return;
		// A read-only editor takes remote input back whenever its window regains focus.
		if (keyboard.isDisabled() && RemoteInputController.getInstance().isConnected())
			RemoteInputController.getInstance().setInputListener(this);
	}

	@Override
	public void onKeyActionR1() {
		// In state 1, keyboards are swapped only when a secondary exists, S_10019 is not 5,
		// S_10183 is on and S_10268 is off. onProgress(1, -1) returns from braille and hides the
		// shade; onProgress(-1, 1) switches to the other keyboard. In every other case "not
		// available" is spoken.
		if (state != 1){
			super.onKeyActionR1();
			return;
		}
		if (secondaryKeyboard != null){
			if (AppContext.instance.settings.getInt("S_10019", 1) != 5 && AppContext.instance.settings.getBoolean("S_10183", false) && !AppContext.instance.settings.getBoolean("S_10268", true)){
				if (keyboard instanceof BrailleKeyboard)
					onProgress(1, -1);
				else
					onProgress(-1, 1);
				return;
			}
		}
		AppContext.instance.speech.speak(getString2(R.string.msg_not_available));
	}

	@Override
	public boolean onFourthButton() {
		// In keyboard mode this moves the keyboard one step forward, and a second step is taken if
		// it is still inactive. Mode 1 moves one line down and mode 2 one character right.
		if (inputMode == 0){
			showKeyboard(1);
			if (!keyboard.isActive())
				showKeyboard(1);
		}
		else if (inputMode == 1)
			onVolumeUpPress();
		else if (inputMode == 2)
			onSwipeRight();
		return true;
	}

	/**
	 * Vykona akciu z kontextoveho menu alebo z klavesnice.
	 */
	public void handleAction(int action) {
		CharSequence text = editText.getText();
		switch (action){
			case 6:
				// odstrani diakritiku
				editText.setText("");
				speak(Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", ""));
				return;
			case 7: {
				Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
				// Opens the symbol list in search mode; the chosen code point comes back under
				// request 7.
				intent.putExtra("stringarray", AppContext.instance.speech.getSymbolList());
				intent.putExtra("title", translate("title_findintextualrepresentations"));
				intent.putExtra("searchmode", 1);
				startActivityForResultHost(intent, action);
				return;
			}
			case 155: {
				String[] layouts = keyboard.getMenuItems();
				if (layouts == null || layouts.length == 0)
					return;
				// The layout list is titled with the translated settings label minus its first
				// four characters, and it starts on the current cell.
				startStringArrayActivity(translate("item_settings_keyboard").substring(4) + ":", layouts, new int[0], keyboard.getCell(), 155);
				return;
			}
			case 163:
			case 502:
			case 526:
				// When the check passes immediately the match opens here. Request code 39 is the
				// one onActivityResultHost answers by verifying the returned text before opening.
				if (checkSecurityCode("", 39))
					openMatch();
				return;
			case 513:
				isReading();
				return;
			case 515: {
				Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("uiclassname", BarcodeScanner.class.getCanonicalName());
				startActivityForResultHost(intent, 515);
				return;
			}
			case 531:
				translateSelection();
				return;
			case 510:
				pasteFromClipboard();
				return;
			case 511:
				isSpeaking();
				return;
			case 527:
				markSelectionStart();
				return;
			case 500: {
				// The keyboard is flushed first. text is the live Editable, so any characters
				// committed by flush count toward the minimum length and are returned.
				if (keyboard != null)
					keyboard.flush();
				if (minLength > 0 && text.length() < minLength){
					showNoticeCode(1, "", translate("msg_wronginput") + String.valueOf(minLength), -1);
					return;
				}
				Intent intent = new Intent();
				// The caller gets both the text and the cursor end position.
				intent.putExtra("text", text.toString());
				intent.putExtra("cursorposition", editText.getSelectionEnd());
				setResultHost(Activity.RESULT_OK, intent);
				finishActivity();
				return;
			}
			// Closes without setting a result.
			case 501:
				finishActivity();
				return;
			default:
				return;
		}
	}

	/**
	 * Otvori najdenu url, email alebo telefonne cislo.
	 */
	public void openMatch(){
		if (matchType == 1){
			if (matchText.toLowerCase().startsWith("www"))
				matchText = "http://" + matchText;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(matchText));
			try{
				startActivityHost(intent);
			}
			catch(Exception e){}
		}
		else if (matchType == 2)
			openAccountPicker(null);
		else if (matchType == 3){
			Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
			intent.putExtra("text", matchText);
			intent.putExtra("uiclassname", DialerScreen.class.getCanonicalName());
			startActivityHost(intent);
		}
	}

	@Override
	public boolean onThirdButton() {
		// In keyboard mode this stops listening if voice input is running, otherwise it starts it
		// through handlePowerHold. Mode 1 moves one line up and mode 2 one character left.
		if (inputMode == 0){
			if (voiceRecognizer != null && voiceRecognizer.isListening())
				voiceRecognizer.stopListening();
			else
				handlePowerHold(true);
		}
		else if (inputMode == 1)
			onVolumeUpShort();
		else if (inputMode == 2)
			onSwipeLeft();
		return true;
	}

	@Override
	public void onKeyActionU1() {
		deleteBackward(false);
	}

	/**
	 * Zisti, ci je na pozicii kurzora url (1), email (2) alebo telefonne cislo (3).
	 */
	public synchronized int detectMatchType(){
		if (urlPattern == null)
			urlPattern = Pattern.compile("(https?|ftp)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]|www[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
		if (emailPattern == null)
			emailPattern = Patterns.EMAIL_ADDRESS;
		if (phonePattern == null)
			phonePattern = Pattern.compile("\\+?([0-9]{2,}[/ -]?)+");
		String text = editText.getText().toString();
		if (text == null || text.length() == 0)
			return 0;
		int selectionStart = editText.getSelectionStart();
		if (selectionStart >= text.length())
			return 0;
		// zaciatok slova pod kurzorom
		int wordStart;
		// Walks back to the nearest space, tab or line break, or to index 0, so the region may
		// start on that whitespace character.
		for (wordStart = selectionStart; wordStart > 0 && !AppUtils.containsChar(text.charAt(wordStart), "\r\n\t "); wordStart--) {}
		Matcher matcher = urlPattern.matcher(text);
		matcher.region(wordStart, text.length());
		while (matcher.find() && matcher.start() <= selectionStart){
			if (matcher.end() >= selectionStart){
				matchText = text.substring(matcher.start(), matcher.end());
				return 1;
			}
		}
		matcher = emailPattern.matcher(text);
		matcher.region(wordStart, text.length());
		while (matcher.find() && matcher.start() <= selectionStart){
			if (matcher.end() >= selectionStart){
				matchText = text.substring(matcher.start(), matcher.end());
				return 2;
			}
		}
		// zaciatok cisla pod kurzorom
		int numberStart;
		// Walks back over digits, '+', '-', space and '/', so a number broken by separators is
		// searched from its start.
		for (numberStart = selectionStart; numberStart > 0 && !String.valueOf(text.charAt(numberStart)).matches("[^-+0-9 /]"); numberStart--) {}
		matcher = phonePattern.matcher(text);
		matcher.region(numberStart, text.length());
		while (matcher.find() && matcher.start() <= selectionStart){
			if (matcher.end() >= selectionStart){
				matchText = text.substring(matcher.start(), matcher.end());
				return 3;
			}
		}
		return 0;
	}

	public void pasteFromClipboard() {
		// The polling runs on its own thread so the UI stays free while waiting for focus to
		// return.
		new Thread(() -> waitAndPaste()).start();
	}

	@Override
	public void onVolumeLongPress() {
		if (state == 1)
			runInBackground(() -> performMatchAction());
		else if (state != 0)
			super.onVolumeLongPress();
		else
			handleAction(500);
	}

	public void markSelectionStart() {
		// The mark feeds copy, delete and translate. Any commit, and any sendKey other than up or
		// down, clears it again.
		selectionIndex = editText.getSelectionStart();
		AppContext.instance.speech.speak(translate("msg_position_saved"));
	}

	@Override
	public void onSpecialPress() {
		if (state == 1){
			onKeyActionQ2();
			return;
		}
		if (state != 0){
			super.onSpecialPress();
			return;
		}
		// kontextove menu editora
		Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("title", translate("title_edit_context"));
		intent.putExtra("position", 0);
		matchType = detectMatchType();
		int urlItem = matchType == 1 ? R.string.item_universal_openInInternetBrowser : 0;
		int mailItem = matchType == 2 ? R.string.item_editorContextMenu_sendMail : 0;
		int callItem = matchType == 3 ? R.string.item_actionsOnNumber_call : 0;
		if (keyboard.isDisabled())
			intent.putExtra("strings", new int[]{urlItem, mailItem, callItem, R.array.viewcontextstr});
		else
			intent.putExtra("strings", new int[]{urlItem, mailItem, callItem, R.array.okcancelstr, R.array.editcontextstr, R.array.viewcontextstr});
		intent.putExtra("disableditems", getDisabledItems());
		intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
		startActivityForResultHost(intent, 13);
	}

	@Override
	public void onVolumeUpPress() {
		if (state == 1)
			showKeyboard(1);
		else if (state != 0)
			super.onVolumeUpPress();
		else{
			// A line move keeps the mark, so a range can span several lines. The landing line is
			// spoken and the word lookup is rescheduled.
			sendKey(KeyEvent.KEYCODE_DPAD_DOWN);
			inputController.speakCurrentLine();
			updateCurrentWord(true);
		}
	}

	@Override
	public void onMenuKeyPress() {
		if (state == 0)
			onSpecialPress();
	}

	@Override
	public void onVolumeDownPress() {
		if (state != 0)
			super.onVolumeDownPress();
		else{
			// Jumps to the end of the text and reschedules the word lookup.
			inputController.moveToEnd();
			updateCurrentWord(true);
		}
	}

	public void onShowKeyboardAction() {
		showKeyboard(1);
	}

	@Override
	public boolean onFifthButton() {
		onVolumeLongPress();
		return true;
	}

	public String getCurrentLine() {
		return inputController.getCurrentLine();
	}

	@Override
	public void onSwipeLeft() {
		// In state 1 the editor closes in the background without caching; in state 0 the cursor
		// moves one character back.
		if (state == 1)
			runInBackground(() -> resetSession());
		else if (state != 0)
			super.onSwipeLeft();
		else{
			inputController.moveByChar(false);
			updateCurrentWord(true);
		}
	}

	/**
	 * Called when a keyboard reports finished input. It caches the whole field under cacheKey and,
	 * when resultAction is set, sets an OK result carrying the entered text and broadcasts the
	 * same intent under that action.
	 */
	public void onTextEntered(String text) {
		updateCurrentWord(true);
		if (cacheKey != null)
			cache.put(cacheKey, editText.getText().toString());
		if (resultAction == null)
			return;
		Intent intent = new Intent();
		intent.putExtra("text", text);
		setResultHost(Activity.RESULT_OK, intent);
		intent.setAction(resultAction);
		getContextHost().sendBroadcast(intent);
	}

	@Override
	public void onSwipeLeftCtrl() {
		if (state == 1)
			handleAction(513);
		else if (state != 0)
			super.onSwipeLeftCtrl();
		else{
			inputController.moveByWord(false);
			updateCurrentWord(true);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		textWatcher.enabled = true;
		int action = event.getAction();
		int keyCode = mapKeyCode(event.getKeyCode());
		KeyEvent mapped;
		if (keyCode != event.getKeyCode())
			mapped = new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(), keyCode,
					event.getRepeatCount(), event.getMetaState(), event.getDeviceId(), event.getScanCode(),
					event.getFlags(), event.getSource());
		else
			mapped = event;
		if (action == KeyEvent.ACTION_DOWN && mapped.getRepeatCount() == 0)
			setSpeakingState(false, 0);
		if (state == 0 && keyboard.onKeyEvent(mapped))
			return true;
		switch (keyCode){
			case KeyEvent.KEYCODE_ENTER:
				// Plain Enter goes to the default handling. Shift+Enter inserts a spoken newline
				// through speak.
				if (!mapped.isShiftPressed())
					return super.dispatchKeyEvent(mapped);
				if (action == KeyEvent.ACTION_DOWN)
					speak("\n");
				return true;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				if (action == KeyEvent.ACTION_DOWN)
					startReading();
				return true;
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
				// hardverova numericka klavesnica
				if (keyboard.isSupported() && (InputDevice.getDevice(mapped.getDeviceId()).getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC
						|| (Build.MANUFACTURER + " " + Build.MODEL).equals("samsung SM-G1650"))){
					// Key-downs are acted on for the first press and every eighth auto-repeat
					// (repeat counts 0, 8, 16 and so on), so holding a key repeats slowly.
					if (action == KeyEvent.ACTION_DOWN && mapped.getRepeatCount() % 8 == 0){
						char number = mapped.getNumber();
						int key;
						if (number == '*')
							key = 10;
						else if (number == '0')
							key = 11;
						else if (number == '#')
							key = 12;
						else
							key = number - '0';
						if (keyboard.isActive())
							keyboard.pressKey(key);
						else
							executeCommand(key);
					}
					else if (action == KeyEvent.ACTION_UP && keyboard.isActive())
						keyboard.commitOrRestartTimer(false);
					return true;
				}
				return super.dispatchKeyEvent(mapped);
			default:
				return super.dispatchKeyEvent(mapped);
		}
	}

	@Override
	public boolean handleKeyCode(int keyCode, boolean keyUp, boolean longPress) {
		// Escape closes without a result. The record key toggles voice input, but only when a
		// voice adapter exists.
		if (keyCode == KeyEvent.KEYCODE_ESCAPE && !keyUp){
			finishActivity();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MEDIA_RECORD && !keyUp && voiceRecognizer != null){
			if (voiceRecognizer.isListening()){
				voiceRecognizer.stopListening();
				return true;
			}
			AppContext.instance.speechRecognizer.setRecognitionListener(voiceRecognizer);
			voiceRecognizer.startListening();
			return true;
		}
		return super.handleKeyCode(keyCode, keyUp, longPress);
	}

	/**
	 * Zapne alebo vypne plynule citanie textu.
	 */
	public void setSpeakingState(boolean speaking, int reason) {
		if (speaking){
			if (activity != null)
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			AppContext.instance.speech.setKeepAwake(Boolean.TRUE);
			AppContext.instance.speech.setSpeechRate(AppContext.instance.speech.getSpeechParam(10165));
		}
		else if (speechPosition > -1){
			if (activity != null)
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			AppContext.instance.speech.setUtteranceListener(null);
			AppContext.instance.speech.setKeepAwake(Boolean.FALSE);
			AppContext.instance.speech.speak("");
			AppContext.instance.speech.setSpeechRate(AppContext.instance.speech.getSpeechParam(10010));
			speechPosition = -1;
			AppContext.instance.tones.queueSilence(1500.0, 200);
		}
	}

	public void onDoneAction() {
		handleAction(500);
	}

	@Override
	public void onSwipeRight() {
		if (state == 1)
			startReading();
		else if (state != 0)
			super.onSwipeRight();
		else{
			inputController.moveByChar(true);
			updateCurrentWord(true);
		}
	}

	/**
	 * Bez vysledku otvori vyber uctu, inak otvori novy mail pre vybrany ucet.
	 */
	public void openAccountPicker(String result) {
		// With no result, this opens the mail account list under request 107. Otherwise it parses
		// the first backtick-separated field as the account id and opens a new mail addressed to
		// matchText. A non-numeric id aborts quietly.
		if (result == null){
			Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
			intent.putExtra("performcommand", 1);
			intent.putExtra("uiclassname", MailAccountList.class.getCanonicalName());
			startActivityForResultHost(intent, 107);
			return;
		}
		int accountId = -1;
		try{
			accountId = Integer.valueOf(result.split("`")[0]);
		}
		catch(Exception e){}
		if (accountId == -1)
			return;
		Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("uiclassname", ComposeMailActivity.class.getCanonicalName());
		intent.putExtra("accountid", accountId);
		intent.putExtra("to", matchText);
		startActivityHost(intent);
	}

	@Override
	public void onSwipeRightCtrl() {
		if (state == 1)
			handleAction(527);
		else if (state != 0)
			super.onSwipeRightCtrl();
		else{
			inputController.moveByWord(true);
			updateCurrentWord(true);
		}
	}

	public void onCancelAction() {
		finishActivity();
	}

	@Override
	public void handlePowerHold(boolean start) {
		// Starting a power-key hold on an editable field begins voice input, or reports that
		// recognition is unavailable. Other cases go to the superclass.
		if (!keyboard.isDisabled() && start){
			if (voiceRecognizer == null){
				showNotice(4, "", translate("msg_speechrecognizernotavailable"));
				return;
			}
			AppContext.instance.speechRecognizer.setRecognitionListener(voiceRecognizer);
			voiceRecognizer.startListening();
			return;
		}
		super.handlePowerHold(start);
	}

	/**
	 * Precita dalsiu cast textu od aktualnej pozicie citania.
	 */
	public void speakNextChunk() {
		CharSequence text = editText.getText();
		// Past the text, a single space is queued under id "end" so that onDone ends reading.
		if (speechPosition + 1 >= text.length()){
			utteranceParams.put("utteranceId", "end");
			AppContext.instance.speech.speakWithParams(" ", utteranceParams);
			return;
		}
		int end = inputController.findNextBoundary(speechPosition, sentenceEnds, true);
		// A boundary equal to the current position means none was found, so the rest of the text
		// is read.
		if (end == speechPosition)
			end = text.length();
		utteranceParams.put("utteranceId", "" + speechPosition);
		int start = speechPosition;
		// prilis dlha veta sa rozdeli
		if (end - start > 2000){
			start += 1900;
			end = inputController.findNextBoundary(start, " " + sentenceEnds, false);
			if (end - speechPosition > 2000)
				end = speechPosition + 2000;
		}
		AppContext.instance.speech.speakWithParams(text.subSequence(speechPosition, end).toString(), utteranceParams);
		speechPosition = end;
	}

	@Override
	public void speak(String text) {
		// Inserts non-silently, so EditWatcher reads the inserted text aloud.
		commitText(text, false);
	}

	@Override
	public void onKeyActionJ2() {
		super.onKeyActionJ2();
		if (voiceRecognizer != null)
			voiceRecognizer.stopListening();
	}

	@Override
	public TextView getTextView() {
		return (TextView) getChildView(R.id.ExtraLetter);
	}

	/**
	 * Zacne citat text od kurzora.
	 */
	public void startReading() {
		// Empty text does nothing. The listener is attached before the first chunk so that its
		// onStart callbacks drive the chain from the cursor onward.
		if (editText.length() == 0)
			return;
		AppContext.instance.speech.speak("");
		AppContext.instance.speech.setUtteranceListener(utteranceListener);
		speechPosition = editText.getSelectionStart();
		setSpeakingState(true, -1);
		speakNextChunk();
	}

	/**
	 * Posunie klavesnicu o zadany smer a prepne rezim tlacidiel podla jej stavu.
	 */
	public void showKeyboard(int direction) {
		if (keyboard.isDisabled())
			return;
		boolean active = keyboard.isActive();
		if (!active && savedIndex > 0){
			direction = savedIndex;
			savedIndex = 0;
		}
		keyboard.moveCell(direction);
		editText.requestFocus();
		if (!active && keyboard.isActive()){
			commitText("0", true);
			deleteBackward(true);
		}
		if (gestureHandler.secondButton != null && keyboard.isActive() != active){
			gestureHandler.iconButton.setVisibility(keyboard.isActive() ? View.GONE : View.VISIBLE);
			inputMode = keyboard.isActive() ? 0 : 1;
			resetGestures();
			editText.requestFocus();
		}
	}

	@Override
	public boolean onIconButton() {
		showKeyboard(1);
		return true;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	/**
	 * Posle editoru stlacenie a pustenie klavesy.
	 */
	public void sendKey(int keyCode) {
		// Both events carry zero timestamps and go straight to the field.
		editText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0));
		editText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0));
		// Every key except up and down clears the mark.
		if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_UP)
			selectionIndex = -1;
	}

	@Override
	public void onLongPressAction() {
		if (state != 0){
			super.onLongPressAction();
			return;
		}
		if (gestureHandler.secondButton != null && keyboardFrame.getVisibility() != View.GONE){
			float y = AppContext.instance.touchHelper.getHoldPosition()[1];
			int[] location = new int[2];
			keyboardFrame.getLocationInWindow(location);
			// dotyk nad klavesnicou ju skryje
			if (y > location[1])
				return;
			savedIndex = keyboard.getCell();
			showKeyboard(savedIndex * -1);
		}
	}

	public String getCurrentWord() {
		return inputController.getCurrentWord();
	}

	@Override
	public void finishActivity() {
		// Reading is stopped before the activity closes so the screen-on flag and the utterance
		// listener are released.
		setSpeakingState(false, 0);
		super.finishActivity();
	}

	public void commitText(String text, boolean silent) {
		// suppressSpeech is a one-shot flag that onTextChanged reads and resets. A cursor offset
		// of 1 leaves the cursor after the inserted text.
		this.suppressSpeech = silent;
		selectionIndex = -1;
		inputConnection.commitText(text, 1);
	}

	@Override
	public void onKeyActionQ2() {
		if (state == 1)
			deleteBackward(false);
		else
			super.onKeyActionQ2();
	}

	@Override
	public TextNavigator getNavigator() {
		return inputController;
	}

	@Override
	public void onVolumeUpShort() {
		// In state 1 the keyboard moves one cell back; in state 0 the cursor moves up a line and
		// that line is spoken.
		if (state == 1)
			showKeyboard(-1);
		else if (state != 0)
			super.onVolumeUpShort();
		else{
			sendKey(KeyEvent.KEYCODE_DPAD_UP);
			inputController.speakCurrentLine();
			updateCurrentWord(true);
		}
	}

	@Override
	public boolean onTextCommit(String text, int position, boolean cancelled) {
		int action;
		if (cancelled)
			action = 501;
		else{
			editText.setText(text);
			editText.setSelection(position);
			action = 500;
		}
		handleAction(action);
		return true;
	}

	@Override
	public boolean onGenericMotionHost(MotionEvent event) {
		// Any motion cancels the pending word lookup and enables the watcher. With S_10097 equal
		// to 3 all motion is consumed. Otherwise reading stops, a locked screen only prompts for
		// unlock, and the keyboard gets touches only in keyboard mode and state 0.
		refreshTimer.cancel();
		textWatcher.enabled = true;
		if (AppContext.instance.settings.getInt("S_10097", 0) == 3)
			return true;
		setSpeakingState(false, 0);
		if (AppContext.instance.screenLocked){
			AppContext.instance.speech.speak(translate("msg_unlock_screen"));
			return true;
		}
		if (inputMode == 0 && state == 0 && keyboard.onTouchEvent(event))
			return true;
		return super.onGenericMotionHost(event);
	}

	@Override
	public void onSwipeUpAction() {
		if (state != 0)
			super.onSwipeUpAction();
		else
			inputController.moveToStart();
	}

	public void showDrasaRen() {
		// Needs a phrase found by updateCurrentWord. The chooser result comes back under request
		// 108 and is applied by applyResult.
		if (currentWord != null && currentWord.length() != 0){
			Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
			intent.putExtra("uiclassname", SmartPhraseActivity.class.getCanonicalName());
			intent.putExtra("key", currentWord);
			intent.putExtra("chooser", true);
			intent.putExtra("alsosimilar", AppContext.instance.settings.getBoolean("S_10263", false));
			startActivityForResultHost(intent, 108);
			return;
		}
		AppContext.instance.speech.speak(translate("msg_noresults"));
	}

	@Override
	public void onProgress(int action, int layer) {
		if (action == -1 || layer == -1){
			if (shakeDetector.enabled && !AppContext.instance.debug){
				if (overlayView != null)
					overlayView.setVisibility(layer == -1 ? View.INVISIBLE : View.VISIBLE);
			}
			if (secondaryKeyboard == null){
				if (layer != -1)
					keyboard.onCellChanged(layer);
				keyboard.setCell(layer == -1 ? 0 : 1);
				keyboard.moveCell(0);
				return;
			}
			// vymena hlavnej a druhej klavesnice
			KeyboardMode current = keyboard;
			keyboard = secondaryKeyboard;
			secondaryKeyboard = current;
		}
		if (layer == -1)
			keyboard.moveCell(0);
		else
			keyboard.onCellChanged(layer);
	}

	/**
	 * Vymaze znak pred kurzorom.
	 */
	public void deleteBackward(boolean silent) {
		// Ignored on a read-only field; at the start of the text, "beginning" is spoken instead. A
		// silent delete sets skipNextChange so the watcher skips its announcement once. A
		// non-silent delete refreshes the cache.
		if (keyboard.isDisabled())
			return;
		if (editText.getSelectionStart() == 0){
			AppContext.instance.speech.speak(translate("pos_begining"));
			return;
		}
		this.skipNextChange = silent;
		sendKey(KeyEvent.KEYCODE_DEL);
		if (!silent && cacheKey != null)
			cache.put(cacheKey, editText.getText().toString());
		updateCurrentWord(true);
	}

	@Override
	public boolean handleTouchGesture(MotionEvent event, int fingers) {
		// Always reports three fingers to the superclass, whatever count was detected.
		return super.handleTouchGesture(event, 3);
	}

	@Override
	public int mapKeyCode(int keyCode) {
		// Editor-specific mappings are stored under the key code plus 30000, so KEYCODE_ENTER (66)
		// is looked up as 30066; without an entry the superclass mapping applies.
		int key = keyCode + 30000;
		if (AppContext.instance.keyMappings.containsKey(key))
			return AppContext.instance.keyMappings.get(key).intValue();
		return super.mapKeyCode(keyCode);
	}

	@Override
	public View getOverlayView() {
		return getChildView(R.id.ExtraOutputView);
	}

	@Override
	public void onKeyActionW2() {
		// Spells the character under the cursor phonetically, or speaks "end" when the cursor is
		// past the last character.
		int selectionStart = editText.getSelectionStart();
		CharSequence text = editText.getText();
		if (selectionStart >= text.length()){
			AppContext.instance.speech.speak(translate("pos_end"));
			return;
		}
		AppContext.instance.speech.speak(spellPhonetic(String.valueOf(text.charAt(selectionStart))));
	}

	public void onPendingAction(boolean forceCount) {
		// Builds the announcement from the S_10103 bit flags (default 511, which sets every bit
		// used here). Bit 4 plays a tone when handling a result, 1 adds the title, 0x40 the role,
		// 0x10 the keyboard name, and 8 the keyboard title when the name is non-empty. Example:
		// 600 characters with a limit of 500 announce only the count; 400 characters read the
		// text.
		int flags = AppContext.instance.settings.getInt("S_10103", 511);
		if (handlingResult && (flags & 4) > 0)
			AppContext.instance.tones.playDefault(20, true);
		int length = editText.length();
		String keyboardName = keyboard.getLabel();
		String announcement = ((flags & 1) > 0 ? titleView.getText() + " " : "")
				+ ((flags & 0x40) > 0 ? translate("role_edit") + ", " : "") + AppUtils.getShadeMessage() + ", "
				+ ((flags & 0x10) > 0 ? keyboardName + ", " : "") + (minLength > 0 ? translate("msg_canotbeempty") + ", " : "");
		if ((flags & 8) > 0 && !"".equals(keyboardName))
			announcement = announcement + keyboard.getTitle();
		if (length > longTextLimit || forceCount)
			announcement = announcement + String.format(translate("msg_bigedit"), length);
		if (length <= longTextLimit){
			// With spellSayStrings on, symbols are expanded into words before the text is read.
			if (spellSayStrings)
				announcement = announcement + AppContext.instance.speech.expandSymbolsSpaced(editText.getText().toString(), true);
			else
				announcement = announcement + editText.getText();
		}
		AppContext.instance.speech.speak(announcement);
	}

	@Override
	public void resetGestures() {
		// Gives the second to fourth buttons labels matching inputMode before the superclass
		// redraws them.
		if (inputMode == 0){
			gestureHandler.secondLabel = "\uf03f";
			gestureHandler.thirdLabel = "\uf130";
			gestureHandler.fourthLabel = "\uf11f";
		}
		else if (inputMode == 2){
			gestureHandler.secondLabel = "\uf0b4";
			gestureHandler.thirdLabel = "\uf060";
			gestureHandler.fourthLabel = "\uf061";
		}
		else if (inputMode == 1){
			gestureHandler.secondLabel = "\uf0b3";
			gestureHandler.thirdLabel = "\uf062";
			gestureHandler.fourthLabel = "\uf063";
		}
		super.resetGestures();
	}

	/**
	 * Nahradi posledne slovo vybranou frazou.
	 */
	public void applyResult(Bundle bundle){
		if (currentWord == null)
			return;
		for (int i = 0; i < currentWord.length(); i++)
			deleteBackward(true);
		if (bundle.getInt("position", 0) == 1){
			String value = bundle.getString("value", "");
			commitText(value, false);
			if (bundle.containsKey("listposition")){
				int offset = value.length() - bundle.getInt("listposition", value.length());
				editText.setSelection(editText.getSelectionEnd() - offset);
			}
			if (cacheKey != null)
				cache.put(cacheKey, editText.getText().toString());
		}
	}

	/**
	 * Announces pure deletions before they happen and insertions after they happen. It also tracks
	 * the last sentence-ending character so a following space can call setAutoSpace(true) on the
	 * keyboard.
	 */
	public class EditWatcher implements TextWatcher{
		/** Posledny vlozeny ukoncovaci znak vety */
		public char lastChar = ' ';
		/** Ak je false tak sa zmeny textu neohlasuju */
		public boolean enabled = false;
		
		@Override
		public void afterTextChanged(Editable s) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Disabled until the first key or motion event, so programmatic text set during setup
			// is not spoken.
			if (!enabled)
				return;
			// One-shot skip set by a silent deleteBackward; the flag is reset here.
			if (skipNextChange){
				skipNextChange = false;
				return;
			}
			// A positive replacement length means an insertion or replacement, which onTextChanged
			// announces instead.
			if (after > 0)
				return;
			try{
				lastChar = ' ';
				keyboard.setAutoSpace(false);
				int end = count + start;
				// The removed characters are spoken through translateSymbol together with the word
				// "deleted".
				if (end != 0)
					AppContext.instance.speech.speak(AppContext.instance.speech.translateSymbol(s.subSequence(start, end).toString()) + " " + translate("msg_deleted"));
				selectionIndex = -1;
			}
			catch(Exception e){}
		}
		
		@Override
		public void onTextChanged(final CharSequence s, int start, int before, int count) {
			if (!enabled)
				return;
			// Pure deletions were already announced in beforeTextChanged.
			if (before > 0 && count == 0)
				return;
			int end = start + count;
			try{
				String inserted = s.subSequence(start, end).toString();
				// Only one-character insertions update lastChar. '.', '?' or '!' is remembered; a
				// space right after one calls setAutoSpace(true); anything else resets both.
				// Example: typing "." then " " sets it, and typing "a" clears it.
				if (count == 1){
					if (inserted.charAt(0) != '.' && inserted.charAt(0) != '?' && inserted.charAt(0) != '!'){
						// medzera po konci vety zapne velke pismeno
						if (lastChar != ' ' && inserted.charAt(0) == ' '){
							keyboard.setAutoSpace(true);
							lastChar = ' ';
						}
						else{
							lastChar = ' ';
							keyboard.setAutoSpace(false);
						}
					}
					else
						lastChar = inserted.charAt(0);
				}
				// Speaks the inserted text unless commitText asked for silence; the flag is reset
				// either way.
				if (!suppressSpeech)
					AppContext.instance.speech.speak(inserted);
				suppressSpeech = false;
				// Any insertion invalidates the mark.
				selectionIndex = -1;
			}
			catch(Exception e){}
		}
	}
}
