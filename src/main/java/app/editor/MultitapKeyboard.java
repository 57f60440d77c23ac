/*
 * Implements a multitap keypad in which each of 12 buttons cycles through the characters stored
 * for it in a string-array resource, and the current cell of the layout array picks which group of
 * characters applies. pressKey speaks the candidate character and advances it on repeated presses
 * of the same button. commitOrRestartTimer either commits at once or starts a countdown whose
 * expiry calls onTimeout, which shows the character through the host, plays a tone and clears the
 * pending state. Cell moves wrap around, announce the group title and hide the keyboard view on an
 * off cell (-1). Groups 0 and 1 trigger automatic cell moves after a commit, and static tables map
 * a selected letter to its acute or caron form.
 */
package app.editor;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.Locale;

import app.core.KioskActivity;
import app.core2.AppUtils;
import app.core2.ToneSequences;
import app.settingscheck.SettingsCheckScreen;

import sk.rentario.corvus.R;

import static app.core2.AppContext.instance;
import static app.core2.AppUtils.getLocalizedString;

public abstract class MultitapKeyboard implements KeyboardMode, ToneSequences {
	/**
	 * Group g's title sits at index g*13 and its button b (1-12) at g*13+b; for example group 2,
	 * button 5 reads index 31.
	 */
	public String[] letters = null;	// per group: a title followed by the characters of the 12 buttons

	// keyboard groups; each element selects a block of 13 entries in the "letters" array,
	// or is -1 where the keyboard is off
	public int[] layout = null;

	/**
	 * Set to -1 on a new button and after a commit, so pressKey's increment lands on 0; onTimeout
	 * commits only while it is not -1.
	 */
	public int charIndex = 0;		// last emitted char's index *within* the pressed button
	public int lastCell = 0;		// last pressed button number (1-12), 0 when none
	public int cellIndex = 0;		// index of the "active cell" in layout array
	/**
	 * Set by every handled press; on the next press of the same button it makes pressKey turn on
	 * the host's auto-scroll before speaking.
	 */
	public boolean multitapActive = false;
	/**
	 * Cleared by every moveCell call; while set, a commit in a group-0 cell advances one cell.
	 */
	public boolean autoSpace = false;

	public ReaderHost inputHost;
	public CountDownTimer commitTimer = null;
	public boolean supported = false;
	public String[] menuItems = null;
	/**
	 * Candidate character last spoken by pressKey; onTimeout shows it and then resets it to null.
	 */
	public String currentChar = null;
	public View keyboardView;

	// lists of chars for alt+S (acute accent)  and alt+K (caron)
	public static HashMap<String, String> acuteMap = new HashMap<String, String>(50);
	public static HashMap<String, String> caronMap = new HashMap<String, String>(50);


