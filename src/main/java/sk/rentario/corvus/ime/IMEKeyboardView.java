/*
 * Editing panel for an input method that turns touch gestures, hardware keys and tab-bar buttons
 * into cursor movement, editing commands, pickers and spoken feedback. The volume keys act as
 * modifiers: inputMode gets bit 1 while volume up is held and bit 2 while volume down is held.
 * Most actions branch on that value: 0 for plain navigation, 1 for alternate commands, 2 for
 * volume, shade or speech tweaks. bindKeyboard must run first, because it sets ime, editorHandle
 * and keyboardModel, which the other handlers dereference. Pickers open as overlay windows tagged
 * with a request code, and deliverResult dispatches the chosen item by that code; background
 * threads only wait and then post work to a main-thread handler.
 */
package sk.rentario.corvus.ime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.Normalizer;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ToneSequences;
import app.editor.BrailleKeyboard;
import app.editor.EditorActivity;
import app.editor.KeyboardMode;
import app.editor.QwertyKeyboard;
import app.editor.TextNavigator;
import app.drasaren.SmartPhraseActivity;
import app.drasaren.SmartPhraseStore;
import app.handlers.OverlayHost;
import app.handlers.OverlayWindow;
import app.remote.control.RemoteInputController;
import app.remote.control.RemoteInputListener;
import app.speech.VoiceRecognizer;
import app.tabs.TabBarController;
import app.tabs.TabBarListener;
import app.toast.CorvusToast;

import sk.rentario.corvus.R;
import sk.rentario.corvus.screenreader.MyAccessibilityService;

public class IMEKeyboardView extends FrameLayout implements ToneSequences,OverlayHost,RemoteInputListener,TabBarListener {

	/**
	 * Null until bindKeyboard assigns it; editing, speaking and finishing all go through this
	 * service object.
	 */
	public CorvusIME ime=null;
	public IMEKeyboardView(Context context,AttributeSet attr) {
		super(context,attr);
	}
	
	/**
	 * Volatile because runWhenIdle polls it on a worker thread while key events change it on the
	 * main thread. Holding both keys gives 3, which matches none of the single-key branches and
	 * also blocks plain navigation.
	 */
	public volatile int inputMode=0;//bit 1 - volume up held, bit 2 - volume down held
	private static final int UP_KEY=1,DOWN_KEY=2;
	/**
	 * The bar calls back into onFirstButton through onFifthButton and onIconButton. A null
	 * secondButton is used throughout as the sign that no bar is shown.
	 */
	public TabBarController cursorBar=new TabBarController(this);
	/**
	 * Set by speakCharAtCursor from the model's current cell; setKeyboardState uses it once and
	 * resets it to 0 when the keyboard is inactive and the value is positive.
	 */
	public int scrollOffset=0;
	/**
	 * cursorStep is cycled by adjustCursorStep, and both values are passed to
	 * AppUtils.adjustVolume when volume is stepped with volume down held.
	 */
	public int cursorStep=3,cursorCount=3;
	/**
	 * Replaced by setCompletions; showCompletionMenu lists it, and the completion-list result
	 * indexes it by the chosen position.
	 */
	public CompletionInfo completions[]=null;
	/**
	 * Word matched just before the cursor by refreshTypedWord(false); an empty value makes
	 * showDictionaryLookup speak "no results" instead of opening the picker.
	 */
	public String lookupText="";
	
	
	private void showCompletionMenuNow(){
		showCompletionMenu();
	}
	
	private void lookupWordNow(){
		showDictionaryLookup();
	}
	
	private void applyLookupResult(final Intent incoming){
		this.insertLookupValue(incoming.getExtras());
	}
	
	/**
	 * Runs on the worker thread started by deliverResult for a dictionary result. It sleeps half a
	 * second, then posts insertLookupValue to the handler, which belongs to the thread that called
	 * deliverResult, so the editor is touched only there.
	 */
	private void postDelayedIntent(Handler hndl,final Intent incoming){
		try{
			Thread.sleep(500);
		}catch(Exception e){}
		hndl.post(()->applyLookupResult(incoming));
	}
	
	/**
	 * Only a visible panel reports its bounds; any failure, including a missing service instance,
	 * is swallowed.
	 */
	private void notifyAccessibilityVisible(){
		if(this.getVisibility()!=View.VISIBLE)
			return;
		try{
			MyAccessibilityService.getServiceInstance().updatePassthroughBounds(this);
		}catch(Exception e){
		}
	}
	
	private void finishInput(){
		ime.onFinishInputView(true);
	}
	
	//waits up to about 900 ms for the volume keys to be released, then runs the action on the main thread
	private void runWhenIdle(Runnable action){
		// wait counts loop passes of 1 ms sleeps rather than measured time, so the real wait can
		// run past 900 ms.
		int wait=0;
		while(inputMode!=0 && wait<900){
			try{
				Thread.sleep(1);
				wait++;
			}catch(Exception e){}
		}
		// If the keys are still held after 900 passes, the action is dropped rather than posted.
		if(wait==900)
			return;
		
		Handler hndl=new Handler(Looper.getMainLooper());
		hndl.post(action);
	}
	
	/**
	 * Acts only with volume up alone. It needs at least three layouts and three settings to agree;
	 * a Braille model then gets onProgress(1,-1) and any other model onProgress(-1,1). In every
	 * other case "not available" is spoken.
	 */
	public void navigateByMode(){
		if(inputMode!=UP_KEY)
			return;
		if(keyboardOptions!=null && keyboardOptions.length>=3)
			if(AppContext.instance.settings.getInt("S_10019", 1)!=5
					&& AppContext.instance.settings.getBoolean("S_10183", false)
					&& !AppContext.instance.settings.getBoolean("S_10268", true)){
				if(ime.keyboardModel instanceof BrailleKeyboard)
					ime.onProgress(1,-1);
				else
					ime.onProgress(-1,1);
				return;
			}
		AppContext.instance.speech.speak(AppUtils.getLocalizedString("msg_not_available"));
	}
	
	/**
	 * Called when volume up is released; the argument is true once the hold passed the long-press
	 * threshold.
	 */
	public void onLongPressEnd(boolean committed){
	}
	/**
	 * Press states: 0 idle, 1 pressed, 2 long-press threshold reached. Touch handling resets both
	 * to 0, so a key released after a touch skips its release action.
	 */
	public int upPressState=0,downPressState=0;
	
