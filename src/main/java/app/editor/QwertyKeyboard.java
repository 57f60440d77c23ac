/*
 * Builds and drives an on-screen QWERTY keyboard on top of MultitapKeyboard: each key view gets a
 * label and a character list from the letters array for the current layout, and touches on the
 * keys are turned into characters that are spoken and sent to inputHost. setView starts a
 * background thread that waits for the view to be shown and then posts populateKeys to the main
 * looper. populateKeys records the row positions that onTouchEvent and findKeyAt use to find the
 * key under a finger. Touch down or move commits the key under the finger, a held key cycles
 * through its characters on a timer, and lifting the finger either runs a special key's action or
 * finishes the character. The methods share pressedKey, cellIndex, charIndex, charPage, keyHeld
 * and repeating.
 */
package app.editor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import java.util.Locale;

import app.core.KioskActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.settings.SettingsStore;

import sk.rentario.corvus.R;

/**
 * QWERTY keyboard layout for the editor.
 */
public class QwertyKeyboard extends MultitapKeyboard {

	/**
	 * Window Y of the first key in each row, filled by populateKeys. Null means the rows must be
	 * measured again before hit testing: onTouchEvent checks for this, and moveCell clears it
	 * while the view is hidden.
	 */
	public int[] rowTops = null;
	/**
	 * Height of the first key of the top row, used as the height of every row when finding the
	 * bottom edge of the touch area.
	 */
	public int rowHeight = 0;
	public TextView pressedKey = null, shiftKey = null, symbolsKey = null, backspaceKey = null, enterKey = null, caronKey = null, acuteKey = null;
	/**
	 * Event time of the last ACTION_DOWN. A cancelling second pointer sets it to -1, which stops
	 * key lookups until the next touch down.
	 */
	public long touchDownTime = -1;
	public boolean predictionOn = false;
	public boolean keyHeld = false, repeating = false;
	/**
	 * Added to charIndex when picking a character from a key's tag. Shift flips it between 0 and 1
	 * only on layout 3, and populateKeys resets it to 0 on other layouts.
	 */
	public int charPage = 0;
	public boolean symbolsToggled = false, altKeys = false;

	public ViewGroup keyRows = null;

	/**
	 * Cell to return to when the symbols layout (cell 4) is left.
	 */
	public int lastLayout = 1;


	/**
	 * The first expiry of a hold only sets n to 1, the second brings it to 0 and repeats, and once
	 * repeating is set every expiry repeats. So the first repeat comes after 1200 ms and the later
	 * ones every 600 ms.
	 */
	public CountDownTimer holdTimer = new CountDownTimer(600, 600){
		public int n = 0;
		@Override public void onFinish(){
			if( keyboardView.isShown() && keyHeld && pressedKey != null ){
				if( repeating || n > 0 ) n--; else n = 1;
				if( n <= 0 ) repeatKey();
				start();
			}
		}
		@Override public void onTick(long millisUntil){}
	};


	/**
	 * Keeps restarting every 100 ms while backspace stays the pressed key.
	 */
	public BackspaceTimer backspaceTimer = new BackspaceTimer(100, 100);

	public class BackspaceTimer extends CountDownTimer {

		public int count = 0;

		public BackspaceTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * count 12 means autoscroll on the input host is switched off once about 1.2 s of repeats
		 * have passed, and again on each later expiry. Cancelling first makes a restart begin a
		 * fresh period.
		 */
		public void restart(){ cancel(); count = 12; start(); }

		@Override public void onFinish() {
			if( keyboardView.isShown() && backspaceKey.equals(pressedKey) ){
				count--; if( count <= 0 ) inputHost.setAutoScroll(false);
				start();
			}
		}
		@Override public void onTick(long millisUntilFinished) {}
	}

	public QwertyKeyboard( ReaderHost host, int[] layout ){ super(host, layout); }

	private void onLayoutReady(){
		populateKeys();
	}

