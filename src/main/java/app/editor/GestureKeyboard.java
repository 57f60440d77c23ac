/*
 * A swipe-driven text entry grid built on MultitapKeyboard: touching the grid starts a character,
 * dragging in one of eight directions picks one of the current group's label strings, further
 * drags step through that string's characters, and lifting the finger commits the character. The
 * letters table holds 13 strings per group, and layout[cellIndex] selects the group; refreshLabels
 * copies slots 1 to 12 onto the twelve buttons and resets the gesture fields. onTouchEvent drives
 * currentKey, charIndex and the touch start point, and hands second-finger lifts to onSpecialKey.
 * angleToDirection turns a drag vector into a direction digit, and transitionCost turns two
 * directions into a character index.
 */
package app.editor;

import static app.core2.AppContext.instance;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.core2.AppUtils;
import sk.rentario.corvus.R;

public class GestureKeyboard extends MultitapKeyboard {
	public GestureKeyboard(ReaderHost host, int[] layout) {
		super(host, layout);
		// The drag distance setting is scaled by 30, so the default 4 gives 120 on top of the 51
		// that onTouchEvent always requires, 171 in total.
		invertOrder = instance.settings.getBoolean("invert_15", false);
		swipeThreshold = instance.settings.getInt("S_10029", 4) * 30;
		expertMode = instance.settings.getBoolean("S_10030", false);
		// With invertOrder, each 13-string group swaps slots 1 and 5, except where slot 5 is
		// exactly one character long.
		if (invertOrder)
			for (int i = 0; i < letters.length / 13; ++i)
				if (letters[i * 13 + 5].length() != 1) {
					String c = letters[i * 13 + 1];
					letters[i * 13 + 1] = letters[i * 13 + 5];
					letters[i * 13 + 5] = c;
				}
		// Slot 0 of each group is skipped. In the rest, the first digit after a leading run of
		// non-digits moves to the end, e.g. "abc2def" becomes "abcdef2"; strings that start with a
		// digit or contain none stay unchanged.
		for (int i = 0; i < letters.length; ++i)
			if (i % 13 != 0)
				letters[i] = letters[i].replaceAll("^([^0-9]+)([0-9])(.*)$", "$1$3$2");

		hideGridLines();
	}

	public boolean invertOrder = false;
	/**
	 * Event time of the last ACTION_DOWN; a second finger landing within 50 ms of it cancels the
	 * touch.
	 */
	public long touchDownTime = 0;
	/**
	 * -1 means a touch is under way but no direction is chosen yet, and -2 means a special key
	 * consumed this gesture, so drags and the lift are ignored. Any other value is the slot whose
	 * characters are being stepped through.
	 */
	public int currentKey = -1;
	/**
	 * -1 means no touch is in progress; during a drag it is moved to the point of the last
	 * accepted step.
	 */
	public float touchStartX;
	public float touchStartY;
	public int swipeThreshold;
	/**
	 * Toggled by onSpecialKey; when on, the step after the slot choice picks a character by
	 * transitionCost instead of stepping one at a time.
	 */
	public boolean expertMode = false;

	/**
	 * Called when a second finger lifts while currentKey has no slot of its own. Worked values: 1
	 * to 4 (up-left, up, up-right, left) jump to that cell if it exists, 11 jumps to cell 0, and 6
	 * (right) toggles expertMode and speaks its new state. Unless currentKey was already -2, it
	 * then becomes -2 and the start point is cleared, so the rest of the gesture is ignored.
	 */
	public boolean onSpecialKey() {
		if (currentKey == -2)
			return true;
		if ((currentKey < 5 || currentKey == 11) && (currentKey < layout.length || currentKey == 11)) {
			if (currentKey < 5)
				setCell(currentKey);
			else
				setCell(0);
			// moveCell(0) stays on the chosen cell but, through the override below, relabels the
			// buttons.
			moveCell(0);
			multitapActive = true;
		}
		if (currentKey == 6) {
			expertMode = !expertMode;
			String msg = inputHost.translate("msg_expertmode");
			if (expertMode)
				msg += inputHost.translate("msg_on");
			else
				msg += inputHost.translate("msg_off");
			instance.speech.speak(msg);
		}
		if (multitapActive)
			inputHost.setAutoScroll(true);
		multitapActive = false;
		currentKey = -2;
		touchStartX = touchStartY = -1;
		return true;
	}