	public void speakCharAtCursor(){
		// Reached on a tap that no bar button took. It acts only when the bar exists, the keyboard
		// frame is shown and the hold point lies at or above the frame's top edge. It then stores
		// the current cell and moves by its negative, e.g. cell 2 gives setKeyboardState(-2),
		// which uses the stored +2 instead if the model is inactive.
		if(inputMode==0){
			View kbd=this.findViewById(R.id.keyboardFrame);
			if(cursorBar.secondButton==null || kbd.getVisibility()==View.GONE)
				return;

			float ypress=AppContext.instance.touchHelper.getHoldPosition()[1];
			int kbdLocation[]=new int[2];
			kbd.getLocationInWindow(kbdLocation);
			if(ypress>kbdLocation[1])
				return;
			scrollOffset=keyboardModel.getCell();
			setKeyboardState(-1*scrollOffset);
		}
		// Only with volume down held is the character under the cursor spelled out phonetically.
		if(inputMode!=2)
			return;
		
		EditText edt=editorHandle.getEditText();
		// A cursor at or past the end has no character, so charAt would fail; "end" is spoken
		// instead.
		if(edt.getSelectionStart()>=edt.length()){
			AppContext.instance.speech.speak(AppUtils.getLocalizedString("pos_end"));
			return;
		}
		String word=String.valueOf(edt.getText().charAt(edt.getSelectionStart()));
		AppContext.instance.speech.speak(EditorActivity.spellPhonetic(word));
					
	}
	
	
	
	@Override
	public boolean onFirstButton() {
		showEditContextMenu();
		return true;
	}

	public void onGestureLeft(){}
	public void onGestureRight(){}
	
	/**
	 * In keyboard mode the cell advances by one, and by one more if the model is still inactive
	 * afterwards. Mode 1 moves down and mode 2 moves right.
	 */
	@Override
	public boolean onFourthButton(){
		if(keyboardMode==0){
			this.setKeyboardState(UP_KEY);
			if(!keyboardModel.isActive())
				this.setKeyboardState(UP_KEY);
		}else
			if(keyboardMode==1){
				this.moveDown();
			}else
				if(keyboardMode==2)
					this.moveRight();
		return true;
	}
	
	@Override
	public boolean onThirdButton(){
		// In keyboard mode this button toggles dictation, stopping it if listening and starting it
		// otherwise; mode 1 moves up and mode 2 moves left.
		if(keyboardMode==0){
			if(speechRecognizer!=null && speechRecognizer.isListening())
				if(speechRecognizer!=null)
					speechRecognizer.stopListening();
				else;
			else
				toggleSpeechRecognition(true);
		}else
			if(keyboardMode==1)
				this.moveUp();
			else
				if(keyboardMode==2)
					this.moveLeft();
		return true;
	}
	/**
	 * With volume down held it only reads out the editor state. Only the plain mode finishes the
	 * view and sends the field's default action.
	 */
	public void submitEditor(){
		if(inputMode==2)
			announceEditorState(true);
		if(inputMode!=0)
			return;
		ime.onFinishInputView(true);
		ime.sendDefaultEditorAction(false);
	}

	@Override
	public boolean onSecondButton(){
		// Mode 0 only stops auto-scroll. Otherwise the arrow modes swap: 2 becomes 1 (up/down) and
		// 1 becomes 2 (left/right), with the constants used as plain values.
		if(keyboardMode==0){
			ime.setAutoScroll(false);
			return true;
		}
		if(keyboardMode==2)
			keyboardMode=UP_KEY;
		else
			if(keyboardMode==1)
				keyboardMode=DOWN_KEY;
		updateCursorButtons();
		return true;
	}

	@Override
	public boolean onIconButton(){
		setKeyboardState(UP_KEY);
		return true;
	}

	@Override
	public boolean onFifthButton(){
		submitEditor();
		return true;
	}

	
	/**
	 * Goes through runInBackground, so input finishes only after both volume keys are released.
	 */
	public void finishInputAsync(){
		runInBackground(()->finishInput());
	}
	
	/**
	 * A null or empty clipboard does nothing; otherwise the text goes to ime.speakText and
	 * ime.showMessage, and "pasted" is spoken.
	 */
	public void pasteClipboard(){
		String text=EditorActivity.getClipboardText(AppContext.instance.context);
		if(text==null || text.length()==0)
			return;
		ime.speakText(text, false);
		ime.showMessage(text);
		AppContext.instance.speech.speak(AppUtils.getLocalizedString("msg_pasted"));
	}
	
	public void showEditContextMenu(){
		// With volume up held it stops auto-scroll and then returns, as it does for any held key;
		// the menu opens only in the plain mode.
		if(inputMode==UP_KEY)
			cancelRepeat();
		if(inputMode!=0)
			return;
		
		Intent menu=new Intent();
		menu.putExtra("title", AppUtils.getLocalizedString("title_edit_context"));
		menu.putExtra("position", 0);
		// A disabled keyboard offers only the view items; otherwise the OK/cancel and edit groups
		// come first. The choice returns to deliverResult under code 103.
		if(keyboardModel.isDisabled())
			menu.putExtra("strings", new int[]{R.array.viewcontextstr});
		else
			menu.putExtra("strings",new int[]{ R.array.okcancelstr, R.array.editcontextstr,R.array.viewcontextstr});
		menu.putExtra("disableditems", new int[]{515,531});
		activeLauncher=OverlayWindow.createOverlay(this,menu,103,false);
		MyAccessibilityService.setCallback(activeLauncher);
	}
	
	/**
	 * Needs an anchor from saveCursorPosition and copies between it and the cursor in either
	 * order. Example: anchor 10 and cursor 4 copy 4..10. The upper bound is clamped to the text
	 * length because the text may have shrunk since the anchor was saved.
	 */
	public boolean copySelection(){
		if(this.selectionAnchor==-1)
			return false;
		EditText edit=editorHandle.getEditText();
		Editable text=edit.getText();
		int pos=edit.getSelectionStart();
		int min=selectionAnchor;
		int max=pos;
		if(min>max){
			min=pos;
			max=selectionAnchor;
		}
		
		if(max>text.length())
			max=text.length();
		EditorActivity.copyToClipboard(AppContext.instance.context, text.subSequence(min, max).toString());
		AppContext.instance.speech.speak(AppUtils.getLocalizedString("msg_copyed"));
		return true;
	}
	/**
	 * -1 means no saved position; cutSelection resets it after use.
	 */
	public int selectionAnchor=-1;
	/**
	 * Deletes the span between anchor and cursor through ime.deleteSurrounding. Anchor 10 with
	 * cursor 4 gives after=6; anchor 2 with cursor 7 gives before=5. It refuses when the keyboard
	 * is disabled or the anchor lies past the current text end.
	 */
	public boolean cutSelection(){
		if(selectionAnchor==-1 || keyboardModel.isDisabled())
			return false;
		EditText edit=editorHandle.getEditText();
		Editable text=edit.getText();
		if(selectionAnchor>text.length())
			return false;
		int pos=edit.getSelectionStart();
		int before=0,after=0;
		if(selectionAnchor>pos)
			after=selectionAnchor-pos;
		else
			before=pos-selectionAnchor;
		
		ime.deleteSurrounding(before, after);
		selectionAnchor=-1;
		return true;
	}
	