	/**
	 * The countdown length is the touch helper's hold seconds converted to milliseconds; the tick
	 * callback is empty, so only the finish, which calls onTimeout, has an effect.
	 */
	public MultitapKeyboard(ReaderHost host, int[] newLayout) {
		// The maps are static and shared by all instances, so they are filled only while still
		// empty, that is by the first constructor call.
		if (acuteMap.size() == 0) {
			acuteMap.put("a", "á");
			acuteMap.put("c", "ć");
			acuteMap.put("e", "é");
			acuteMap.put("i", "í");
			acuteMap.put("l", "ĺ");
			acuteMap.put("n", "ń");
			acuteMap.put("o", "ó");
			acuteMap.put("r", "ŕ");
			acuteMap.put("s", "ś");
			acuteMap.put("u", "ú");
			acuteMap.put("y", "ý");
			acuteMap.put("z", "ź");
			acuteMap.put("A", "Á");
			acuteMap.put("C", "Ć");
			acuteMap.put("E", "É");
			acuteMap.put("I", "Í");
			acuteMap.put("L", "Ĺ");
			acuteMap.put("N", "Ń");
			acuteMap.put("O", "Ó");
			acuteMap.put("R", "Ŕ");
			acuteMap.put("S", "Ś");
			acuteMap.put("U", "Ú");
			acuteMap.put("Y", "Ý");
			acuteMap.put("Z", "Ź");

			caronMap.put("c", "č");
			caronMap.put("d", "ď");
			caronMap.put("e", "ě");
			caronMap.put("l", "ľ");
			caronMap.put("n", "ň");
			caronMap.put("r", "ř");
			caronMap.put("s", "š");
			caronMap.put("t", "ť");
			caronMap.put("z", "ž");
			caronMap.put("C", "Č");
			caronMap.put("D", "Ď");
			caronMap.put("E", "Ě");
			caronMap.put("L", "Ľ");
			caronMap.put("N", "Ň");
			caronMap.put("R", "Ř");
			caronMap.put("S", "Š");
			caronMap.put("T", "Ť");
			caronMap.put("Z", "Ž");
		}

		// Loads the system-language letters before any press can read them.
		setLocale(null);
		inputHost = host;
		layout = newLayout;
		supported = SettingsCheckScreen.isSetupOk(3);
		// A cell value of -1 selects the full pass that styles every button and divider.
		styleCells(host, -1);
		commitTimer = new CountDownTimer(instance.touchHelper.holdSeconds * 1000, instance.touchHelper.holdSeconds * 1000) {
			@Override
			public void onTick(long millisUntilFinished) {}
			@Override
			public void onFinish() {
				MultitapKeyboard.this.onTimeout();
			}
		};
	}

	@Override
	public void setLocale(String loc) {
		// first try the letters for the given locale
		if (loc != null) {
			try {
				// A copy of the current configuration is given the requested locale, and a context
				// built from it resolves the letters array, leaving the app's own configuration
				// unchanged. Any exception leaves letters as it was.
				Configuration config = new Configuration(instance.context.getResources().getConfiguration());
				config.setLocale(new Locale(loc));
				letters = instance.context.createConfigurationContext(config).getResources().getStringArray(R.array.letters);
			} catch (Exception e) {}
		}
		// letters is not cleared beforehand, so with a null or failed locale an array loaded by an
		// earlier call is kept.
		if (letters == null)  //fallback to default system language
			letters = instance.context.getResources().getStringArray(R.array.letters);

		// extra symbols appended to some buttons, space and point to entry 50
		letters[1] += ";=&|\\";
		// Indices 1, 14 and 27 are button 1 of groups 0, 1 and 2, and 50 = 3*13+11 is button 11 of
		// group 3.
		letters[14] += ";=&|\\";
		letters[27] += ";=&|\\";
		letters[50] += ". ";
	}

