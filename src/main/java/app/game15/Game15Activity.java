/*
 * A 15-puzzle on a 4x4 grid of buttons, played by gestures and volume keys inside a kiosk host,
 * with state announced by speech. canHandleIntent binds the views, styles them and either restores
 * a saved board from settings or shuffles a new one, then draws it through refreshBoard.
 * moveCursor moves a reading cursor that only announces tiles, while moveTile slides the blank
 * cell, redraws the two changed buttons and saves the move count and cells under "game15_" keys.
 * tiles and cellButtons share the row-major index row*4+column, with 0 standing for the blank.
 */
package app.game15;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import app.core.KioskActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.settings.SettingsStore;

import sk.rentario.corvus.R;

public class Game15Activity extends KioskActivity {

	// View refs
	public TextView titleView;
	public TextView infoView;
	public Button[] cellButtons = new Button[16];

	// Game state
	public int[] tiles = new int[16];
	/**
	 * Reading cursor, each coordinate kept in 0..3; it never changes the board.
	 */
	public int selectedColumn;
	public int selectedRow;
	/**
	 * Blank coordinates: recomputed by refreshBoard from tiles, then kept in step by moveTile.
	 */
	public int blankColumn;
	public int blankRow;
	public int moveCount;
	public SettingsStore settings;
	/**
	 * Stays -1 when the board was restored, so onPuzzleSolved reports an interrupted time instead
	 * of a duration.
	 */
	public long startTime = -1L;
	/**
	 * Set after the first congratulation so a later solving move gets the shorter message.
	 */
	public boolean solved = false;