	public void saveCursorPosition(){
		selectionAnchor=editorHandle.getEditText().getSelectionStart();
		AppContext.instance.speech.speak(AppUtils.getLocalizedString("msg_position_saved"));
	}
	
	/**
	 * Each entry uses the label, falling back to the text, and is prefixed with its index and a
	 * backtick, e.g. "0`hello". If any entry has neither, "no results" is spoken and shown as a
	 * toast, and no menu opens.
	 */
	public void showCompletionMenu(){
		if(completions==null || completions.length==0)
			return;
		String mitems[]=new String[completions.length];
		for(int i=0;i<completions.length;i++){
			if(completions[i].getLabel()!=null)
				mitems[i]=completions[i].getLabel().toString();
			if(mitems[i]==null || mitems[i].length()==0)
				if(completions[i].getText()!=null)
					mitems[i]=completions[i].getText().toString();
			if(mitems[i]==null){
				AppContext.instance.speech.speak(AppUtils.getLocalizedString("msg_noresults"));
				new CorvusToast(getCallersContext(), AppUtils.getLocalizedString("msg_noresults"), 1000).show();
				return;
			}
			mitems[i]=i+"`"+mitems[i];
		}
		
		Intent menu=new Intent();
		menu.putExtra("title", AppUtils.getLocalizedString("title_edit_context"));
		menu.putExtra("position", 0);
		menu.putExtra("stringarray", mitems);
		activeLauncher=OverlayWindow.createOverlay(this,menu,107,false);
		MyAccessibilityService.setCallback(activeLauncher);
	}

