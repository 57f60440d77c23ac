/*
 * A touch-exploration grid built on MultitapKeyboard: sliding one finger over the twelve buttons
 * announces each cell as it is entered, a second-finger tap cycles through that cell's characters,
 * and lifting commits the chosen one. updateLayout writes the labels from the current 13-string
 * group and records the buttons' window positions in columnX, rowY, cellWidth and cellHeight,
 * which onTouchEvent uses for hit testing; cellWidth -1 marks that geometry as stale. selectedRow,
 * selectedCol, charIndex, inGesture and suppressed carry one gesture from entry to commit and are
 * cleared together on commit, cancel or relabel.
 */
package app.editor;

import static app.core2.AppContext.instance;

import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.core2.AppUtils;
import sk.rentario.corvus.R;

public class GridKeyboard extends MultitapKeyboard {
	/**
	 * Left edges of the three columns and top edges of the four rows, in window coordinates,
	 * filled by updateLayout.
	 */
	public int[] columnX = new int[3];
	public int[] rowY = new int[4];

	public GridKeyboard(ReaderHost host, int[] layout) {
		super(host, layout);
	}

	@Override
	public String getTitle() {
		return instance.context.getString(R.string.title_buttonskeyboard);
	}

	/**
	 * True once the finger has entered a cell during the current touch.
	 */
	public boolean inGesture = false;
	// set to -1 after a quick two-finger reset; further events are ignored until the next touch
	public long touchStartTime = 0;

	/**
	 * Returns false while the view is hidden or when a lone finger is above or below the grid; it
	 * consumes all other events.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (keyboardView.getVisibility() == View.GONE)
			return false;
		// -1 means the geometry has not been measured since the last moveCell.
		if (cellWidth == -1)
			updateLayout();
		int action = androidx.core.view.MotionEventCompat.getActionMasked(event);
		final int index = event.getActionIndex();
		final float x = event.getX(index);
		final float y = event.getY(index);

		// A single finger, or any touch before a cell is entered, that goes above the top row or
		// below the bottom of row 3 drops the selection without committing. Leaving through the
		// top during a gesture is announced.
		if ((y < rowY[0] || y > rowY[3] + cellHeight)
				&& ((inGesture == true && event.getPointerCount() == 1) || inGesture == false)) {
			if (inGesture == true && y < rowY[0])
				instance.speech.speak(inputHost.translate("msg_out"));
			charIndex = 0;
			suppressed = false;
			inGesture = false;
			selectedRow = -1;
			selectedCol = -1;
			if (multitapActive == true)
				inputHost.setAutoScroll(true);
			multitapActive = false;
			return false;
		}

		if (action == MotionEvent.ACTION_DOWN)
			touchStartTime = event.getEventTime();
		// A second finger within 40 ms of the first cancels everything, and touchStartTime -1 then
		// makes the check below swallow events until the next ACTION_DOWN overwrites it.
		if (action == MotionEvent.ACTION_POINTER_DOWN && event.getEventTime() - touchStartTime < 40) {
			charIndex = 0;
			inGesture = false;
			suppressed = false;
			selectedRow = -1;
			selectedCol = -1;
			if (multitapActive == true)
				inputHost.setAutoScroll(true);
			multitapActive = false;
			inputHost.setAutoScroll(false);
			touchStartTime = -1;
			return true;
		}
		if (touchStartTime == -1)
			return true;
		// While two fingers are down during a gesture, the cell cannot change. Each new second
		// finger advances charIndex in slot row*3+col+1 (row 1, column 2 is slot 6), wrapping to
		// 0, and speaks that character. Unless that setting is on, suppressed also freezes the
		// selection for the rest of the touch.
		if (event.getPointerCount() == 2 && inGesture) {
			if (action == MotionEvent.ACTION_POINTER_DOWN) {
				if (instance.settings.getBoolean("S_10242", false) == false)
					suppressed = true;
				++charIndex;
				if (charIndex == letters[layout[cellIndex] * 13 + selectedRow * 3 + selectedCol + 1].length())
					charIndex = 0;
				currentChar = letters[layout[cellIndex] * 13 + selectedRow * 3 + selectedCol + 1].substring(charIndex,
						charIndex + 1);
				if (multitapActive == true)
					inputHost.setAutoScroll(true);
				inputHost.speak(currentChar);
				multitapActive = true;
			}
			return true;
		}
		// Lifting inside a selected cell commits the character at charIndex, which is 0 if no
		// second-finger tap happened. Feedback and the following cell move use the same settings
		// and group values as GestureKeyboard's commit.
		if (action == MotionEvent.ACTION_UP && selectedRow != -1 && selectedCol != -1 && charIndex >= 0) {
			String selection = letters[layout[cellIndex] * 13 + selectedRow * 3 + selectedCol + 1].substring(charIndex,
					charIndex + 1);
			currentChar = selection;
			multitapActive = false;
			if (AppUtils.containsChar(selection.charAt(0), " \n.,?!") && instance.settings.getBoolean("S_10013", true))
				instance.speech.speak(inputHost.getText());
			else if (instance.settings.getBoolean("S_10012", false) == true)
				instance.speech.speak(currentChar);
			else
				instance.tones.playDefault(8, true);
			charIndex = 0;
			selectedCol = selectedRow = -1;
			suppressed = false;
			inGesture = false;

			if (layout[cellIndex] == 1)
				moveCell(-1);
			else if (autoSpace && layout[cellIndex] == 0)
				moveCell(1);

			inputHost.showMessage(currentChar);
			return true;
		}

		// cancel gestures
		if (suppressed)
			return true;

		// detect grid
		int i = 0;
		// A point in a gap between buttons leaves i at 3 or j at 4 and is ignored, keeping the
		// current selection.
		for (i = 0; i < 3; ++i)
			if (columnX[i] <= x && x <= columnX[i] + cellWidth)
				break;
		int j = 0;
		for (j = 0; j < 4; ++j)
			if (rowY[j] <= y && y <= rowY[j] + cellHeight)
				break;
		if (j > 3 || i > 2)
			return true;

		// Staying in the same cell does nothing, so each cell is announced only on entry.
		if (j == selectedRow && i == selectedCol)
			return true;

		inGesture = true;
		selectedRow = j;
		selectedCol = i;
		charIndex = 0;
		// currentChar holds the shortened label here. Its first character is spoken and, with
		// spellOut, the whole label with symbols expanded; the commit recomputes the character
		// from letters.
		currentChar = formatLabel(letters[layout[cellIndex] * 13 + selectedRow * 3 + selectedCol + 1], false);

		if (multitapActive == true)
			inputHost.setAutoScroll(true);
		inputHost.speakText(currentChar.substring(charIndex, charIndex + 1), spellOut);
		if (spellOut)
			instance.speech.speak(instance.speech.expandSymbols(currentChar));
		multitapActive = true;
		return true;
	}

	/**
	 * Refreshed from settings on every updateLayout.
	 */
	public boolean spellOut = false;
	/**
	 * Set by a second-finger tap; while true, moves no longer change the selected cell.
	 */
	public boolean suppressed = false;

