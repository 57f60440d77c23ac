/*
 * Runs a keyboard-driven 4x4 sliding puzzle where tiles[i] holds the number shown in cells[i] in
 * row-major order and 0 marks the blank. onCreate binds and colors the views, then either restores
 * the board and move count from preferences or shuffles a new solvable one; startGame then draws
 * the board and locates the blank. The Up, Down, Left and Menu keys move a reading cursor that
 * announces the tile under it. The Ctrl+Left, Ctrl+Right, Home and End keys slide a neighbour into
 * the blank through slideTile, which redraws and saves two cells and shows the congratulations
 * once no tile is misplaced. In any mode other than 0, each key is passed to the base class.
 */
package sk.rentario.corvus.game15;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import sk.rentario.corvus.BasicActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;

public class Game15Activity extends BasicActivity {
	protected TextView titleView;
	protected TextView infoView;
	protected Button[] cells = new Button[16];
	/**
	 * Row and column of the blank; they must match the 0 in tiles, which startGame sets by
	 * scanning and slideTile keeps by moving them with each swap.
	 */
	protected int emptyCol, emptyRow;
	protected int[] tiles = new int[16];
	/**
	 * Single editor for the preference keys game15_0 to game15_15 (tiles) and game15_move, created
	 * in onCreate before shuffle or slideTile write through it.
	 */
	protected SharedPreferences.Editor prefsEditor;
	protected int moveCount;
	/**
	 * -1 until a new game starts in this session, so a restored game has no known duration.
	 */
	protected long startTime = -1;
	/**
	 * Reading position, separate from the blank; a centre click moves it onto the blank.
	 */
	protected int cursorCol, cursorRow;
	/**
	 * Set once the congratulations have been shown or a solved board was restored, so a later
	 * solve gets the short message.
	 */
	protected boolean solved = false;