	private void finishGame() {
		finishActivity();
	}

	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		// Extras are read only for OK results, so a dismissed list never reaches data.getExtras().
		if (resultCode != Activity.RESULT_OK)
			return;
		// 63: request code of the game menu list
		if (requestCode == 63) {
			Bundle bundle = data.getExtras();
			onMenuSelected(bundle.getInt("position"));
		}

	}

	@Override
	public boolean canHandleIntent(Intent intent) {
		// Without a host activity no view can be looked up, so the intent is refused before any
		// setup.
		if (activity == null)
			return false;
		super.canHandleIntent(intent);

		// The layout must be set before any getChildView call below, or the lookups find nothing.
		setContentViewHost(R.layout.activity_15);

		titleView = (TextView) getChildView(R.id.Game15Title);
		infoView = (TextView) getChildView(R.id.Game15Info);
		overlayView = getChildView(R.id.Game15Shade);

		cellButtons[0] = (Button) getChildView(R.id.game15Cell11);
		cellButtons[1] = (Button) getChildView(R.id.game15Cell12);
		cellButtons[2] = (Button) getChildView(R.id.game15Cell13);
		cellButtons[3] = (Button) getChildView(R.id.game15Cell14);
		cellButtons[4] = (Button) getChildView(R.id.game15Cell21);
		cellButtons[5] = (Button) getChildView(R.id.game15Cell22);
		cellButtons[6] = (Button) getChildView(R.id.game15Cell23);
		cellButtons[7] = (Button) getChildView(R.id.game15Cell24);
		cellButtons[8] = (Button) getChildView(R.id.game15Cell31);
		cellButtons[9] = (Button) getChildView(R.id.game15Cell32);
		cellButtons[10] = (Button) getChildView(R.id.game15Cell33);
		cellButtons[11] = (Button) getChildView(R.id.game15Cell34);
		cellButtons[12] = (Button) getChildView(R.id.game15Cell41);
		cellButtons[13] = (Button) getChildView(R.id.game15Cell42);
		cellButtons[14] = (Button) getChildView(R.id.game15Cell43);
		cellButtons[15] = (Button) getChildView(R.id.game15Cell44);

		titleView.setText(translate("title_15puzzle"));
		// beginEdit is called once here; later code pairs setInt calls with commit on the stored
		// reference.
		SettingsStore store = AppContext.instance.settings;
		store.beginEdit();
		settings = store;
		helpText = translate("msg_help_game15") + helpText;

		// Needs cellButtons filled, since it sets the text size of every cell.
		applyTheme();

		// Restore the saved game, or start a new shuffled one
		refreshBoard(!restoreGame());
		return true;

	}

	/**
	 * Clamps the cursor to the grid, playing tone 2 at an edge or for any unknown nonzero code;
	 * code 0 moves nothing and just re-announces. E.g. column 3 with code 8 stays at 3, plays the
	 * tone and speaks the same tile again.
	 */
	public void moveCursor(int keyCode, boolean rightHand) {
		// 8: next column, 1: previous column, 64: previous row, 512: next row, 0: only announce
		switch (keyCode) {
		case 8:
			if (selectedColumn < 3)
				selectedColumn++;
			else
				AppContext.instance.tones.playDefault(2, true);
			break;
		case 1:
			if (selectedColumn > 0)
				selectedColumn--;
			else
				AppContext.instance.tones.playDefault(2, true);
			break;
		case 64:
			if (selectedRow > 0)
				selectedRow--;
			else
				AppContext.instance.tones.playDefault(2, true);
			break;
		case 512:
			if (selectedRow < 3)
				selectedRow++;
			else
				AppContext.instance.tones.playDefault(2, true);
			break;
		default:
			if (keyCode != 0)
				AppContext.instance.tones.playDefault(2, true);
			break;
		}
		// Row 2, column 1 reads index 9.
		int tileValue = tiles[selectedRow * 4 + selectedColumn];
		String speakMsg = "";
		speakMsg = tileValue == 0 ? "" + translate("msg_nothing") : "" + tileValue;
		// With rightHand set, the cursor still moves but nothing is spoken.
		if (!rightHand)
			AppContext.instance.speech.speak(speakMsg);
	}

	/**
	 * Redraws all 16 cells, finds the blank, resets the cursor to the top-left and shows
	 * moves/out-of-place counts; only a shuffle resets moveCount, the timer and solved.
	 */
	public void refreshBoard(boolean shuffle) {
		if (shuffle) {
			shuffleTiles();
		}
		for (int index = 0; index < 16; index++) {
			cellButtons[index].setBackgroundColor(Color.parseColor(tiles[index] == 0 ? colors.screenBackground : colors.normalBackground));
			cellButtons[index].setTextColor(Color.parseColor(tiles[index] == 0 ? colors.defaultText : colors.normalText));
			cellButtons[index].setText(tiles[index] == 0 ? "" : "" + tiles[index]);
			if (tiles[index] == 0) {
				// Index 6 gives column 2, row 1.
				blankColumn = index % 4;
				blankRow = index / 4;
			}
		}
		selectedRow = 0;
		selectedColumn = 0;
		if (shuffle) {
			// Reset statistics
			moveCount = 1;
			// Saving the move count marks a complete saved game, which restoreGame checks first.
			settings.setInt("game15_move", moveCount);
			settings.commit();
			startTime = System.currentTimeMillis();
			solved = false;
		}
		int outOfPlaceCountger = countOutOfPlace();
		infoView.setText(translate("msg_15puzzlemove") + moveCount + "/" + outOfPlaceCountger);
	}

	public void shuffleTiles() {
		int inverseTestValue = 0;
		int blankTilePosition = 0;
		int tileValue;
		int randomTile;
		// fill tile values
		for (int i = 0; i < 16; i++)
			tiles[i] = i;

		for (int i = 15; i > 0; i--) {
			// Picks an index in 0..i-1, so each position from 15 down swaps with a lower one.
			randomTile = (int) (Math.random() * i);
			tileValue = tiles[i];
			tiles[i] = tiles[randomTile];
			tiles[randomTile] = tileValue;
		}
		// count inversions and find the blank cell
		for (int i = 0; i < 16; i++) {
			// Counts pairs i<j of nonzero tiles with tiles[i] > tiles[j]; j starts at i but a tile
			// is never greater than itself.
			if (tiles[i] > 0) {
				for (int j = i; j < 16; j++)
					if (tiles[j] != 0 && tiles[i] > tiles[j])
						inverseTestValue++;
			} else
				blankTilePosition = i;
		}
		// Converts the blank index to a 1-based row from the top: index 9 gives 9/4+1 = 3.
		blankTilePosition = blankTilePosition / 4 + 1;
		// swap two tiles to change the parity so the board can be solved
		if ((blankTilePosition + inverseTestValue) % 2 == 1) {
			if (blankTilePosition > 1) {
				tileValue = tiles[0];
				tiles[0] = tiles[1];
				tiles[1] = tileValue;
			} else {
				tileValue = tiles[14];
				tiles[14] = tiles[15];
				tiles[15] = tileValue;
			}
		}
		// Every cell is saved; the move count is saved afterwards by refreshBoard.
		for (int i = 0; i < 16; i++)
			settings.setInt("game15_" + i, tiles[i]);
		settings.commit();

	}

	/**
	 * Counts numbered tiles not at index value-1, plus one if the last cell is not blank, so only
	 * the solved board gives 0. E.g. blank at 14 and tile 15 at 15 gives 2.
	 */
	public int countOutOfPlace() {
		int counter = 0;
		for (int i = 0; i < 16; i++) {
			if (tiles[i] != 0 && tiles[i] != i + 1)
				counter++;
		}
		if (tiles[15] != 0)
			counter++;
		return counter;
	}

	public void onPuzzleSolved() {
		String time;
		if (startTime == -1L)
			time = translate("msg_15puzzle_interupted");
		else {
			// Elapsed milliseconds are read as a GMT time of day so H:M:S shows the duration:
			// 3,725,000 ms prints 01:02:05. It wraps after 24 hours.
			Calendar duration = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			duration.setTimeInMillis(System.currentTimeMillis() - startTime);
			time = String.format("%1$tH:%1$tM:%1$tS", duration);
		}
		String msg = AppUtils.formatColoredText(colors.labelColor,
		translate("msg_15puzzlecongrats1") + "<br/>" + translate("msg_15puzzlecongrats2"))
				+ AppUtils.formatColoredText(colors.valueColor, "" + moveCount) + "<br/>"
				+ AppUtils.formatColoredText(colors.labelColor, translate("msg_duration"))
				+ AppUtils.formatColoredText(colors.valueColor, time);

		// The first solve shows moves and duration; once solved is set, a repeat shows only the
		// short message.
		showNoticeCode(12, "", solved ? translate("msg_15puzzlegrr") : msg, -1);

		solved = true;
	}

	/**
	 * Index 0 starts a new shuffled game, 514 closes the screen; any other index is ignored.
	 */
	public void onMenuSelected(int index) {
		switch (index) {
		case 0:
			refreshBoard(true);
			break;
		case 514:
			finishActivity();
			break;
		}
	}

	@Override
	public void onPauseHost() {
		super.onPauseHost();
		// Reapplies title and info sizes from columns 0 and 1 of the chosen font scheme, then
		// announces the screen.
		int fontScheme = AppContext.instance.settings.getInt("font_scheme", 0);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[fontScheme][0]);
		infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[fontScheme][1]);
		onPendingAction(false);
	}

	/**
	 * Returns false if the move count or any cell is absent, which makes canHandleIntent shuffle
	 * and overwrite all 16 cells. A restored solved board sets solved, so solving it again gives
	 * the short message.
	 */
	public boolean restoreGame() {
		moveCount = AppContext.instance.settings.getInt("game15_move", -1);
		if (moveCount == -1)
			return false;
		for (int i = 0; i < 16; i++) {
			tiles[i] = AppContext.instance.settings.getInt("game15_" + i, -1);
			if (tiles[i] == -1)
				return false;
		}
		solved = countOutOfPlace() == 0;
		return true;
	}

	/**
	 * Moves the blank one step and slides the neighbouring tile into its old cell; at an edge the
	 * blank stays and a wrong-move message is spoken. E.g. blank at index 5 with code 1 moves to
	 * index 6, and the tile from 6 goes to 5.
	 */
	public boolean moveTile(int keyCode) {

		int blankPosition = blankRow * 4 + blankColumn;
		// moves the blank cell: 1 next column, 8 previous column, 512 previous row, 64 next row
		switch (keyCode) {
		case 1:
			if (blankColumn < 3)
				blankColumn++;
			break;
		case 8:
			if (blankColumn > 0)
				blankColumn--;
			break;
		case 512:
			if (blankRow > 0)
				blankRow--;
			break;
		case 64:
			if (blankRow < 3)
				blankRow++;
			break;
		}
		int newPosition = blankRow * 4 + blankColumn;
		if (blankPosition == newPosition) {
			AppContext.instance.speech.speak(translate("msg_15puzzlewrongmove"));
			return false;
		}
		// Spoken before the swap, while tiles[newPosition] still holds the moving tile.
		AppContext.instance.speech.speak(translate("msg_15puzzlemovingtile") + " " + tiles[newPosition]);

		int temp = tiles[newPosition];
		tiles[newPosition] = tiles[blankPosition];
		tiles[blankPosition] = temp;
		cellButtons[blankPosition].setText(tiles[blankPosition] == 0 ? "" : "" + tiles[blankPosition]);
		cellButtons[blankPosition].setBackgroundColor(Color.parseColor(tiles[blankPosition] == 0 ? colors.screenBackground : colors.normalBackground));
		cellButtons[blankPosition].setTextColor(Color.parseColor(tiles[blankPosition] == 0 ? colors.defaultText : colors.normalText));
		cellButtons[newPosition].setText(tiles[newPosition] != 0 ? "" + tiles[newPosition] : "");
		cellButtons[newPosition].setBackgroundColor(Color.parseColor(tiles[newPosition] == 0 ? colors.screenBackground : colors.normalBackground));
		cellButtons[newPosition].setTextColor(Color.parseColor(tiles[newPosition] == 0 ? colors.defaultText : colors.normalText));
		moveCount++;
		int outOfPlaceCountger = countOutOfPlace();
		infoView.setText(translate("msg_15puzzlemove") + moveCount + "/" + outOfPlaceCountger);
		// persist the move count and the two changed cells
		settings.setInt("game15_move", moveCount);
		// Only the two swapped cells are saved; the other 14 stay as stored.
		settings.setInt("game15_" + blankPosition, tiles[blankPosition]);
		settings.setInt("game15_" + newPosition, tiles[newPosition]);
		settings.commit();
		// The solve check runs after saving, so a restored copy of this board also reads as
		// solved.
		if (outOfPlaceCountger == 0) {
			onPuzzleSolved();
		}
		return true;
	}

	public void applyTheme() {
		// Cell text uses scheme 0 regardless of the font_scheme setting used in onPauseHost.
		for (int i = 0; i < 16; i++)
			cellButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[0][4]);

		infoView.setTextColor(Color.parseColor(colors.infoText));
		titleView.setBackgroundColor(Color.parseColor(colors.titleBackground));
		titleView.setTextColor(Color.parseColor(colors.headerTextColor));
		getChildView(R.id.LinearLayout1).setBackgroundColor(Color.parseColor(colors.screenBackground));
		getChildView(R.id.kbHorizontalLine1).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbHorizontalLine2).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbHorizontalLine3).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbHorizontalLine4).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbHorizontalLine5).setBackgroundColor(Color.parseColor(colors.dividerColor));

		getChildView(R.id.kbVerticalLine11).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbVerticalLine12).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbVerticalLine13).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbVerticalLine14).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbVerticalLine15).setBackgroundColor(Color.parseColor(colors.dividerColor));

		getChildView(R.id.kbVerticalLine21).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbVerticalLine22).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbVerticalLine23).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbVerticalLine24).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbVerticalLine25).setBackgroundColor(Color.parseColor(colors.dividerColor));

		getChildView(R.id.kbVerticalLine31).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbVerticalLine32).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbVerticalLine33).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbVerticalLine34).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbVerticalLine35).setBackgroundColor(Color.parseColor(colors.dividerColor));

		getChildView(R.id.kbVerticalLine41).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbVerticalLine42).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbVerticalLine43).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbVerticalLine44).setBackgroundColor(Color.parseColor(colors.dividerColor));
		getChildView(R.id.kbVerticalLine45).setBackgroundColor(Color.parseColor(colors.dividerColor));
	}

	// --------------- SCREEN TOUCHED FUNCTIONS -------------------------//
	@Override
	public void onVolumeLongPress() {
		// State 0 is the game screen; in other states each handler passes the event to the host.
		if (state != 0) {
			super.onVolumeLongPress();
			return;
		}
		// Jumps the cursor to the blank and announces it; code 0 moves nothing and plays no tone.
		selectedColumn = blankColumn;
		selectedRow = blankRow;
		moveCursor(0, false);
	}

	@Override
	public void onSpecialPress() {
		if (state != 0) {
			super.onSpecialPress();
			return;
		}
		// Request code 63 ties the chosen item back to onActivityResultHost.
		showIntList(translate("title_15puzzle"), R.array.game15contextstr, 63);
	}

	@Override
	public void onVolumeUpPress() {
		if (state != 0) {
			super.onVolumeUpPress();
			return;
		}
		moveCursor(512, false);
	}

	@Override
	public void onVolumeDownPress() {
		if (state != 0) {
			super.onVolumeDownPress();
			return;
		}
		// Code 512 moves the blank up a row, so the tile above slides down.
		moveTile(512);
	}

	@Override
	public void onSwipeLeft() {
		// In state 1 a left swipe closes the game off the UI thread, before the generic state
		// check.
		if (state == 1) {
			runInBackground(() -> finishGame());
			return;
		}
		if (state != 0) {
			super.onSwipeLeft();
			return;
		}
		moveCursor(1, false);
	}

	@Override
	public void onSwipeLeftCtrl() {
		if (state != 0) {
			super.onSwipeLeftCtrl();
			return;
		}
		// Blank moves right, so the tile to its right slides left.
		moveTile(1);
	}

	@Override
	public void onSwipeRight() {
		if (state != 0) {
			super.onSwipeRight();
			return;
		}
		moveCursor(8, false);
	}

	@Override
	public void onSwipeRightCtrl() {
		if (state != 0) {
			super.onSwipeRightCtrl();
			return;
		}
		// Blank moves left, so the tile to its left slides right.
		moveTile(8);
	}

	@Override
	public void onVolumeUpShort() {
		if (state != 0) {
			super.onVolumeUpShort();
			return;
		}
		moveCursor(64, false);
	}

	@Override
	public void onSwipeUpAction() {
		if (state != 0) {
			super.onSwipeUpAction();
			return;
		}
		// Blank moves down a row, so the tile below slides up.
		moveTile(64);
	}

	// ------------------TEXT TO SPEECH MANAGMENT METHODS -----------------//

	@Override
	public void onPendingAction(boolean touched) {

		// Bit flags with default 511, which has bits 0 and 2 set: bit 2 plays tone 20 when ready,
		// bit 0 prefixes the title.
		int scheme = AppContext.instance.settings.getInt("S_10103", 511);
		if (ready) {
			if ((scheme & (1 << 2)) > 0)
				AppContext.instance.tones.playDefault(20, true);
		}
		String msg = (((scheme & (1 << 0)) > 0) ? titleView.getText() + ", " : "");
		// speak moves and tiles out of place
		msg += "" + infoView.getText() + ", ";
		// speak cursor position
		msg += translate("msg_row") + (selectedRow + 1) + ", ";
		// Row and column are spoken 1-based, e.g. selectedRow 0 is row 1.
		msg += translate("msg_column") + (selectedColumn + 1);

		AppContext.instance.speech.speak(msg);
	}

}