	public int layoutMode = -1;
	public float cellHeight = -1;
	public float cellWidth = -1;
	public int selectedCol = -1;
	public int selectedRow = -1;

	/**
	 * Relabels for the new cell at once, then marks the geometry stale again so the next touch
	 * measures the buttons once more.
	 */
	@Override
	public void moveCell(int direction) {
		super.moveCell(direction);
		cellWidth = -1;
		updateLayout();
		cellWidth = -1;
	}

	/**
	 * Does the same shortening as in GestureKeyboard and is called with html false when
	 * announcing, so "xyz9q" becomes "xyz9", then "xyz".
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

	/**
	 * Returns early while the group is -1 or there is no context. Otherwise it applies the
	 * one-time weight from the layout setting and relabels all twelve buttons. It takes rowY from
	 * cell11, 21, 31 and 41 and columnX from cell11, 12 and 13, then clears the selection.
	 */
	public void updateLayout() {
		if (layout[cellIndex] == -1 || instance.context == null)
			return;

		if (keyboardView != null && layoutMode < 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) keyboardView.getLayoutParams();
			layoutMode = instance.settings.getInt("S_10265", 1);
			if (layoutMode == 3)
				params.weight = 4f;
			else if (layoutMode == 2)
				params.weight = 7f;
			keyboardView.requestLayout();
		}
		spellOut = instance.settings.getBoolean("S_10065", false);

		Button button;
		int[] locations = new int[2];

		button = (Button) inputHost.getChildView(R.id.cell11);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 1], true)));
		button.setTransformationMethod(null);
		button.getLocationInWindow(locations);
		rowY[0] = locations[1];
		columnX[0] = locations[0];

		button = (Button) inputHost.getChildView(R.id.cell12);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 2], true)));
		button.setTransformationMethod(null);
		button.getLocationInWindow(locations);
		columnX[1] = locations[0];

		button = (Button) inputHost.getChildView(R.id.cell13);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 3], true)));
		button.setTransformationMethod(null);
		button.getLocationInWindow(locations);
		columnX[2] = locations[0];

		button = (Button) inputHost.getChildView(R.id.cell21);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 4], true)));
		button.setTransformationMethod(null);
		button.getLocationInWindow(locations);
		rowY[1] = locations[1];
		button = (Button) inputHost.getChildView(R.id.cell22);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 5], true)));
		button.setTransformationMethod(null);
		button = (Button) inputHost.getChildView(R.id.cell23);
		button.setTransformationMethod(null);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 6], true)));

		button = (Button) inputHost.getChildView(R.id.cell31);
		button.setTransformationMethod(null);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 7], true)));
		button.getLocationInWindow(locations);
		rowY[2] = locations[1];
		button = (Button) inputHost.getChildView(R.id.cell32);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 8], true)));
		button.setTransformationMethod(null);
		button = (Button) inputHost.getChildView(R.id.cell33);
		button.setTransformationMethod(null);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 9], true)));

		button = (Button) inputHost.getChildView(R.id.cell41);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 10], true)));
		button.setTransformationMethod(null);
		button.getLocationInWindow(locations);
		rowY[3] = locations[1];

		button = (Button) inputHost.getChildView(R.id.cell42);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 11], true)));
		button.setTransformationMethod(null);
		button = (Button) inputHost.getChildView(R.id.cell43);
		button.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex] * 13 + 12], true)));
		button.setTransformationMethod(null);

		// Cell43's size is used as the size of every cell in the hit test.
		cellWidth = button.getWidth();
		cellHeight = button.getHeight();

		selectedCol = -1;
		selectedRow = -1;
		inGesture = false;
		charIndex = 0;
		suppressed = false;
	}
}