	/**
	 * Set colors
	 */
	protected void getDeviceCode() {
		// Cell text uses the sizes of font scheme 0, while onResume sizes the title and info from
		// the saved font_scheme.
		for (int i = 0; i < 16; i++) {
			cells[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[0][4]);
		}
		infoView.setTextColor(Color.parseColor(palette.infoTextColor));
		titleView.setBackgroundColor(Color.parseColor(palette.titleBackgroundColor));
		titleView.setTextColor(Color.parseColor(palette.titleTextColor));
		findViewById(R.id.LinearLayout1).setBackgroundColor(Color.parseColor(palette.backgroundColor));
		findViewById(R.id.kbHorizontalLine1).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbHorizontalLine2).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbHorizontalLine3).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbHorizontalLine4).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbHorizontalLine5).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine11).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine12).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine13).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine14).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine15).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine21).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine22).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine23).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine24).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine25).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine31).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine32).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine33).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine34).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine35).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine41).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine42).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine43).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine44).setBackgroundColor(Color.parseColor(palette.lineColor));
		findViewById(R.id.kbVerticalLine45).setBackgroundColor(Color.parseColor(palette.lineColor));

	}

	/**
	 * Shuffles puzzle to get random solvable game situation
	 */
	protected void shuffle() {
		for (int i = 0; i < 16; i++)
			tiles[i] = i;
		// rand lies in 0..i-1, so position i always swaps with an earlier position, never with
		// itself.
		for (int i = 15; i > 0; i--) {
			// pick random number from the rest
			int rand = (int) (Math.random() * i);
			// swap it with last number actually unused
			int buffer = tiles[i];
			tiles[i] = tiles[rand];
			tiles[rand] = buffer;
		}
		// compute sum for inversions
		int y = 0;
		// Holds the blank's index, then its row counted from 1 at the top.
		int empty = 0;
		for (int i = 0; i < 16; i++) {
			if (tiles[i] > 0) {
				// Starting j at i is harmless because no tile is greater than itself; blanks are
				// ignored on both sides.
				for (int j = i; j < 16; j++) {
					if (tiles[j] == 0) continue;
					if (tiles[i] > tiles[j])
						y++;
				}
			}
			else
				empty = i;
		}
		// For example, a blank at index 6 gives row 6 / 4 + 1 = 2.
		empty = empty / 4 + 1;
		// The solved board has 0 inversions and the blank in row 4, an even sum, and sliding a
		// tile keeps the parity of that sum. An odd sum is therefore unsolvable, and swapping two
		// adjacent numbered tiles changes the inversion count by one to fix it.
		if ((y + empty) % 2 == 1) { // swap two numbers exept 0
			// With the blank below the first row, positions 0 and 1 hold numbers; otherwise the
			// blank is in the first row and positions 14 and 15 do.
			if (empty > 1) {
				int del = tiles[0];
				tiles[0] = tiles[1];
				tiles[1] = del;
			}
			else {
				int del = tiles[14];
				tiles[14] = tiles[15];
				tiles[15] = del;
			}
		}
		// Only the tiles are saved here; startGame(true) saves the move count.
		for (int i = 0; i < 16; i++)
			prefsEditor.putInt("game15_" + i, tiles[i]);
		prefsEditor.commit();
	}

	/**
	 * try to get saved puzzle situation. Returns true on success.
	 */
	protected boolean restoreState() {
		// -1 is the default for a missing key; a missing move count or any missing tile means no
		// usable save, and startGame(!restoreState()) then shuffles.
		moveCount = AppContext.instance.preferences.getInt("game15_move", -1);
		if (moveCount == -1)
			return false;
		for (int i = 0; i < 16; i++) {
			tiles[i] = AppContext.instance.preferences.getInt("game15_" + i, -1);
			if (tiles[i] == -1)
				return false;
		}
		// A saved board that is already solved counts as solved, so solving again shows the short
		// message.
		solved = countMisplaced() == 0;
		return true;
	}

	/**
	 * Counts the tiles that are not in their place
	 */
	protected int countMisplaced() {
		// Position i should hold i + 1 and the last position the blank, so a solved board gives 0;
		// with the blank at index 14 and tile 15 at index 15, the result is 2.
		int misplaced = 0;
		// check tiles
		for (int i = 0; i < 16; i++)
			if (tiles[i] != 0 && tiles[i] != i + 1)
				misplaced++;
		// the blank belongs to the last position
		if (tiles[15] != 0)
			misplaced++;
		return misplaced;
	}

	/**
	 * Final congratulations
	 */
	protected void showCongrats() {
		String duration = "";
		// A restored game has no start time, so the interrupted text replaces the duration.
		if (startTime == -1)
			duration = getStringResource("msg_15puzzle_interupted");
		else {
			// Reading the elapsed milliseconds through a GMT calendar prints them as a clock with
			// no zone offset; for example, 3723000 ms shows 01:02:03, and a day or more wraps
			// around.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			cal.setTimeInMillis(System.currentTimeMillis() - startTime);
			duration = String.format("%1$tH:%1$tM:%1$tS", cal);
		}
		String message = Utils.colorize(palette.labelColor, getStringResource("msg_15puzzlecongrats1") + "<br/>" + getStringResource("msg_15puzzlecongrats2"));
		message += Utils.colorize(palette.valueColor, "" + moveCount);

		message += "<br/>" + Utils.colorize(palette.labelColor, getStringResource("msg_duration"));
		message += Utils.colorize(palette.valueColor, duration);
		showMessage(12, "", solved ? getStringResource("msg_15puzzlegrr") : message, -1);
		solved = true;
	}

	@Override
	protected void onMenuKey() {
		// In mode 0 the Menu key moves the cursor one column forward.
		if (mode != 0)
			super.onMenuKey();
		else
			moveCursor(4);
	}

	/**
	 * Key codes: 4 next column, 1 previous column, 16 previous row, 64 next row. A move past the
	 * edge plays feedback 2, while key 0 only announces the current cell.
	 */
	protected void moveCursor(int key) {
		if (key == 4 && cursorCol < 3)
			cursorCol++;
		else if (key == 1 && cursorCol > 0)
			cursorCol--;
		else if (key == 16 && cursorRow > 0)
			cursorRow--;
		else if (key == 64 && cursorRow < 3)
			cursorRow++;
		else {
			if (key != 0)
				AppContext.instance.feedback.play(2, true);
		}
		// Announces the number under the cursor, or msg_nothing for the blank.
		int index = cursorRow * 4 + cursorCol;
		int tile = tiles[index];
		String cash = tile == 0 ? (getStringResource("msg_nothing")) : (tile + "");
		AppContext.instance.messageBox.show(cash);
	}

	@Override
	protected void onLeftKey() {
		// In mode 1 the Left key closes the screen instead of moving the cursor.
		if (mode == 1)
			closeScreen();
		else if (mode != 0)
			super.onLeftKey();
		else
			moveCursor(1);
	}

	protected boolean slideTile(int key) {
		boolean isMoveValid = false;
		// The key moves the blank, not a tile: 1 takes the tile to its right, 4 the one to its
		// left, 16 the one below and 64 the one above.
		int startIndex = emptyRow * 4 + emptyCol;
		if (key == 1 && emptyCol < 3)
			emptyCol++;
		else if (key == 4 && emptyCol > 0)
			emptyCol--;
		else if (key == 64 && emptyRow > 0)
			emptyRow--;
		else if (key == 16 && emptyRow < 3)
			emptyRow++;
		int shadowIndex = emptyRow * 4 + emptyCol;
		// When the blank is already at that edge, no index changes, so the move is reported as
		// wrong, not counted, and false is returned.
		if (startIndex != shadowIndex) {
			AppContext.instance.messageBox.show(getStringResource("msg_15puzzlemovingtile") + " " + tiles[shadowIndex]);
			int buffer = tiles[shadowIndex];
			tiles[shadowIndex] = tiles[startIndex];
			tiles[startIndex] = buffer;
			// Only the two swapped cells are redrawn, each colored as blank or tile by its new
			// value.
			cells[startIndex].setText(tiles[startIndex] == 0 ? "" : ("" + tiles[startIndex]));
			cells[startIndex].setBackgroundColor(Color.parseColor(tiles[startIndex] == 0 ? palette.emptyCellColor : palette.cellColor));
			cells[startIndex].setTextColor(Color.parseColor(tiles[startIndex] == 0 ? palette.emptyCellTextColor : palette.cellTextColor));
			cells[shadowIndex].setText(tiles[shadowIndex] == 0 ? "" : ("" + tiles[shadowIndex]));
			cells[shadowIndex].setBackgroundColor(Color.parseColor(tiles[shadowIndex] == 0 ? palette.emptyCellColor : palette.cellColor));
			cells[shadowIndex].setTextColor(Color.parseColor(tiles[shadowIndex] == 0 ? palette.emptyCellTextColor : palette.cellTextColor));
			moveCount++;
			int misplaced = countMisplaced();
			// Shows moves and misplaced tiles, for example 12/3.
			infoView.setText(getStringResource("msg_15puzzlemove") + moveCount + "/" + misplaced);
			// The move count and the two changed tiles are saved after every move, keeping the
			// stored board in step with tiles.
			prefsEditor.putInt("game15_move", moveCount);
			prefsEditor.putInt("game15_" + startIndex, tiles[startIndex]);
			prefsEditor.putInt("game15_" + shadowIndex, tiles[shadowIndex]);
			prefsEditor.commit();
			if (misplaced == 0) showCongrats();
			isMoveValid = true;
		}
		else
			AppContext.instance.messageBox.show(getStringResource("msg_15puzzlewrongmove"));
		return isMoveValid;
	}

	@Override
	protected void onCtrlRightKey() {
		// Slides the tile left of the blank to the right.
		if (mode != 0)
			super.onCtrlRightKey();
		else
			slideTile(4);
	}

	/**
	 * Receives the position chosen in the request 63 list; 0 starts a new game, 514 closes the
	 * screen, and other values are ignored.
	 */
	protected void onMenuChoice(int item) {
		switch (item) {
			case 0: //New
				startGame(true);
				break;
			case 514: //Exit
				closeScreen();
				break;
		}
	}

	@Override
	protected void onCtrlLeftKey() {
		// Slides the tile right of the blank to the left.
		if (mode != 0)
			super.onCtrlLeftKey();
		else
			slideTile(1);
	}

	@Override
	protected void onDismissRequested(boolean hurry) {
		// S_10103 is a bitmask that defaults to 255, with every bit set: bit value 1 adds the
		// title to the announcement, and bit value 4 plays feedback 20 while blocked.
		int bitmask = AppContext.instance.preferences.getInt("S_10103", 255);
		if (blocked && (bitmask & 4) > 0) AppContext.instance.feedback.play(20, true);
		String cash = "";
		if ((bitmask & 1) > 0)
			cash += titleView.getText() + ", ";
		// Row and column are spoken counting from 1.
		cash += infoView.getText() +
		", " + getStringResource("msg_row") + (cursorRow + 1)
		+ ", " + getStringResource("msg_column") + (cursorCol + 1);
		AppContext.instance.messageBox.show(cash);
	}

	@Override
	protected void onUpKey() {
		// The Up key sends 64, which moves the cursor to the next row.
		if (mode != 0)
			super.onUpKey();
		else
			moveCursor(64);
	}

	@Override
	protected void onDownKey() {
		// The Down key sends 16, which moves the cursor to the previous row.
		if (mode != 0)
			super.onDownKey();
		else
			moveCursor(16);
	}

	@Override
	protected void onMoveHome() {
		// Slides the tile below the blank up.
		if (mode != 0)
			super.onMoveHome();
		else
			slideTile(16);
	}

	/**
	 * Refresh the screen and init some variables
	 *
	 * @param anew whether create new game or not
	 */
	protected void startGame(boolean anew) {
		// A new game shuffles first; a restored one draws tiles as loaded.
		if (anew) shuffle();
		for (int i = 0; i < 16; i++) {
			cells[i].setBackgroundColor(Color.parseColor(tiles[i] == 0 ? palette.emptyCellColor : palette.cellColor));
			cells[i].setTextColor(Color.parseColor(tiles[i] == 0 ? palette.emptyCellTextColor : palette.cellTextColor));
			cells[i].setText(tiles[i] == 0 ? "" : ("" + tiles[i]));
			// Finding the 0 sets the blank position that slideTile starts from.
			if (tiles[i] == 0) {
				emptyCol = i % 4;
				emptyRow = i / 4;
			}
		}
		cursorRow = cursorCol = 0;
		if (anew) {
			// A new game starts counting at 1 and saves the count at once, so together with the
			// tiles saved by shuffle, restoreState finds a complete save.
			moveCount = 1;
			prefsEditor.putInt("game15_move", 1);
			prefsEditor.commit();
			startTime = System.currentTimeMillis();
			solved = false;
		}
		infoView.setText(getStringResource("msg_15puzzlemove") + moveCount + "/" + countMisplaced());
	}

	@Override
	protected void onMoveEnd() {
		// Slides the tile above the blank down.
		if (mode != 0)
			super.onMoveEnd();
		else
			slideTile(64);
	}

	@Override
	protected void onHelpRequested() {
		// In mode 0 help opens the game menu, whose choice comes back as request 63.
		if (mode != 0)
			super.onHelpRequested();
		else
			openResourceList(getStringResource("title_15puzzle"), R.array.game15contextstr, 63);
	}

	@Override
	protected void onCenterClick() {
		if (mode != 0)
			super.onCenterClick();
		else {
			// Puts the cursor on the blank and announces it; key 0 moves nothing and plays no
			// feedback.
			cursorCol = emptyCol;
			cursorRow = emptyRow;
			moveCursor(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 63://title_15puzzle
					onMenuChoice(data.getExtras().getInt("position"));
					break;
			}
		}
	}

	/**
	 * Init layout, colors and the saved or a new game
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_15);
		titleView = ((TextView) findViewById(R.id.Game15Title));
		infoView = (TextView) findViewById(R.id.Game15Info);
		shadeView = findViewById(R.id.Game15Shade);
		// Filled in row-major order so that cells[i] shows tiles[i].
		cells[0] = (Button) findViewById(R.id.game15Cell11);
		cells[1] = (Button) findViewById(R.id.game15Cell12);
		cells[2] = (Button) findViewById(R.id.game15Cell13);
		cells[3] = (Button) findViewById(R.id.game15Cell14);
		cells[4] = (Button) findViewById(R.id.game15Cell21);
		cells[5] = (Button) findViewById(R.id.game15Cell22);
		cells[6] = (Button) findViewById(R.id.game15Cell23);
		cells[7] = (Button) findViewById(R.id.game15Cell24);
		cells[8] = (Button) findViewById(R.id.game15Cell31);
		cells[9] = (Button) findViewById(R.id.game15Cell32);
		cells[10] = (Button) findViewById(R.id.game15Cell33);
		cells[11] = (Button) findViewById(R.id.game15Cell34);
		cells[12] = (Button) findViewById(R.id.game15Cell41);
		cells[13] = (Button) findViewById(R.id.game15Cell42);
		cells[14] = (Button) findViewById(R.id.game15Cell43);
		cells[15] = (Button) findViewById(R.id.game15Cell44);
		titleView.setText(getStringResource("title_15puzzle"));
		// Created before startGame, because shuffle writes through it.
		prefsEditor = AppContext.instance.preferences.edit();
		// The game help is placed ahead of the inherited help text.
		helpText = getStringResource("msg_help_game15") + helpText;
		getDeviceCode();
		// Views and colors must be ready before startGame draws; a failed restore starts a
		// shuffled game.
		startGame(!restoreState());
	}

	@Override
	protected void onResume() {
		super.onResume();
		int fontScheme = AppContext.instance.preferences.getInt("font_scheme", 0);
		// Title and info take their sizes from the saved font scheme, defaulting to 0.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[fontScheme][0]);
		infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[fontScheme][1]);
		// Announces the board state each time the screen comes back to the front.
		onDismissRequested(false);
	}
}