	/**
	 * Auto-scroll is stopped only while volume up alone is held.
	 */
	public void cancelRepeat() {
		if(inputMode==UP_KEY)
			ime.setAutoScroll(false);
	}
	
	
	/**
	 * Layout list from bindKeyboard; its length drives navigateByMode and the choice of the
	 * initial cell.
	 */
	public int keyboardOptions[]=null;
	public TextNavigator editorHandle=null;
	public TextView titleView=null;
	public KeyboardMode keyboardModel=null;
	/**
	 * 0 shows keyboard controls on the bar, 1 up/down arrows, 2 left/right arrows. Only in 0 does
	 * dispatchTouchEvent let the keyboard model see touches first.
	 */
	public int keyboardMode=0;
	public View shadeView=null;
	public VoiceRecognizer speechRecognizer=null;
	/**
	 * Resets completions and wires the service, navigator and model. It styles the title and
	 * editor from the font scheme and takes the title from label, then hint, then field name, with
	 * "Editor:" as the fallback. It then rebuilds the bar, picks the keyboard frame, sets the
	 * initial cell, resets modes and announces the editor.
	 */
	public void bindKeyboard(TextNavigator eh,CorvusIME ime,KeyboardMode kbdModel,int kbdLayouts[]){
		this.completions=null;
		this.ime=ime;
		editorHandle=eh;
		keyboardOptions=kbdLayouts;
		keyboardModel=kbdModel;
		if(AppContext.instance.speechRecognizer!=null)
			speechRecognizer=new SpeechResultListener();
		
		findViewById(R.id.LinearLayout1).setBackgroundColor(Color.parseColor(KioskActivity.colors.screenBackground));
		
		if(titleView==null)
			titleView=(TextView) findViewById(R.id.EditorTitle);
		int schemeId=AppContext.instance.settings.getInt("font_scheme", 0);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[schemeId][2]);
		
		
		EditText et=editorHandle.getEditText();
		if(et!=null){
			et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[schemeId][3]);
			et.setTextColor(Color.parseColor(KioskActivity.colors.subtitleColor));
		}
		
		CharSequence title=ime.getCurrentInputEditorInfo().label;
		if(title==null || title.length()==0)
			title=ime.getCurrentInputEditorInfo().hintText;
		if(title==null || title.length()==0)
			title=ime.getCurrentInputEditorInfo().fieldName;
		
		if(title!=null && title.length()>0)
			titleView.setText(title);
		else
			titleView.setText("Editor:");
		
		titleView.setBackgroundColor(Color.parseColor(KioskActivity.colors.titleBackground));
		titleView.setTextColor(Color.parseColor(KioskActivity.colors.defaultText));
		
		// The marquee is switched on only after two seconds, on a handler of the calling thread.
		Handler hndl=new Handler();
		hndl.postDelayed(new Runnable(){
			@Override public void run(){
				titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			    titleView.setSelected(true);
		        titleView.setMarqueeRepeatLimit(-1);
			}
		},2000);
		
		cursorBar.iconButton=(Button)findViewById(R.id.editorEnableKeyboard);
		cursorBar.iconButton.setVisibility(View.GONE);
		if(AppContext.instance.settings.getBoolean("S_10063", false))//context menu button at the top
			cursorBar.firstButton=(Button)findViewById(R.id.editorContextMenu);
		LinearLayout buttonsHolder=(LinearLayout)findViewById(R.id.buttonsHolder);
		buttonsHolder.setVisibility(View.GONE);
		// Clearing the bar buttons makes a rebind without the tab bar leave them null, which later
		// code reads as "no bar".
		cursorBar.fifthButton=null;cursorBar.fourthButton=null;cursorBar.thirdButton=null;cursorBar.secondButton=null;

		scrollOffset=0;
		keyboardMode=0;
		
		if(TabBarController.isTabBarEnabled()){
			if(cursorBar.firstButton==null)
				cursorBar.firstButton=(Button)findViewById(R.id.editorContextMenu);
			
			buttonsHolder.setVisibility(View.VISIBLE);
			buttonsHolder.setBackgroundColor(Color.parseColor(KioskActivity.colors.pressedColor));
			cursorBar.secondButton=(Button)findViewById(R.id.cursorButton1);
			cursorBar.thirdButton=(Button)findViewById(R.id.cursorButton2);
			cursorBar.fourthButton=(Button)findViewById(R.id.cursorButton3);
			cursorBar.fifthButton=(Button)findViewById(R.id.cursorButton4);
			findViewById(R.id.buttonsSeparator).setBackgroundColor(Color.parseColor(KioskActivity.colors.listTextColor));
			
			// The default fifth label is set only when none is set already.
			if(cursorBar.fifthLabel.length()==0)
				cursorBar.fifthLabel="\uf00f";
		}
		
		if(cursorBar.secondButton!=null)
			cursorBar.secondButton.setTypeface(KioskActivity.typeface);
		if(cursorBar.thirdButton!=null)
			cursorBar.thirdButton.setTypeface(KioskActivity.typeface);
		if(cursorBar.fourthButton!=null)
			cursorBar.fourthButton.setTypeface(KioskActivity.typeface);
		if(cursorBar.fifthButton!=null)
			cursorBar.fifthButton.setTypeface(KioskActivity.typeface);
		if(cursorBar.iconButton!=null)
			cursorBar.iconButton.setTypeface(KioskActivity.typeface);
		if(cursorBar.firstButton!=null){
			cursorBar.firstButton.setTypeface(KioskActivity.typeface);
			cursorBar.firstButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[0][2]);
			cursorBar.firstButton.setText(Html.fromHtml("<b>\uf0c9</b>"));
			cursorBar.firstButton.setVisibility(View.VISIBLE);
			KioskActivity.colors.styleButton(cursorBar.firstButton,Color.parseColor(KioskActivity.colors.titleBackground));
		}
		// QWERTY models draw into their own frame; all other models share the keyboard frame.
		if(keyboardModel instanceof QwertyKeyboard){
			this.findViewById(R.id.keyboardFrame).setVisibility(View.GONE);
			this.findViewById(R.id.keyboardQwertyFrame).setVisibility(View.VISIBLE);
			keyboardModel.setView(this.findViewById(R.id.keyboardQwertyFrame));
		}else{
			this.findViewById(R.id.keyboardQwertyFrame).setVisibility(View.GONE);
			this.findViewById(R.id.keyboardFrame).setVisibility(View.VISIBLE);
			keyboardModel.setView(this.findViewById(R.id.keyboardFrame));
		}
		// With several layouts the start cell is chosen. Braille uses cell 1 with onProgress(0,1)
		// when S_10268 is off, reverting to 0 if S_10064 is off, and cell 0 otherwise. Other
		// models use cell 1 only when S_10064 is on. A single layout keeps the model's cell.
		if(kbdLayouts.length!=1){//more than one layout to choose from
			if(keyboardModel instanceof BrailleKeyboard){
				if(!AppContext.instance.settings.getBoolean("S_10268", true)){
					keyboardModel.setCell(1);
					ime.onProgress(0,1);
					if(!AppContext.instance.settings.getBoolean("S_10064", true))
						keyboardModel.setCell(0);
				}else
					keyboardModel.setCell(0);
			}else
				if(AppContext.instance.settings.getBoolean("S_10064", true))
					keyboardModel.setCell(1);
				else
					keyboardModel.setCell(0);
		}
		keyboardModel.skipToNextLetter();
		// scrollOffset was just zeroed, so this moves by nothing; it refocuses the editor and
		// syncs the bar if activation changed.
		setKeyboardState(0);
		
		// Clears modifier bits left from keys held during a previous binding.
		inputMode=0;
		if(shadeView==null)
			shadeView=findViewById(R.id.EditorShade);
		if(shadeView!=null)
			shadeView.setVisibility(AppContext.instance.shadeOpen?View.VISIBLE:View.INVISIBLE);
		
		// The enable icon appears only when a bar exists and the keyboard is available but not yet
		// active.
		if(!keyboardModel.isDisabled() && !keyboardModel.isActive() && cursorBar.secondButton!=null){
			cursorBar.iconButton.setVisibility(View.VISIBLE);
			if(et!=null)
				et.requestFocus();
		}
		
		if(cursorBar.secondButton!=null)
			updateCursorButtons();
		
		announceEditorState(false);
		// Posted so the accessibility bounds are sent after this view is laid out.
		this.post(()->notifyAccessibilityVisible());
	}

	public void updateCursorButtons(){
		// The labels are glyph codes in the icon typeface set on the bar buttons; refreshLabels
		// pushes them to the buttons.
		if(keyboardMode==0){
			cursorBar.secondLabel="\uf03f";
			cursorBar.thirdLabel="\uf130";
			cursorBar.fourthLabel="\uf11f";
		}else
			if(keyboardMode==2){
				cursorBar.secondLabel="\uf0b4";
				cursorBar.thirdLabel="\uf060";
				cursorBar.fourthLabel="\uf061";
			}else
				if(keyboardMode==1){
					cursorBar.secondLabel="\uf0b3";
					cursorBar.thirdLabel="\uf062";
					cursorBar.fourthLabel="\uf063";
				}
		cursorBar.refreshLabels();
	}

	public View getShade() {
		return shadeView;
	}

	public void adjustCursorStep(boolean longHeld) {
		// When speech exists, a short press only stops speaking; a long press, or a short one
		// without speech, cycles the step below.
		if(!longHeld && AppContext.instance.speech!=null){
			AppContext.instance.speech.stopSpeaking();
			return;
		}
		// Cycling is delegated to KioskActivity, which returns the next step value.
		cursorStep=KioskActivity.cycleVolumeGestureMode(cursorStep);
	}
	
	public void playVolumeDownTone(boolean longHeld){
		// Tone 13 marks a long hold and tone 7 the initial press.
		AppContext.instance.tones.playDefault(longHeld?13:7, true);
	}

	public void onVolumeDownRelease() {}

	@Override
	public void deliverResult(int requestCode, int resultCode, Intent data) {
		// Cleared first so key events return to this view whatever the result. A non-OK result
		// only re-announces the editor.
		activeLauncher=null;
		MyAccessibilityService.setCallback(null);
		if(resultCode!=Activity.RESULT_OK){
			this.announceEditorState(false);
			return;
		}
		switch(requestCode){
		// The lookup value is applied on a worker thread after a delay, so the announcement below
		// comes before the insertion.
		case 108://dictionary lookup
			final Intent forwarding=data;
			final Handler hndl=new Handler();
			new Thread(()->postDelayedIntent(hndl,forwarding)).start();
			break;
		case 7://symbol search
			// The position is read as one Unicode code point, e.g. 65 yields "A".
			String keyStr=new String(new int[]{data.getIntExtra("position",0)},0,1);
			this.ime.speakText(keyStr, false);
			ime.showMessage(keyStr);
			break;
		case 103://edit context menu
			handleMenuAction(data.getExtras().getInt("position"));
			break;
		case 107://completion list
			// A position outside the current completions commits nothing.
			int position=data.getExtras().getInt("position",0);
			if(completions!=null && completions.length>position)
				ime.getCurrentInputConnection().commitCompletion(completions[position]);
			break;
		case 155://keyboard layout selector
			// moveCell(0) applies the newly set cell without stepping further.
			keyboardModel.setCell(data.getExtras().getInt("position",0));
			keyboardModel.moveCell(0);
			break;
		}
		
		announceEditorState(false);
		return;
	}

	/**
	 * Carries out items from the context menu and the keyboard commands that reuse these ids. The
	 * overlay items (7, 155) report back to deliverResult under their own codes.
	 */
	public void handleMenuAction(int menuItem){
		EditText txtEditor=this.editorHandle.getEditText();
		Editable text=txtEditor.getText();
		switch(menuItem){
		case 500:
			this.submitEditor();
			break;
		case 501:
			this.finishInputAsync();
			break;
		
		case 7:
			Intent chartbl=new Intent();
			chartbl.putExtra("uiclassname",ListDialogActivity.class.getCanonicalName());
			chartbl.putExtra("stringarray", AppContext.instance.speech.getSymbolList());
			chartbl.putExtra("title", AppUtils.getLocalizedString("title_findintextualrepresentations"));
			chartbl.putExtra("searchmode", 1);
			activeLauncher=OverlayWindow.createOverlay(this,chartbl,7,false);
			MyAccessibilityService.setCallback(activeLauncher);
			break;
		
		case 155:
			String mitems[]=keyboardModel.getMenuItems();
			if(mitems==null || mitems.length==0)
				return;
			Intent layouts=new Intent();
			// The localized label loses its first four characters before the colon is appended.
			layouts.putExtra("title", AppUtils.getLocalizedString("item_settings_keyboard").substring(4)+":");
			layouts.putExtra("position",this.keyboardModel.getCell());
			layouts.putExtra("stringarray",mitems);
			activeLauncher=OverlayWindow.createOverlay(this, layouts,155,false);
			MyAccessibilityService.setCallback(activeLauncher);
			break;
		case 527:
			saveCursorPosition();
			break;
		case 513:
			cutSelection();
			break;
		case 510:
			this.pasteClipboard();
			break;
		case 511:
			this.copySelection();
			break;
		// NFD splits accented letters into base letter plus combining mark, and the regex drops
		// the marks: "é" becomes "e". The editor is emptied before the result is passed to
		// speakText.
		case 6://strip diacritics from the whole text
			txtEditor.setText("");
			ime.speakText(Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", ""), false);
			break;
		}
	}

	/**
	 * Runs on the main thread via postDelayedIntent. setAutoScroll(false) is called once per
	 * character of lookupText. Only position 1 in the result applies the chosen value.
	 */
	public void insertLookupValue(Bundle dt){
		if(lookupText==null)
			return;
		for(int i=0;i<lookupText.length();i++)
			ime.setAutoScroll(false);
			
		if(dt.getInt("position",0)==1){
			
			String key=dt.getString("value","");
			ime.speakText(key, false);
			ime.showMessage(key);
			if(dt.containsKey("listposition")){
				// Moves the cursor back by the value length minus listposition: "hello" with
				// listposition 2 moves it back 3. Without listposition the cursor stays.
				int wordIndexDifference=key.length()-dt.getInt("listposition",key.length());
				editorHandle.getEditText().setSelection(editorHandle.getEditText().getSelectionEnd()-wordIndexDifference);
			}
		}
	}

	/**
	 * Opens the phrase picker in chooser mode for the current match; setting S_10263 also asks for
	 * similar matches. The answer arrives as code 108.
	 */
	public void showDictionaryLookup() {
		if(lookupText==null || lookupText.length()==0){
			AppContext.instance.speech.speak(AppUtils.getLocalizedString("msg_noresults"));
			return;
		}
		Intent smartphrase=new Intent();
		smartphrase.putExtra("uiclassname", SmartPhraseActivity.class.getCanonicalName());
		smartphrase.putExtra("key",lookupText);
		smartphrase.putExtra("chooser",true);
		smartphrase.putExtra("alsosimilar",AppContext.instance.settings.getBoolean("S_10263",false));
		activeLauncher=OverlayWindow.createOverlay(this,smartphrase,108,false);
		MyAccessibilityService.setCallback(activeLauncher);
	}

	/**
	 * Moves the model by offset. When the model is inactive, a pending positive scrollOffset
	 * replaces the offset and is used up. prev records activation before the move so that a change
	 * can be detected.
	 */
	public void setKeyboardState(int offset){
		if(keyboardModel.isDisabled())
			return;
		boolean prev=keyboardModel.isActive();
		
		if(!keyboardModel.isActive() && scrollOffset>0){
			offset=scrollOffset;
			scrollOffset=0;
		}
		keyboardModel.moveCell(offset);
		editorHandle.getEditText().requestFocus();
		
		if(!prev && keyboardModel.isActive()){
			//type and remove a placeholder character when the keyboard gets activated
			ime.speakText("0",true);
			ime.setAutoScroll(true);
		}
		
		// Without a bar nothing more happens. With one, only an activation change hides or shows
		// the icon and switches the bar to keyboard mode (active) or up/down mode (inactive).
		if(cursorBar.secondButton!=null)
			if(keyboardModel.isActive()==prev)
				return;
			else{
				cursorBar.iconButton.setVisibility(keyboardModel.isActive()?View.GONE:View.VISIBLE);
				keyboardMode=keyboardModel.isActive()?0:1;
				updateCursorButtons();
				editorHandle.getEditText().requestFocus();
			}
	}
	
	/**
	 * Recognized speech is handled like pasted text: passed to speakText and showMessage.
	 */
	public class SpeechResultListener extends VoiceRecognizer {
		@Override
		public void handleText(String text) {
			ime.speakText(text, false);
			ime.showMessage(text);
		}
	}
	
	/**
	 * Moves the model one cell directly, without the focus and bar updates setKeyboardState
	 * performs.
	 */
	public void activateKeyboard(){
		keyboardModel.moveCell(1);
	}
	
	/**
	 * Enabling on a usable keyboard starts listening, or shows a dialog when no listener exists.
	 * Every other call only plays a tone: 13 for enable and 6 for disable. Disabling never stops
	 * listening here.
	 */
	public void toggleSpeechRecognition(boolean enable) {
		if(!keyboardModel.isDisabled() && enable)
			if(speechRecognizer==null){
				AppUtils.showDialog(4, "", AppUtils.getLocalizedString("msg_speechrecognizernotavailable"));
				return;
			}
			else{
				AppContext.instance.speechRecognizer.setRecognitionListener(speechRecognizer);
				speechRecognizer.startListening();
				return;
			}
		AppContext.instance.tones.playDefault(enable?13:6, true);
	}
	public void stopSpeechRecognition(){
		if(speechRecognizer!=null)
			speechRecognizer.stopListening();
	}

	/**
	 * Only in the plain mode; it moves the cursor to the end of the text and restarts the
	 * word-match timer.
	 */
	public void clearEditor(){
		if(inputMode!=0)
			return;
		editorHandle.moveToEnd();
		refreshTypedWord(true);
	}

	/**
	 * With volume up held it saves the cursor position; in the plain mode it moves one word
	 * forward.
	 */
	public void selectRight(){
		if(inputMode==UP_KEY)
			this.handleMenuAction(527);
		if(inputMode!=0)
			return;
		editorHandle.moveByWord(true);
		refreshTypedWord(true);
	}

	/**
	 * With volume up held it cuts between anchor and cursor; in the plain mode it moves one word
	 * back.
	 */
	public void selectLeft(){
		if(inputMode==UP_KEY)
			this.handleMenuAction(513);
		if(inputMode!=0)
			return;
		editorHandle.moveByWord(false);
		refreshTypedWord(true);
	}

	/**
	 * Plain mode only; the cursor jumps to the start of the text.
	 */
	public void moveToNextWord(){
		if(inputMode!=0)
			return;
		editorHandle.moveToStart();
	}

	/**
	 * Volume up advances the keyboard cell and volume down lowers the volume. Plain mode sends a
	 * DPAD down press/release pair to the EditText, speaks the new line, syncs the service's
	 * selection and restarts the word-match timer.
	 */
	public void moveDown(){
		if(inputMode==UP_KEY)
			setKeyboardState(UP_KEY);
		else
			if(inputMode==2){
				AppUtils.adjustVolume(cursorStep, cursorCount, AudioManager.ADJUST_LOWER);
			}
		if(inputMode!=0)
			return;
		editorHandle.getEditText().dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_DOWN,0));
		editorHandle.getEditText().dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_DPAD_DOWN,0));
		editorHandle.speakCurrentLine();
		ime.syncSelection();
		refreshTypedWord(true);
	}

	/**
	 * Volume up finishes input once the keys are released. Volume down toggles the screen shade,
	 * but only when a shade view exists and setting S_10202 allows it.
	 */
	public void moveLeft(){
		if(inputMode==UP_KEY)
			this.finishInputAsync();
		else
			if(inputMode==2){
				if(shadeView==null)
					return;
				if(AppContext.instance.settings!=null && !AppContext.instance.settings.getBoolean("S_10202", false)){
					AppContext.instance.speech.speak(AppUtils.getLocalizedString("msg_shadinggestureoff"));
					return;
				}
				AppContext.instance.shadeOpen=!AppContext.instance.shadeOpen;
				if(AppContext.instance.shadeOpen)
					AppContext.instance.speech.speak(AppUtils.getLocalizedString("msg_shadeon"));
				else
					AppContext.instance.speech.speak(AppUtils.getLocalizedString("msg_shadeoff"));
				shadeView.setVisibility(AppContext.instance.shadeOpen?View.VISIBLE:View.INVISIBLE);
			}
		if(inputMode!=0)
			return;
		this.editorHandle.moveByChar(false);
		refreshTypedWord(true);
	}

	/**
	 * One-shot 500 ms timer. Restarting it on every cursor move means the word lookup runs only
	 * after the cursor has rested for half a second; touches cancel it.
	 */
	public CountDownTimer autoHideTimer = new CountDownTimer(500, 500)
	{
		@Override
		public void onFinish()
		{
			refreshTypedWord(false);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{}
	};
	public void refreshTypedWord(boolean withCheck) {
		if(withCheck){
			autoHideTimer.cancel();
			autoHideTimer.start();
		}else{
			// Matches at the character before the cursor (index -1 when the cursor is at 0); tone
			// 30 signals that a match was found.
			lookupText=SmartPhraseStore.getInstance().matchAt(editorHandle.getEditText().getText(),editorHandle.getEditText().getSelectionStart()-1);
			if(lookupText.length()>0)
				AppContext.instance.tones.playDefault(30, true);
		}
	}

	/**
	 * Volume up steps the keyboard cell back by one and volume down raises the volume; plain mode
	 * mirrors moveDown with DPAD up.
	 */
	public void moveUp(){
		if(inputMode==UP_KEY)
			setKeyboardState(-1);
		else
			if(inputMode==2){
				AppUtils.adjustVolume(cursorStep, cursorCount, AudioManager.ADJUST_RAISE);
			}
		if(inputMode!=0)
			return;
		editorHandle.getEditText().dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_UP,0));
		editorHandle.getEditText().dispatchKeyEvent(new KeyEvent(0,0,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_DPAD_UP,0));
		editorHandle.speakCurrentLine();
		ime.syncSelection();
		refreshTypedWord(true);
	}

	public void moveRight(){
		// With volume down held the speech engine is reinitialized.
		if(inputMode==2)
			if(AppContext.instance.speech!=null)
				AppContext.instance.speech.reinitEngine();
		if(inputMode!=0)
			return;
		this.editorHandle.moveByChar(true);
		refreshTypedWord(true);
	}

	//gesture codes as mapped by the screen helper
	@Override
	public boolean onTouch(int code,int fingers){
		// Clearing the press states means a volume key released after this touch fires neither its
		// long-press nor its short-press action.
		this.downPressState=0;
		this.upPressState=0;
		switch(code){
		case 1:
			moveLeft();
			break;
		case 2:
		case 4097:
			selectLeft();
			break;
		case 4096:
			// The bar gets the tap first; the character is spoken only when no bar button took it.
			if(!cursorBar.dispatchTap(AppContext.instance.touchHelper.getHoldPosition()))
				speakCharAtCursor();
			break;
		case 8:
			moveRight();
			break;
		case 16:
		case 4104:
			selectRight();
			break;
		case 64:
			moveUp();
			break;
		case 128:
		case 4160:
			moveToNextWord();
			break;
		case 192:
		case 4224:
		case 8256:
			navigateByMode();
			break;
		case 512:
			moveDown();
			break;
		case 1024:
		case 4608:
			clearEditor();
			break;
		case 1536:
		case 5120:
		case 8704:
			onLookupKey();
			break;
		case 8192:
			cancelRepeat();
			break;
		case 32768:
			if(!cursorBar.dispatchTap(AppContext.instance.touchHelper.getHoldPosition()))
				submitEditor();
			break;
		case 65536:
			showEditContextMenu();
			break;
		case 98304:
			onCompletionKey();
			break;
		case 262144:
			this.onGestureLeft();
			break;
		case 524288:
			this.onGestureRight();
			break;
		}
		return true;
	}

	/**
	 * Deferred until the volume keys are released, and only requested while volume up alone is
	 * held.
	 */
	public void onCompletionKey(){
		if(inputMode==UP_KEY)
			runInBackground(()->showCompletionMenuNow());
	}
	
	public void onLookupKey(){
		if(inputMode!=UP_KEY)
			return;
		runInBackground(()->lookupWordNow());
	}

	/**
	 * Writes the text into the editor field and clears directInput. With ime_action set, input
	 * finishes after the keys are released; otherwise it finishes immediately and the default
	 * editor action is sent.
	 */
	@Override
	public boolean onTextCommit(String text, int cursorMove,boolean ime_action){
		((EditText) this.findViewById(R.id.EditText1)).setText(text);
		ime.directInput=false;
		
		if(ime_action)
			finishInputAsync();
		else{
			ime.onFinishInputView(true);
			ime.sendDefaultEditorAction(false);
		}
		return true;
	}

	public void runInBackground(Runnable action) {
		// The worker thread only waits; the action itself runs on the main looper.
		new Thread(()->runWhenIdle(action)).start();
	}

	public void announceEditorState(boolean afterInput) {
		// Bits of setting S_10103 (all on by default) choose the parts: 0x01 title, 0x40 edit
		// role, 0x10 keyboard label, 0x08 keyboard title when the label is non-empty. The shade
		// message and selection state are always included.
		int modemask=AppContext.instance.settings.getInt("S_10103",0x01ff);
		EditText txt=editorHandle.getEditText();
		int count=txt.length();
		String announcement="";
		String kbdLabel=this.keyboardModel.getLabel();
		if((modemask & 0x01)>0)
			announcement+=titleView.getText()+" ";
		if((modemask & 0x40)>0)
			announcement+=AppUtils.getLocalizedString("role_edit")+", ";
		announcement+=AppUtils.getShadeMessage();
		announcement+=", ";
		if((modemask & 0x10)>0)
			announcement+=kbdLabel+", ";
		if((modemask & 0x08)>0 && !"".equals(kbdLabel))
			announcement+=keyboardModel.getTitle();

		announcement+=", "+AppUtils.getLocalizedString(txt.getSelectionStart()!=txt.getSelectionEnd()?"msg_selected":"msg_not_selected")+" ";
		// Above 500 characters only a size message is spoken; otherwise the text is read, with
		// symbols expanded when the navigator auto-translates.
		if(count>500)
			announcement+=String.format(AppUtils.getLocalizedString("msg_bigedit"),count);
		else
			if(this.editorHandle.isAutoTranslate())
				announcement+=AppContext.instance.speech.expandSymbolsSpaced(txt.getText().toString(), true);
			else
				announcement+=txt.getText();
		AppContext.instance.speech.speak(announcement);
	}

	@Override
	public Context getCallersContext() {
		// The accessibility service instance serves as the context for toasts.
		return MyAccessibilityService.getServiceInstance();
	}

	/**
	 * Ignored while the view lacks focus. Tone 26 plays when completions go from none to some, and
	 * tone 27 when they go from some to none; replacing one non-empty list with another is silent.
	 */
	public synchronized void setCompletions(CompletionInfo newCompletions[]) {
		if(!hasFocus())
			return;
		if(newCompletions!=null && newCompletions.length>0)
			if(completions==null || completions.length==0){
				AppContext.instance.tones.playDefault(26, true);
				completions=newCompletions;
				return;
			}
		if(newCompletions==null || newCompletions.length==0)
			if(completions!=null && completions.length>0)
				AppContext.instance.tones.playDefault(27, true);
		completions=newCompletions;
	}

	public void setKeyboardModel(KeyboardMode model) {
		keyboardModel=model;
		keyboardModel.setView(this.findViewById(model instanceof QwertyKeyboard?R.id.keyboardQwertyFrame:R.id.keyboardFrame));
	}


	/**
	 * Set when an overlay opens and cleared in deliverResult. While set, it receives every key; if
	 * it throws, normal handling below takes over.
	 */
	public OverlayWindow activeLauncher=null;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		if(activeLauncher!=null)
			try{
				return activeLauncher.dispatchKeyEvent(event);
			}catch(Exception e){}
		int code=event.getKeyCode();
		int action=event.getAction();
		switch(code){
		case KeyEvent.KEYCODE_DPAD_UP:
			if(action==KeyEvent.ACTION_DOWN)
				this.moveUp();
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if(action==KeyEvent.ACTION_DOWN)
				this.moveLeft();
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if(action==KeyEvent.ACTION_DOWN)
				this.moveRight();
			return true;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			if(action==KeyEvent.ACTION_DOWN)
				this.moveDown();
			return true;
		case KeyEvent.KEYCODE_STAR:
		case KeyEvent.KEYCODE_POUND:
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
			// Keypad keys are handled only for a supported model on a non-alphabetic device;
			// otherwise false lets the system process them.
			if(keyboardModel.isSupported() && InputDevice.getDevice(event.getDeviceId()).getKeyboardType()==InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC){
				// Acts on the first press and every eighth repeat. A digit maps to its value ('5'
				// is 53 minus 48 = 5), with '*' as 10, '0' as 11 and '#' as 12. An active model
				// gets the key and the others navigate; key-up on an active model commits or
				// restarts its timer.
				if(action==KeyEvent.ACTION_DOWN && event.getRepeatCount()%8==0){
					int pos=0;
					switch(event.getNumber()){
					case '0':
						pos=11;
						break;
					case '*':
						pos=10;
						break;
					case '#':
						pos=12;
						break;
					default:
						pos=Integer.valueOf(event.getNumber())-48;
					}
					if(keyboardModel.isActive())
						keyboardModel.pressKey(pos);
					else
						handleNumberKey(pos);
				}else{
					if(action==KeyEvent.ACTION_UP && keyboardModel.isActive())
						keyboardModel.commitOrRestartTimer(false);
				}
				return true;
			}
			return false;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
				// Only the first press counts. Shift sends a newline; plain Enter finishes the
				// view and sends the default action.
				if(action==KeyEvent.ACTION_DOWN && event.getRepeatCount()==0){
					if(event.isShiftPressed())
						ime.speakText("\n", false);
					else{
						ime.onFinishInputView(true);
						ime.sendDefaultEditorAction(false);
					}
				}
			return true;
		case KeyEvent.KEYCODE_DEL:
			if(action==KeyEvent.ACTION_DOWN)
				ime.setAutoScroll(false);
			return true;
		case KeyEvent.KEYCODE_MENU:
			if(action==KeyEvent.ACTION_UP)
				this.showEditContextMenu();
			return true;
		case 87:
		case 123:
			if(action==KeyEvent.ACTION_DOWN)
				this.clearEditor();
			return true;
		case 88:
		case 122:
			if(action==KeyEvent.ACTION_DOWN)
				this.moveToNextWord();
			return true;
		case 110:
			if(action==KeyEvent.ACTION_DOWN)
				this.activateKeyboard();
			return true;
		case 111:
			if(action==KeyEvent.ACTION_DOWN)
				this.finishInputAsync();
			return true;
		
		case KeyEvent.KEYCODE_VOLUME_UP:
			// The first press sets the modifier bit and plays the disable tone unless the bit was
			// already set. When a repeat arrives after S_10085 seconds of holding (3 by default,
			// i.e. 3000 ms), dictation starts once.
			if(action==KeyEvent.ACTION_DOWN){
				if(event.getRepeatCount()==0){
					if((inputMode & UP_KEY)==0)
						this.toggleSpeechRecognition(false);
					inputMode|=UP_KEY;
					upPressState=1;
					return true;
				}
				if(upPressState>0 && upPressState==1 && event.getEventTime()-event.getDownTime()>=(AppContext.instance.settings.getInt("S_10085",3)*1000)){
					upPressState=2;
					this.toggleSpeechRecognition(true);
				}
			}else
				if(action==KeyEvent.ACTION_UP){
					// Keeps only the volume-down bit, e.g. 3 becomes 2. Listening always stops on
					// release.
					inputMode&=DOWN_KEY;
					if(upPressState>=1 && !event.isCanceled())
						this.onLongPressEnd(this.upPressState>1);
					this.stopSpeechRecognition();
					this.upPressState=0;
				}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Mirrors volume up: the first press plays the short tone, and a hold past the same
			// threshold plays the long tone. On release the step is adjusted unless the press was
			// canceled or reset by a touch.
			if(action==KeyEvent.ACTION_DOWN){
				if(event.getRepeatCount()==0){
					if((inputMode & DOWN_KEY)==0)
						this.playVolumeDownTone(false);
					inputMode|=DOWN_KEY;
					downPressState=1;
					return true;
				}
				if(downPressState>0 && downPressState==1 && event.getEventTime()-event.getDownTime()>=(AppContext.instance.settings.getInt("S_10085",3)*1000)){
					downPressState=2;
					playVolumeDownTone(true);
				}
			}else
				if(action==KeyEvent.ACTION_UP){
					// Keeps only the volume-up bit, e.g. 3 becomes 1.
					inputMode&=UP_KEY;
					if(downPressState>=1 && !event.isCanceled())
						this.adjustCursorStep(downPressState>1);
					this.onVolumeDownRelease();
					downPressState=0;
				}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		// Any touch cancels a pending word lookup. When setting S_10097 is 3, touches are consumed
		// unhandled.
		autoHideTimer.cancel();
		if(AppContext.instance.settings.getInt("S_10097",0)==3)
			return true;
		this.downPressState=0;
		this.upPressState=0;
		// In keyboard mode with no volume key held, the model takes touches first. Otherwise the
		// bar sees the event, and it is then turned into a gesture code for onTouch.
		if(keyboardMode==0 && inputMode==0 && this.keyboardModel.onTouchEvent(event))
			return true;
		else
			cursorBar.onTouchEvent(event);
		return this.onTouch(AppContext.instance.touchHelper.onTouchEvent(event),0);
	}

	/**
	 * Maps keypad digits to navigation while the keyboard is inactive: 2/8 up/down, 4/6
	 * left/right, 1/3 word back/forward, 7 start, 9 end. Other digits do nothing.
	 */
	public void handleNumberKey(int code){
		switch(code){
		case 1:
			this.selectLeft();
			break;
		case 3:
			this.selectRight();
			break;
		case 2:
			this.moveUp();
			break;
		case 4:
			this.moveLeft();
			break;
		case 6:
			this.moveRight();
			break;
		case 7:
			this.moveToNextWord();
			break;
		case 9:
			this.clearEditor();
			break;
		case 8:
			this.moveDown();
			break;
		}
	}

	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		MyAccessibilityService service=MyAccessibilityService.getServiceInstance();
		if(service==null)return;
		// The service is paused while the panel is visible. Hiding re-enables it; showing disables
		// it when its screen reader is on.
		service.setPaused(visibility==View.VISIBLE);
		if(visibility!=View.VISIBLE)
			service.setServiceEnabled(true);
		else if(service.isScreenReaderOn())
			service.setServiceEnabled(false);
		
		// When a remote controller is connected, the shown panel becomes its listener and, for a
		// usable model, sends it the title, editor and keyboard state.
		if(visibility==View.VISIBLE && RemoteInputController.getInstance().isConnected()){
			RemoteInputController.getInstance().setInputListener(this);
			if(keyboardModel!=null && !keyboardModel.isDisabled())
				RemoteInputController.getInstance().sendEditTextState(titleView.getText().toString(), (EditText)findViewById(R.id.EditText1),keyboardModel);
		}
	}

}