	@Override
	public int getCell() {
		return cellIndex;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onKeyEvent(KeyEvent ev) {
		return false;
	}

	@Override
	public String getLabel() {
		// The title is the group's first entry; an off cell yields the empty string.
		String res = "";
		if (layout[cellIndex] >= 0)
			res = letters[layout[cellIndex] * 13];
		return res;
	}

	@Override
	public void pressKey(int btnNumber) {
		// Button numbers outside 1-12 and presses on an off cell are ignored without any
		// announcement.
		if (btnNumber < 1 || btnNumber > 12)
			return;
		if (layout[cellIndex] == -1)
			return;
		// A letters array with fewer than 20 entries is treated as unavailable and only announced.
		if (letters == null || letters.length < 20) {
			instance.speech.speak(getLocalizedString("msg_buttonsnotavailable"));
			return;
		}

		// Stops a pending commit so it cannot fire while the user is still cycling.
		commitTimer.cancel();

		// A different button ends the previous cycle; if a button was still pending (lastCell
		// 1-12), the same cell moves as in onTimeout are applied before switching. After a timeout
		// lastCell is 0, so these moves are not repeated.
		if (lastCell != btnNumber) {
			flush();
			multitapActive = false;
			if (lastCell >= 1 && lastCell <= 12)
				if (layout[cellIndex] == 1)
					moveCell(-1);
				else if (autoSpace)
					if (layout[cellIndex] == 0)
						moveCell(1);
			lastCell = btnNumber;
			charIndex = -1;
		}
		// Cycles with wrap-around: for a button string of length 4, successive presses give
		// indices 0, 1, 2, 3, 0.
		charIndex++;
		if (charIndex >= letters[layout[cellIndex] * 13 + lastCell].length())
			charIndex = 0;
		currentChar = letters[layout[cellIndex] * 13 + lastCell].substring(charIndex, charIndex + 1);
		if (multitapActive)
			inputHost.setAutoScroll(true);
		inputHost.speak(currentChar);
		multitapActive = true;
	}

	@Override
	public void flush() {
	}

	@Override
	public boolean isDisabled() {
		// True only when the whole layout is the single off cell.
		return (layout.length == 1 && layout[0] == -1);
	}

	@Override
	public void setAutoSpace(boolean enable) {
		// When setting S_10079 is false the call leaves autoSpace unchanged.
		if (!instance.settings.getBoolean("S_10079", true)) return;
		autoSpace = enable;
	}

	@Override
	public boolean isSupported() {
		return supported;
	}


	@Override
	public boolean isActive() {
		return (layout[cellIndex] != -1);
	}


	@Override
	public void onCellChanged(int cell) {
	}

	@Override
	public void setCell(int cell) {
		// Wraps a single step: a negative value goes to the last cell and any value at or past the
		// end goes to 0, so with three cells 5 becomes 0. Unlike moveCell it neither announces nor
		// touches the view or autoSpace.
		cellIndex = cell;
		if (cellIndex < 0)
			cellIndex = layout.length - 1;
		else if (cellIndex >= layout.length)
			cellIndex = 0;
		charIndex = 0;
	}

	// moves from a group of type 0 to a directly following group of type 1
	@Override
	public void skipToNextLetter() {
		// Under the same setting as setAutoSpace, and only when a next cell exists; it changes
		// cellIndex directly, without moveCell's announcement or charIndex reset.
		if (instance.settings.getBoolean("S_10079", true))
			if (layout[cellIndex] == 0) {
				if (cellIndex + 1 < layout.length)
					if (layout[cellIndex + 1] == 1)
						cellIndex = cellIndex + 1;
			}
	}

	@Override
	public void commitOrRestartTimer(boolean forceCommit) {
		if (letters == null || letters.length < 20)
			return;
		// A button with a single character cannot cycle, so it is committed immediately.
		if (letters[layout[cellIndex] * 13 + lastCell].length() == 1)
			forceCommit = true;
		// Calling onFinish directly runs onTimeout synchronously on the caller's thread instead of
		// waiting for the countdown.
		if (forceCommit)
			commitTimer.onFinish();
		else
			commitTimer.start();
	}

	@Override
	public String[] getMenuItems() {
		// The list is built once and cached, so later layout or locale changes do not alter it.
		if (menuItems != null) return menuItems;
		menuItems = new String[layout.length];
		// Each item is the cell index, a backtick and the group title or the off text, such as
		// "0`" followed by the title.
		for (int i = 0; i < layout.length; ++i) {
			if (layout[i] == -1)
				menuItems[i] = i + "`" + inputHost.translate("msg_kbd_off");
			else
				menuItems[i] = i + "`" + letters[layout[i] * 13];
		}
		return menuItems;
	}

	@Override
	public String getPendingChar() {
		return currentChar;
	}

	@Override
	public void setView(View view) {
		keyboardView = view;
	}

	@Override
	public int[] getLayout() {
		return layout;
	}

	@Override
	public void moveCell(int dir) {
		// Wraps around in both directions. keyboardView is dereferenced here, so setView must have
		// been called before any cell move.
		cellIndex += dir;
		if (cellIndex < 0)
			cellIndex = layout.length - 1;
		if (cellIndex > layout.length - 1)
			cellIndex = 0;
		charIndex = 0;
		// Clearing autoSpace means one enable yields at most one automatic forward move.
		autoSpace = false;

		if (layout[cellIndex] == -1) {
			keyboardView.setVisibility(View.GONE);
			instance.speech.speak(inputHost.translate("msg_kbd_off"));
		} else {
			instance.speech.speak(letters[layout[cellIndex] * 13]);
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	public void toggleAcute() {
		// The selection must equal one key of the table, such as "a"; anything else, including
		// null, is announced as not available.
		String acutabileStr = inputHost.getSelectedText();
		if (acutabileStr == null || !acuteMap.containsKey(acutabileStr)) {
			instance.speech.speak(getLocalizedString("msg_not_available"));
			return;
		}
		inputHost.setAutoScroll(true);
		inputHost.speakText(acuteMap.get(acutabileStr), false);
	}

	public void toggleCaron() {
		// Works like toggleAcute with the caron table, so a selected "s" yields "š".
		String acutabileStr = inputHost.getSelectedText();
		if (acutabileStr == null || !caronMap.containsKey(acutabileStr)) {
			instance.speech.speak(getLocalizedString("msg_not_available"));
			return;
		}
		inputHost.setAutoScroll(true);
		inputHost.speakText(caronMap.get(acutabileStr), false);
	}

	public int cellId(int x, int y) {
		// Row-major index over a 3-column grid; for example x=1, y=2 gives p=7 and cell32. Index
		// 10 and any value outside 0-11 fall to the default cell42.
		int p = y * 3 + x;
		switch (p) {
			case 0: return R.id.cell11;
			case 1: return R.id.cell12;
			case 2: return R.id.cell13;
			case 3: return R.id.cell21;
			case 4: return R.id.cell22;
			case 5: return R.id.cell23;
			case 6: return R.id.cell31;
			case 7: return R.id.cell32;
			case 8: return R.id.cell33;
			case 9: return R.id.cell41;
			default: return R.id.cell42;
			case 11: return R.id.cell43;
		}
	}

	// applies the theme colors to the keyboard; a positive cell id styles only that button
	public void styleCells(ReaderHost host, int cell) {
		Button b;
		// A single-button restyle restores that button's colours, with info colours for cell41 and
		// cell43, and leaves its font size alone.
		if (cell > 0) {
			b = (Button) host.getChildView(cell);
			if (b == null) return;
			if (cell != R.id.cell41 && cell != R.id.cell43) {
				b.setBackgroundColor(Color.parseColor(KioskActivity.colors.normalBackground));
				b.setTextColor(Color.parseColor(KioskActivity.colors.normalText));
			} else {
				b.setBackgroundColor(Color.parseColor(KioskActivity.colors.infoBackground));
				b.setTextColor(Color.parseColor(KioskActivity.colors.infoText));
			}
			return;
		}
		// Full pass: the nine buttons of the first three rows also get the theme font size, the
		// bottom row gets colours only with its outer buttons in info colours, and then every
		// divider line gets the divider colour.
		b = (Button) host.getChildView(R.id.cell11);
		if (b == null) return;
		b.setBackgroundColor(Color.parseColor(KioskActivity.colors.normalBackground));
		b.setTextColor(Color.parseColor(KioskActivity.colors.normalText));
		b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, instance.fontSizes[0][4]);
		b = (Button) host.getChildView(R.id.cell12);
		b.setBackgroundColor(Color.parseColor(KioskActivity.colors.normalBackground));
		b.setTextColor(Color.parseColor(KioskActivity.colors.normalText));
		b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, instance.fontSizes[0][4]);
		b = (Button) host.getChildView(R.id.cell13);
		b.setBackgroundColor(Color.parseColor(KioskActivity.colors.normalBackground));
		b.setTextColor(Color.parseColor(KioskActivity.colors.normalText));
		b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, instance.fontSizes[0][4]);
		b = (Button) host.getChildView(R.id.cell21);
		b.setBackgroundColor(Color.parseColor(KioskActivity.colors.normalBackground));
		b.setTextColor(Color.parseColor(KioskActivity.colors.normalText));
		b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, instance.fontSizes[0][4]);
		b = (Button) host.getChildView(R.id.cell22);
		b.setBackgroundColor(Color.parseColor(KioskActivity.colors.normalBackground));
		b.setTextColor(Color.parseColor(KioskActivity.colors.normalText));
		b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, instance.fontSizes[0][4]);
		b = (Button) host.getChildView(R.id.cell23);
		b.setBackgroundColor(Color.parseColor(KioskActivity.colors.normalBackground));
		b.setTextColor(Color.parseColor(KioskActivity.colors.normalText));
		b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, instance.fontSizes[0][4]);
		b = (Button) host.getChildView(R.id.cell31);
		b.setBackgroundColor(Color.parseColor(KioskActivity.colors.normalBackground));
		b.setTextColor(Color.parseColor(KioskActivity.colors.normalText));
		b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, instance.fontSizes[0][4]);
		b = (Button) host.getChildView(R.id.cell32);
		b.setBackgroundColor(Color.parseColor(KioskActivity.colors.normalBackground));
		b.setTextColor(Color.parseColor(KioskActivity.colors.normalText));
		b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, instance.fontSizes[0][4]);
		b = (Button) host.getChildView(R.id.cell33);
		b.setBackgroundColor(Color.parseColor(KioskActivity.colors.normalBackground));
		b.setTextColor(Color.parseColor(KioskActivity.colors.normalText));
		b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, instance.fontSizes[0][4]);
		b = (Button) host.getChildView(R.id.cell41);
		b.setBackgroundColor(Color.parseColor(KioskActivity.colors.infoBackground));
		b.setTextColor(Color.parseColor(KioskActivity.colors.infoText));
		b = (Button) host.getChildView(R.id.cell42);
		b.setBackgroundColor(Color.parseColor(KioskActivity.colors.normalBackground));
		b.setTextColor(Color.parseColor(KioskActivity.colors.normalText));
		b = (Button) host.getChildView(R.id.cell43);
		b.setBackgroundColor(Color.parseColor(KioskActivity.colors.infoBackground));
		b.setTextColor(Color.parseColor(KioskActivity.colors.infoText));
		host.getChildView(R.id.kbHorizontalLine1).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbHorizontalLine2).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbHorizontalLine3).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbHorizontalLine4).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbHorizontalLine5).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbVerticalLine11).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbVerticalLine12).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbVerticalLine13).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbVerticalLine14).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbVerticalLine21).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbVerticalLine22).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbVerticalLine23).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbVerticalLine24).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbVerticalLine31).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbVerticalLine32).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbVerticalLine33).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbVerticalLine34).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbVerticalLine41).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbVerticalLine42).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbVerticalLine43).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
		host.getChildView(R.id.kbVerticalLine44).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
	}

	/**
	 * Does nothing unless a character is pending, so an expiry after an earlier commit, or with no
	 * press, has no effect.
	 */
	public void onTimeout() {
		// commit the pending char
		if (currentChar != null && charIndex != -1) {
			// read word on timeout if spacebar or punctuation pressed
			if (AppUtils.containsChar(currentChar.charAt(0), " \n.,?!"))
				if (instance.settings.getBoolean("S_10013", true))
					instance.speech.speak(inputHost.getText());

			// Resetting lastCell to 0 makes the next press count as a new button without pressKey
			// repeating the cell moves below.
			charIndex = -1;
			lastCell = 0;

			// After a commit in group 1 the keyboard steps back one cell; in group 0 with
			// auto-space on it steps forward one cell.
			if (layout[cellIndex] == 1)
				moveCell(-1);
			else if (autoSpace)
				if (layout[cellIndex] == 0)
					moveCell(1);
			// The tone and message come after any cell move, so the move's announcement is spoken
			// first.
			instance.tones.playDefault(8, true);
			inputHost.showMessage(currentChar);
			currentChar = null;
		}
	}
}