	/**
	 * Polls up to 100 times with 1 ms sleeps, and setting i to 0 ends the loop once the view is
	 * shown. The post runs populateKeys on the main thread in either case, because views must be
	 * touched there.
	 */
	private void waitForLayout(){
		// Runs on a background thread; waits briefly for the keyboard view to be shown.
		for( int i = 100; i > 0; i-- ){
			try{ Thread.sleep(1); }catch(Exception ig){}
			if( keyboardView == null || !keyboardView.isShown() ) continue;
			i = 0;
		}
		new Handler(Looper.getMainLooper()).post(() -> onLayoutReady());
	}

	/**
	 * assertColors swaps the two colors. With false the text uses cols[1] and the fill uses
	 * cols[0]; with true they are inverted. The 3dp stroke in the screen background color leaves a
	 * visible gap between keys.
	 */
	public void styleKey( TextView v, int[] cols, boolean assertColors ){
		v.setTextColor(cols[assertColors ? 0 : 1]);

		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);

		float width = 3;

		gd.setStroke(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
				AppContext.instance.context.getResources().getDisplayMetrics())),
				Color.parseColor(KioskActivity.colors.screenBackground));
		gd.setColor(cols[assertColors ? 1 : 0]);
		v.setBackground(gd);
	}

	/**
	 * Moves on by the length of the last committed character (2 for a surrogate pair) and wraps to
	 * the start of the tag. For example, with tag "abc", charPage 0, charIndex 2 and currentChar
	 * "c", charIndex becomes 3, which is at least 3, so it resets to 0 and "a" is committed.
	 * Special keys are ignored. It always returns true so onTouchEvent can return its result.
	 */
	public boolean repeatKey(){
		if( pressedKey != null && !isSpecialKey(pressedKey) ){
			charIndex += currentChar.length();
			if( charPage+charIndex >= ((String)pressedKey.getTag()).length() ) charIndex = 0;
			commitKey(pressedKey);
			repeating = true;
		}
		return true;
	}

	/**
	 * Must run after the view is laid out, because it reads the window positions and heights of
	 * the keys.
	 */
	public void populateKeys(){

		updateModifierKeys(); // Update alt keys, if needed.

		// Layout value -1 means the keyboard is hidden, so there is nothing to label.
		if( layout[cellIndex] == -1 || AppContext.instance.context == null ) return;

		if( layout[cellIndex] != 3 ) charPage = 0;
		predictionOn = AppContext.instance.settings.getBoolean("", false);

		keyboardView.setBackgroundColor(Color.parseColor(KioskActivity.colors.screenBackground));

		// Look up the key rows and set the keyboard weight only once.
		if( keyRows == null ){

			keyRows = keyboardView.findViewById(R.id.qwertyHolder);
			SettingsStore sett = AppContext.instance.settings;

			// Setting value 3 gives the keyboard a weight of 3, value 2 a weight of 4, and any
			// other value a weight of 6.
			int size = sett.getInt("", 2);
			float percentage;
			if( size == 3 ) percentage = 3.0f; else if( size == 2 ) percentage = 4.0f; else percentage = 6.0f;
			((LinearLayout.LayoutParams)keyboardView.getLayoutParams()).weight = percentage;
			keyboardView.requestLayout();
		}

		int charListIndex = 0;
		int[] location = new int[2];
		// Rebuilt on every call, sized to the current number of rows.
		rowTops = new int[keyRows.getChildCount()];
		TextView apostrophe = null, exclamation = null;

		// Go through key rows.
		for( int row = 0; row < keyRows.getChildCount(); row++ ){
			ViewGroup rowView = (ViewGroup)keyRows.getChildAt(row);

			// Go through keys in each row.
			for( int col = 0; col < rowView.getChildCount(); col++ ){

				TextView keyView = (TextView)rowView.getChildAt(col);

				// Get row top edge positions and/or common key height.
				if( col == 0 ){
					keyView.getLocationInWindow(location);
					rowTops[row] = location[1];
					if( row == 0 ) rowHeight = keyView.getHeight();
				}
				// Spacers and hidden keys skip the charListIndex increment below, so they use up
				// no entry in the letters array. Special keys do use one.
				if( isSpacer(keyView) ) continue;

				// Get special key handles.
				if( keyView.getTag() != null && setupSpecialKey(keyView) ){}

				// Or the rest.
				else {

					// Check if there is a string for the key and set up its label.
					String charList = letters[(this.layout[this.cellIndex]*51)+charListIndex+1];
					String ch = charList;
					// A multi-character list shows only the character at charPage, so layout 3 can
					// show two pages from one string.
					if( charList.length() > 1 ){ ch = charList.substring(charPage, charPage+1); }

					// The first row of a non-symbol layout gets its own colors.
					if( row == 0 && layout[cellIndex] != 3 ){
						styleKey(keyView, KioskActivity.colors.getButtonColors(""), false);
					}
					else styleKey(keyView, KioskActivity.colors.getButtonColors(""), false);

					// Apply String to key's content.
					keyView.setText(android.text.Html.fromHtml(Html.escapeHtml(ch)+""));

					// The space bar uses the symbol typeface and gets its tag adjusted.
					if( keyView.getId() == R.id.keyspacebar ){
						keyView.setTypeface(KioskActivity.typeface);
						charList = charList.replaceFirst("", " ");
					}

					// Save string to key.
					keyView.setTag(charList);

					if( charList.startsWith("") || charList.startsWith("") ) apostrophe = keyView;
					else if( charList.startsWith("") || charList.startsWith("") ) exclamation = keyView;
				}

				charListIndex++;
			}

			// Align the character index of each row to a multiple of 10.
			int mod = (charListIndex % 10);
			if( mod != 0 ) charListIndex += 10-mod;
		}

		// Swap the two punctuation keys if enabled.
		if( AppContext.instance.settings.getBoolean("", false) && apostrophe != null && exclamation != null ){
			String g = (String)apostrophe.getTag(); apostrophe.setTag(exclamation.getTag()); exclamation.setTag(g);
			CharSequence c = apostrophe.getText(); apostrophe.setText(exclamation.getText()); exclamation.setText(c);
		}

		keyHeld = false;
	}

	/**
	 * Returns false for ids it does not handle, so populateKeys treats those views as character
	 * keys.
	 */
	public boolean setupSpecialKey( TextView keyView ){
		switch( keyView.getId() ){

			case R.id.keyacute: {
				String acute = AppContext.instance.settings.getString("", "");

				// With no configured string, the key becomes a toggle that handleSpecialRelease
				// routes to toggleAcute. Otherwise acuteKey stays null, so isSpecialKey does not
				// match it and its configured string is typed like any character list.
				if( acute == null || acute.length() <= 0 ){
					acuteKey = keyView;
					keyView.setTag(AppUtils.getLocalizedString("msg_buttonacute"));
					keyView.setText("");
				} else {
					acuteKey = null;
					String str = acute;

					// Show only the first character, keeping a UTF-16 surrogate pair intact.
					if( str.length() > 1 && Character.isHighSurrogate(str.charAt(0)) && Character.isLowSurrogate(str.charAt(1)) ) str = str.substring(0, 2);
					else str = str.substring(0, 1);

					keyView.setText(str);
					keyView.setTag(acute);
				}
				styleKey(keyView, KioskActivity.colors.getButtonColors(""), false);
				break;
			}

			case R.id.keybackspace:
			case R.id.keysmallbackspace: {
				// Both backspace ids share one field; the typeface is set only while the field is
				// still null, and the last key seen wins.
				if( backspaceKey == null ) keyView.setTypeface(KioskActivity.typeface);
				backspaceKey = keyView;
				keyView.setText("");
				keyView.setTag(AppContext.instance.context.getString(R.string.msg_buttonbackspace));
				styleKey(keyView, KioskActivity.colors.getButtonColors(""), false);
				break;
			}

			case R.id.keycaron: {
				String caron = AppContext.instance.settings.getString("", "");

				if( caron == null || caron.length() <= 0 ){
					caronKey = keyView;
					keyView.setTag(AppUtils.getLocalizedString("msg_buttoncaron"));
					keyView.setText("");
				} else {
					caronKey = null;
					String str = caron;

					str = str.substring(0, 1);

					keyView.setText(str);
					keyView.setTag(caron);
				}
				styleKey(keyView, KioskActivity.colors.getButtonColors(""), false);
				break;
			}

			case R.id.keyenter: {
				if( enterKey == null ) keyView.setTypeface(KioskActivity.typeface);
				enterKey = keyView;
				keyView.setText("");
				keyView.setTag(AppContext.instance.context.getString(R.string.msg_buttonenter));
				styleKey(keyView, KioskActivity.colors.getButtonColors(""), false);
				break;
			}

			case R.id.keyshift:
			case R.id.keysmallshift: {
				if( shiftKey == null ) keyView.setTypeface(KioskActivity.typeface);
				shiftKey = keyView;
				keyView.setTag(AppContext.instance.context.getString(R.string.msg_buttonshift));
				// On layout 3 the label shows the current page, "1/2" for charPage 0 and "2/2" for
				// charPage 1.
				keyView.setText(layout[cellIndex] == 3 ?
						(altKeys ? (charPage == 0 ? "" : "") :
								(charPage == 0 ? "1/2" : "2/2")) :
						(layout[cellIndex] == 0 ? "" : ""));
				styleKey(keyView, KioskActivity.colors.getButtonColors(""), layout[cellIndex] == 2);
				break;
			}

			case R.id.keysymbols: {
				if( symbolsKey == null ) keyView.setTypeface(KioskActivity.typeface);
				symbolsKey = keyView;
				// On layout 3 the tag speaks the layout that the key switches to, based on
				// symbolsToggled.
				if( layout[cellIndex] == 3 ){
					if( altKeys ) keyView.setText(symbolsToggled ? "" : ""); else keyView.setText(symbolsToggled ? "?#%" : "");
					keyView.setTag(AppContext.instance.context.getString(symbolsToggled ? R.string.msg_buttonsymbols : R.string.msg_buttonletters));
				} else {
					keyView.setText(altKeys ? "" : "?#%");
					keyView.setTag(AppContext.instance.context.getString(R.string.msg_buttononesymbols));
				}
				styleKey(keyView, KioskActivity.colors.getButtonColors(""), !symbolsToggled && layout[cellIndex] == 3);
				break;
			}
			default: return false;
		}
		return true;
	}

	/**
	 * Compares keys by hashCode, so shiftKey, symbolsKey, backspaceKey and enterKey must already
	 * have been set by setupSpecialKey. It returns false for character keys, so onTouchEvent goes
	 * on to finish the character.
	 */
	public boolean handleSpecialRelease( TextView keyView ){
		if( keyView.hashCode() == shiftKey.hashCode() ){
			if( layout[cellIndex] == 3 ){
				charPage++;
				if( charPage > 1 ) charPage = 0;
			} else {
				// Outside layout 3, shift cycles cellIndex through 1, 2 and 3, wrapping from 4
				// back to 1. moveCell(0) then announces and relabels without resetting charPage.
				cellIndex++;
				if( cellIndex > 3 ) cellIndex = 1;
			}
			moveCell(0);
		} else if( keyView.hashCode() == symbolsKey.hashCode() ){
			// A first press saves the current cell and opens cell 4 with symbolsToggled set. A
			// press while toggled only clears the flag, so the symbols stay open for more than one
			// character. A press on cell 4 without the flag returns to lastLayout.
			if( symbolsToggled ){
				symbolsToggled = false;
			} else if( cellIndex != 4 ){
				lastLayout = cellIndex;
				cellIndex = 4;
				symbolsToggled = true;
			} else {
				cellIndex = lastLayout;
			}
			moveCell(0);
		} else if( keyView.hashCode() == backspaceKey.hashCode() ){
			backspaceTimer.cancel(); inputHost.setAutoScroll(false);
		} else if( keyView.hashCode() == enterKey.hashCode() ){
			inputHost.speakText("\n", false);
		} else if( caronKey != null && keyView.hashCode() == caronKey.hashCode() ){
			toggleCaron();
		} else if( acuteKey != null && keyView.hashCode() == acuteKey.hashCode() ){
			toggleAcute();
		} else return false;
		pressedKey = null;
		return true;
	}

	/**
	 * equals on a null field is false, so keys that were never set up are not matched.
	 */
	public boolean isSpecialKey( TextView keyView ){
		return (keyView.equals(shiftKey) || keyView.equals(symbolsKey) ||
				keyView.equals(enterKey) || keyView.equals(backspaceKey) ||
				keyView.equals(caronKey) || keyView.equals(acuteKey)
		);
	}

	/**
	 * A special key only announces itself here, and its action waits for release. Any other key
	 * commits one character from its tag at charPage+charIndex.
	 */
	public void commitKey( TextView keyView ){
		if( multitapActive ) inputHost.setAutoScroll(true);
		if( handleSpecialTap(keyView) ){
			multitapActive = false;
			keyHeld = repeating = false;
			return;
		}

		// Do basic checking for UTF-16 surrogate pairs inside the string in case
		// we are dealing with a character that requires 2 UTF-16 elements in a string.
		if( (currentChar = (String)keyView.getTag()).length() > charPage+charIndex+1 &&
				Character.isHighSurrogate(currentChar.charAt(charPage+charIndex)) &&
				Character.isLowSurrogate(currentChar.charAt(charPage+charIndex+1))
		){
			currentChar = currentChar.substring(charPage+charIndex, charPage+charIndex+2);
		} else {
			currentChar = currentChar.substring(charPage+charIndex, charPage+charIndex+1);
		}

		// Repeats from a held key skip prediction and the spoken reading of the whole character
		// list.
		inputHost.speakText(currentChar, predictionOn && !repeating);
		if( predictionOn && !repeating ) AppContext.instance.speech.speak(AppContext.instance.speech.expandSymbols((String)keyView.getTag()));
		multitapActive = true;
	}

	public boolean handleSpecialTap( TextView keyView ){
		if( !isSpecialKey(keyView) ) return false;

		// Speaks the key's name set in setupSpecialKey.
		AppContext.instance.speech.speak((String)keyView.getTag());
		// When the backspace key is touched, restart the timer that repeats it while held.
		if( keyView.equals(backspaceKey) && AppContext.instance.settings.getBoolean("", true) ) backspaceTimer.restart();
		return true;
	}

	public boolean isSpacer( TextView keyView ){
		// Views hidden by updateModifierKeys count as spacers, so populateKeys and findKeyAt skip
		// them.
		if( !keyView.isShown() ) return true;
		return (keyView.getId() == R.id.emptyspace1 || keyView.getId() == R.id.emptyspace2);
	}

	/**
	 * Loads the letters array under the requested language through a configuration context. If
	 * that fails or langCode is null, it falls back to the default resources, but only when
	 * letters is still null.
	 */
	@Override public void setLocale( String langCode ){
		if( langCode != null ){
			try {
				Configuration configuration = new Configuration(AppContext.instance.context.getResources().getConfiguration());
				configuration.setLocale(new Locale(langCode));
				Context loc = AppContext.instance.context.createConfigurationContext(configuration);
				letters = loc.getResources().getStringArray(R.array.lettersqwerty);
			} catch( Exception ignored ){}
		}
		if( letters == null ) letters = AppContext.instance.context.getResources().getStringArray(R.array.lettersqwerty);
	}

	@Override public boolean onTouchEvent( MotionEvent event ){

		if( rowTops == null ) populateKeys(); // Safety measure.

		// Check if keyboard is on.
		if( keyboardView.getVisibility() == View.GONE ) return false;

		int action = MotionEventCompat.getActionMasked(event);

		// Get the acting pointer's index and position.
		int index = event.getActionIndex();
		float x = event.getX(index), y = event.getY(index);

		// A touch is accepted when y lies between the top of the first row and the bottom of the
		// last row, or while a key is held with more than one pointer. For example, rowTops
		// {100,160,220} with rowHeight 60 accepts y from 100 to 280.
		if( !(y < rowTops[0] || y > (rowHeight+rowTops[rowTops.length-1])) || (keyHeld && event.getPointerCount() != 1) ){

			// After touch down, register when the respective key press happened.
			if( action == MotionEvent.ACTION_DOWN ) touchDownTime = event.getEventTime();

			// A second pointer shortly after touch down cancels the current key.
			if( action == MotionEvent.ACTION_POINTER_DOWN && (event.getEventTime()-touchDownTime) < 40 ){
				charIndex = 0;
				if( multitapActive ) inputHost.setAutoScroll(true);
				multitapActive = false;
				inputHost.setAutoScroll(false);
				touchDownTime = -1;
				keyHeld = repeating = false;
				pressedKey = null;
				return true;
			}

			else if( action == MotionEvent.ACTION_POINTER_DOWN && AppContext.instance.settings.getBoolean("",false) ){
				return repeatKey();
			}

			// If finger lifted over a key, process result.
			else if( pressedKey != null && action == MotionEvent.ACTION_UP ){
				holdTimer.cancel();
				// A special key's action runs here, on release, and skips the character
				// announcement.
				if( handleSpecialRelease(pressedKey) ) return true;

				multitapActive = false;

				// Announce the result.
				if( AppUtils.containsChar(currentChar.charAt(0), "") && AppContext.instance.settings.getBoolean("", true) ){
					AppContext.instance.speech.speak(inputHost.getText());
				} else if( !AppContext.instance.settings.getBoolean("", false) ){
					AppContext.instance.tones.playDefault(8, true);
				} else {
					AppContext.instance.speech.speak(currentChar);
				}

				// SPACING
				if( layout[cellIndex] == 1 ) moveCell(-1);
				else if( autoSpace && layout[cellIndex] == 0 ) moveCell(1);

				// Press the key.
				inputHost.showMessage(currentChar);

				charIndex = 0;
				pressedKey = null;
				keyHeld = repeating = false;

				// The symbols layout opened by the symbols key applies to one character only, then
				// the previous layout is restored.
				if( symbolsToggled ){
					symbolsToggled = false;
					cellIndex = lastLayout;
					moveCell(0);
				}
				return true;
			}

			// Ignore events while more than one pointer is down.
			else if( event.getPointerCount() > 1 ){
				return true;
			}

			else if( repeating && !AppContext.instance.settings.getBoolean("",false) ) return true;
			else {
				// Find the key under the pointer.
				if( touchDownTime >= 0 ) pressedKey = findKeyAt(x, y, action);
			}

			return true;
		} else {
			// Announces that the finger left the keyboard when a held key is dragged above the top
			// row.
			if( keyHeld && y < rowTops[0] ) AppContext.instance.speech.speak(inputHost.translate("msg_out"));

			// The pointer left the keys; reset key states.
			keyHeld = repeating = false;
			return false;
		}
	}

	@Override public String getLabel(){
		// Reads offset 0 of the layout's 51-entry block. A negative layout value gives an empty
		// label.
		return layout[cellIndex] >= 0 ? letters[layout[cellIndex]*51] : "";
	}

	@Override public String getTitle(){
		// Takes the second backtick-separated field of the localized string, so that string needs
		// at least one backtick.
		return (AppUtils.getLocalizedString("item_optionKeyboardModel_qwerty").split("`")[1]);
	}

	@Override public void setView( View view ){
		super.setView(view);
		// Waits off the main thread so the UI thread is not blocked before layout.
		new Thread(() -> waitForLayout()).start();
	}

	/**
	 * Switches to another keyboard layout.
	 * @param val offset to move by; 0 refreshes the current layout.
	 */
	@Override public void moveCell( int val ){
		// A real move leaves any multi-page or symbols state, while 0 only refreshes the current
		// cell.
		if( val != 0 ){
			charPage = 0;
			symbolsToggled = false;
		}

		// Wraps in both directions. For example, with 5 cells, index 0 with val -1 becomes 4, and
		// index 4 with val 1 becomes 0.
		if( (cellIndex += val) < 0 ) cellIndex = layout.length-1;
		if( cellIndex > layout.length-1 ) cellIndex = 0;
		charIndex = 0;
		autoSpace = false;

		// Layout -1 hides the keyboard.
		if( layout[cellIndex] == -1 ){
			keyboardView.setVisibility(View.GONE);
			AppContext.instance.speech.speak(inputHost.translate("msg_kbd_off"));
		} else {
			String label = (layout[cellIndex] == 3) ?
					inputHost.translate((symbolsToggled) ?
							"msg_buttononesymbols" : "msg_buttonsymbols") : letters[layout[cellIndex]*51];
			AppContext.instance.speech.speak(label+((layout[cellIndex] == 3) ? " "+(charPage+1) : ""));
			keyboardView.setVisibility(View.VISIBLE);
		}
		populateKeys();
		// A hidden view has no valid positions, so the rows are measured again on the next touch.
		if( keyboardView == null || !keyboardView.isShown() ) rowTops = null;
	}

	/**
	 * Takes screen X and Y coordinates and transforms them into a TextView
	 * representing the key under those coordinates.
	 * @param x position.
	 * @param y position.
	 * @return the key under the pointer, if any.
	 */
	public synchronized TextView findKeyAt( float x, float y, int action ){

		int lineContainer = -1;
		int[] location = new int[2];
		TextView kk = pressedKey;

		// If there was a previous key, check if the new position is still inside its boundaries,
		// and if it is, we assume it is the same key and ignore the rest.
		// This can prevent a touch move event from briefly pressing one key and then its intended key.
		if( kk != null ){
			kk.getLocationInWindow(location);
			if( location[1] <= y && (location[1]+kk.getHeight()) >= y &&
					x >= location[0] && (location[0]+kk.getWidth()) >= x ) return kk;
		}

		// See what line position was clicked.
		for( int i = 0; i < rowTops.length && (lineContainer < 0 || rowTops[i] <= y); i++ ){
			lineContainer = i;
		}
		ViewGroup rowView = (ViewGroup)keyRows.getChildAt(lineContainer);
		TextView keyView = null;

		// See what horizontal position was clicked.
		for( int i = 0; i < rowView.getChildCount(); i++ ){
			TextView k = (TextView)rowView.getChildAt(i);
			k.getLocationInWindow(location);
			if( location[0] <= x && x <= (location[0]+k.getWidth()) ){
				keyView = k;
				break;
			}
		}

		holdTimer.cancel();
		// Staying on the same key, or on no key, does not commit again or restart the hold timer.
		if( keyView == null || keyView.equals(pressedKey) ) return pressedKey;

		if( isSpacer(keyView) || keyView.getTag() == null ) return null;
		keyHeld = true;
		charIndex = 0;
		commitKey(keyView);
		// Unless this setting is on, holding the new key starts the repeat cycle.
		if( !AppContext.instance.settings.getBoolean("", false) ) holdTimer.start();

		return keyView;
	}

	/**
	 * Acts only when altKeys differs from the setting, then flips it. Alt mode shows caron, acute
	 * and the small shift and backspace keys, and hides the spacers and the large shift and
	 * backspace keys.
	 */
	public void updateModifierKeys(){
		if( layout[cellIndex] == -1 || AppContext.instance.context == null ||
				altKeys == AppContext.instance.settings.getBoolean("", false)
		) return;

		altKeys = !altKeys;
		keyboardView.findViewById(R.id.emptyspace1).setVisibility(altKeys ? View.GONE : View.VISIBLE);
		keyboardView.findViewById(R.id.emptyspace2).setVisibility(altKeys ? View.GONE : View.VISIBLE);
		keyboardView.findViewById(R.id.keycaron).setVisibility(altKeys ? View.VISIBLE : View.GONE);
		keyboardView.findViewById(R.id.keyacute).setVisibility(altKeys ? View.VISIBLE : View.GONE);
		keyboardView.findViewById(R.id.keyshift).setVisibility(altKeys ? View.GONE : View.VISIBLE);
		keyboardView.findViewById(R.id.keysmallshift).setVisibility(altKeys ? View.VISIBLE : View.GONE);
		keyboardView.findViewById(R.id.keybackspace).setVisibility(altKeys ? View.GONE : View.VISIBLE);
		keyboardView.findViewById(R.id.keysmallbackspace).setVisibility(altKeys ? View.VISIBLE : View.GONE);
	}
}