	/**
	 * Writes slots 1 to 12 of the current group onto the buttons, with cellRC showing slot
	 * (R-1)*3+C, so cell42 shows slot 11. It then clears every gesture field so the next touch
	 * starts fresh. Nothing happens while layout[cellIndex] is -1.
	 */
	public void refreshLabels() {
		if (layout[cellIndex] == -1)
			return;

		// Runs while layoutMode is still -1: layout setting 3 gives the keyboard view weight 4,
		// setting 2 gives weight 7, and any other value keeps its current weight.
		if (keyboardView != null && layoutMode < 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) keyboardView.getLayoutParams();
			layoutMode = instance.settings.getInt("S_10265", 1);
			if (layoutMode == 3)
				params.weight = 4f;
			else if (layoutMode == 2)
				params.weight = 7f;
			keyboardView.requestLayout();
		}

		Button button;

		button = (Button) inputHost.getChildView(R.id.cell11);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 1], true)));
		// A null transformation method shows the label text exactly as set.
		button.setTransformationMethod(null);
		button = (Button) inputHost.getChildView(R.id.cell12);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 2], true)));
		button.setTransformationMethod(null);
		button = (Button) inputHost.getChildView(R.id.cell13);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 3], true)));
		button.setTransformationMethod(null);

		button = (Button) inputHost.getChildView(R.id.cell21);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 4], true)));
		button.setTransformationMethod(null);
		button = (Button) inputHost.getChildView(R.id.cell22);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 5], true)));
		button.setTransformationMethod(null);
		button = (Button) inputHost.getChildView(R.id.cell23);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 6], true)));
		button.setTransformationMethod(null);

		button = (Button) inputHost.getChildView(R.id.cell31);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 7], true)));
		button.setTransformationMethod(null);
		button = (Button) inputHost.getChildView(R.id.cell32);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 8], true)));
		button.setTransformationMethod(null);
		button = (Button) inputHost.getChildView(R.id.cell33);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 9], true)));
		button.setTransformationMethod(null);

		button = (Button) inputHost.getChildView(R.id.cell41);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 10], true)));
		button.setTransformationMethod(null);

		button = (Button) inputHost.getChildView(R.id.cell42);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 11], true)));
		button.setTransformationMethod(null);
		button = (Button) inputHost.getChildView(R.id.cell43);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 12], true)));
		button.setTransformationMethod(null);

		currentKey = -1;
		charIndex = 0;
		touchStartX = touchStartY = -1;
		multitapActive = false;
		touchDownTime = 0;
	}

	/**
	 * Window Y of the grid's top and bottom edges, measured on the first touch; 0 means not
	 * measured yet.
	 */
	public float gridTop = 0;
	public float gridBottom = 0;
	public int layoutMode = -1;

	/**
	 * Hides the inner separator lines and gives cell42 the background and text colour of cell41.
	 */
	public void hideGridLines() {
		inputHost.getChildView(R.id.kbHorizontalLine2).setVisibility(View.GONE);
		inputHost.getChildView(R.id.kbHorizontalLine3).setVisibility(View.GONE);

		inputHost.getChildView(R.id.kbVerticalLine12).setVisibility(View.GONE);
		inputHost.getChildView(R.id.kbVerticalLine13).setVisibility(View.GONE);

		inputHost.getChildView(R.id.kbVerticalLine22).setVisibility(View.GONE);
		inputHost.getChildView(R.id.kbVerticalLine23).setVisibility(View.GONE);

		inputHost.getChildView(R.id.kbVerticalLine32).setVisibility(View.GONE);
		inputHost.getChildView(R.id.kbVerticalLine33).setVisibility(View.GONE);

		inputHost.getChildView(R.id.kbVerticalLine42).setVisibility(View.GONE);
		inputHost.getChildView(R.id.kbVerticalLine43).setVisibility(View.GONE);

		Button button11 = (Button) inputHost.getChildView(R.id.cell41);
		Drawable bg = button11.getBackground();
		int textColor = button11.getCurrentTextColor();

		Button button12 = (Button) inputHost.getChildView(R.id.cell42);
		button12.setBackground(bg);
		button12.setTextColor(textColor);
	}

	/**
	 * Returns false while the view is hidden or for a touch that begins outside the grid, and true
	 * for everything it handles. A touch goes down and may drag in steps. It ends with ACTION_UP
	 * (commit), with a second finger lifting (slot choice or special key), or with a second finger
	 * landing within 50 ms (cancel).
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (keyboardView.getVisibility() == View.GONE)
			return false;

		final int action = androidx.core.view.MotionEventCompat.getActionMasked(event);
		final int index = event.getActionIndex();
		final float x = event.getX(index);
		final float y = event.getY(index);

		// The bottom edge is cell43's top plus cell11's height.
		if (gridTop == 0) {
			int locations[] = new int[2];
			Button top = (Button) inputHost.getChildView(R.id.cell11);
			top.getLocationInWindow(locations);
			gridTop = locations[1];
			Button bottom = (Button) inputHost.getChildView(R.id.cell43);
			bottom.getLocationInWindow(locations);
			gridBottom = locations[1];
			gridBottom += ((Button) inputHost.getChildView(R.id.cell11)).getHeight();
		}
		// Checked only while no touch is in progress, so a drag that began on the grid may
		// continue outside it.
		if ((y < gridTop || (gridBottom != 0 && y >= gridBottom)) && touchStartX == -1) {
			if (multitapActive == true)
				inputHost.setAutoScroll(true);
			refreshLabels();
			return false;
		}

		// A touch that never dragged commits the first character of slot 11, the one announced on
		// ACTION_DOWN; with currentKey -2 the last set character is kept.
		if (action == MotionEvent.ACTION_UP && touchStartX > -1) {
			if (currentKey == -1)
				currentChar = letters[layout[cellIndex] * 13 + 11].substring(0, 1);
			else if (currentKey != -2) // char
				currentChar = letters[layout[cellIndex] * 13 + currentKey].substring(charIndex, charIndex + 1);
			// Space, newline and . , ? ! read back the whole text when that setting is on; any
			// other character is spoken or answered with a tone, depending on the other setting.
			if (currentKey == -2
					|| !AppUtils.containsChar(currentChar.charAt(0), " \n.,?!")
					|| !instance.settings.getBoolean("S_10013", true))
				if (instance.settings.getBoolean("S_10012", false) == true)
					instance.speech.speak(currentChar);
				else
					instance.tones.playDefault(8, true);
			else
				instance.speech.speak(inputHost.getText());
			touchStartX = touchStartY = -1;
			multitapActive = false;
			// After a commit, a group value of 1 moves back one cell, and with autoSpace a group
			// value of 0 moves forward one.
			if (currentKey != -2 && layout[cellIndex] == 1)
				moveCell(-1);
			else if (autoSpace && layout[cellIndex] == 0)
				moveCell(1);
			currentKey = -1;
			inputHost.showMessage(currentChar);
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			touchDownTime = event.getEventTime();
			touchStartX = x;
			touchStartY = y;
			charIndex = 0;
			currentChar = letters[layout[cellIndex] * 13 + 11].substring(0, 1);
			inputHost.speakText(currentChar, !instance.settings.getBoolean("announce_first_touch", true));
			currentKey = -1;
			multitapActive = true;
		} else if (action == MotionEvent.ACTION_POINTER_DOWN && event.getEventTime() - touchDownTime < 50) {
			inputHost.setAutoScroll(true);
			inputHost.setAutoScroll(false);
			refreshLabels();
			return true;
		} else if (action == MotionEvent.ACTION_POINTER_UP && touchStartX > -1) {
			if (currentKey == -1)
				currentKey = 5;
			else if (currentKey == 7)
				currentKey = 10;
			else if (currentKey == 8)
				currentKey = 11;
			else if (currentKey == 9)
				currentKey = 12;
			else
				return onSpecialKey();
			charIndex = 0;
			currentChar = letters[layout[cellIndex] * 13 + currentKey].substring(charIndex, charIndex + 1);
			if (multitapActive)
				inputHost.setAutoScroll(true);
			inputHost.speak(currentChar);
			instance.vibrator.vibrate(50);
		} else if (event.getPointerCount() == 1 && action == MotionEvent.ACTION_MOVE && touchStartX != -1
				&& currentKey > -2) { // drag
			float x2 = x - touchStartX;
			float y2 = y - touchStartY;
			// Each step needs a move of at least 51 + swipeThreshold from the last accepted point.
			if (Math.sqrt(x2 * x2 + y2 * y2) < 51 + swipeThreshold)
				return true;
			int mapping = angleToDirection(x2, y2);
			// The first step picks the slot numbered by angleToDirection, e.g. an upward drag
			// picks slot 2.
			if (currentKey == -1) { // list init
				currentKey = mapping;
				charIndex = 0;
			} else if (!expertMode)// no transitions
				if (currentKey < 10 && mapping == 10 - currentKey
						|| currentKey == 5 && mapping == 8
						|| currentKey > 9 && 3 - (currentKey - 10) == mapping) {
					--charIndex;
					if (charIndex < 0)
						charIndex = letters[layout[cellIndex] * 13 + currentKey].length() - 1;
				} else {
					++charIndex;
					if (letters[layout[cellIndex] * 13 + currentKey].length() <= charIndex)
						charIndex = 0;
				}
			else { // expertmode
				// Only one step counts here, because its turn from the slot's direction picks the
				// index outright. E.g. up then right gives transitionCost(2, 6) = 1, the second
				// character. An index past the string's end falls back to 0, as does a repeat of
				// the same direction, which keeps later steps counting.
				if (charIndex > 0)
					return true;
				charIndex = transitionCost(currentKey, mapping);
				if (letters[layout[cellIndex] * 13 + currentKey].length() <= charIndex)
					charIndex = 0;
			}
			currentChar = letters[layout[cellIndex] * 13 + currentKey].substring(charIndex, charIndex + 1);
			if (multitapActive)
				inputHost.setAutoScroll(true);
			inputHost.speak(currentChar);
			instance.vibrator.vibrate(50);
			// Moving the start point makes each further step measured from here.
			touchStartX = x;
			touchStartY = y;
		}
		return true;
	}

	@Override
	public String getTitle() {
		return instance.context.getString(R.string.title_drawingkeyboard);
	}

	/**
	 * Relabels after the base class changes cell, which also resets the gesture fields.
	 */
	@Override
	public void moveCell(int direction) {
		super.moveCell(direction);
		refreshLabels();
	}

	/**
	 * Slot 5 is first mapped to direction 1, and slots 10 to 12 to directions 7 to 9. On the
	 * clockwise ring 1,2,3,6,9,8,7,4, the same direction costs 0, the opposite (sum 10) costs 3,
	 * any of the next three clockwise costs 1, and anything else costs 2, e.g. 2 then 4 costs 2.
	 */
	public int transitionCost(int a, int b) {
		if (a == 5)
			a = 1;
		if (a > 9)
			a = a - 3;
		if (a == b)
			return 0;
		if (a + b == 10)
			return 3;
		if (a == 1 && (b == 2 || b == 3 || b == 6))
			return 1;
		if (a == 2 && (b == 3 || b == 6 || b == 9))
			return 1;
		if (a == 3 && (b == 6 || b == 9 || b == 8))
			return 1;
		if (a == 6 && (b == 9 || b == 8 || b == 7))
			return 1;
		if (a == 9 && (b == 8 || b == 7 || b == 4))
			return 1;
		if (a == 8 && (b == 7 || b == 4 || b == 1))
			return 1;
		if (a == 7 && (b == 4 || b == 1 || b == 2))
			return 1;
		if (a == 4 && (b == 1 || b == 2 || b == 3))
			return 1;
		return 2;
	}

	/**
	 * Measures the drag clockwise from straight up, since screen y grows downward, and returns the
	 * digit for its 45-degree sector: 2 up, 3 up-right, 6 right, 9 down-right, 8 down, 7
	 * down-left, 4 left, 1 up-left. E.g. dx 1 and dy -1 give atan2 -45 degrees, which plus 90 is
	 * 45, so 3. Each sector includes its upper edge.
	 */
	public int angleToDirection(double dx, double dy) {
		double theta = Math.atan2(dy, dx);
		double angle = Math.toDegrees(theta) + 90;
		if (angle < 0)
			angle += 360;
		if (angle > 337.5 || angle <= 22.5)
			return 2;
		if (angle > 22.5 && angle <= 67.5)
			return 3;
		if (angle > 67.5 && angle <= 112.5)
			return 6;
		if (angle > 112.5 && angle <= 157.5)
			return 9;
		if (angle > 157.5 && angle <= 202.5)
			return 8;
		if (angle > 202.5 && angle <= 247.5)
			return 7;
		if (angle > 247.5 && angle <= 292.5)
			return 4;
		if (angle > 292.5 && angle <= 337.5)
			return 1;
		return 0;
	}

	/**
	 * Cuts the label to four characters and drops a final digit; with html, it shrinks all but the
	 * first character. Strings of length 0 or 1 come back unchanged. E.g. "ab2" becomes "ab", then
	 * "a<small><small>b</small></small>".
	 */
	public String formatLabel(String s, boolean html) {
		if (s.length() <= 1)
			return s;
		String s1 = new String(s);
		if (s1.length() > 4)
			s1 = s1.substring(0, 4);
		char ch = s1.charAt(s1.length() - 1);
		if (ch >= '0' && ch <= '9')
			s1 = s1.substring(0, s1.length() - 1);
		if (s1.length() > 1 && html) {
			s1 = s1.substring(0, 1) + "<small><small>" + s1.substring(1) + "</small></small>";
		}
		return s1;
	}
}
