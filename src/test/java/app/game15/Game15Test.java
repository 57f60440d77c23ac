package app.game15;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.KioskActivity;
import app.core2.AppContext;
import app.settings.SettingsStore;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class Game15Test {
	/** Ctrl+arrow: slides a tile into the blank. */
	private static void slide(Activity game, int keyCode) {
		game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_CTRL_ON));
		game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, KeyEvent.META_CTRL_ON));
	}

	private static boolean solvable(int[] tiles) {
		int inversions = 0, blankRow = 0;
		for (int i = 0; i < 16; i++) {
			if (tiles[i] == 0) blankRow = i / 4;
			else for (int j = i + 1; j < 16; j++) if (tiles[j] != 0 && tiles[j] < tiles[i]) inversions++;
		}
		return (inversions + (4 - blankRow)) % 2 == 1;  // 4 wide: blank row counted from the bottom
	}

	@Test
	public void theLastSlideSolvesASavedGameAndAMoveIntoTheWallIsRefused() {
		Activity home = Program.start();
		SettingsStore settings = AppContext.instance.settings;
		settings.beginEdit();
		settings.setInt("game15_move", 7);
		for (int i = 0; i < 16; i++) settings.setInt("game15_" + i, i < 14 ? i + 1 : i == 14 ? 0 : 15);
		settings.commit();
		Activity game = Program.open(home, 179, null, null);
		Game15Activity puzzle = (Game15Activity) Program.screen(game);
		Program.spoken();

		slide(game, KeyEvent.KEYCODE_DPAD_LEFT);  // tile 15 slides left into the blank
		assertEquals(8, puzzle.moveCount);
		assertEquals("15", puzzle.cellButtons[14].getText().toString());
		assertTrue(Program.spoken().contains("Moving tile 15"));
		Intent notice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(notice.getStringExtra("text").contains("Congratulations"));
		assertTrue(puzzle.solved);
		assertEquals(8, settings.getInt("game15_move", -1));

		slide(game, KeyEvent.KEYCODE_DPAD_LEFT);  // the blank is already at the right edge
		assertEquals(8, puzzle.moveCount);
		assertTrue(Program.spoken().contains("This move is not possible"));
	}

	@Test
	public void aTileSlidIntoTheBlankIsDrawnInTheTileColours() {
		Activity home = Program.start();
		SettingsStore settings = AppContext.instance.settings;
		settings.beginEdit();
		settings.setInt("game15_move", 3);
		for (int i = 0; i < 16; i++) settings.setInt("game15_" + i, i < 5 ? i + 1 : i == 5 ? 0 : i);
		settings.commit();
		Activity game = Program.open(home, 179, null, null);
		Game15Activity puzzle = (Game15Activity) Program.screen(game);

		slide(game, KeyEvent.KEYCODE_DPAD_LEFT);  // tile 6 slides left into the blank
		assertEquals("6", puzzle.cellButtons[5].getText().toString());
		assertEquals(Color.parseColor(KioskActivity.colors.normalText), puzzle.cellButtons[5].getCurrentTextColor());
		assertEquals(Color.parseColor(KioskActivity.colors.defaultText), puzzle.cellButtons[6].getCurrentTextColor());
	}

	@Test
	public void everyScrambleFromTheMenuIsSolvable() {
		Activity game = Program.open(Program.start(), 179, null, null);
		Game15Activity puzzle = (Game15Activity) Program.screen(game);
		java.util.Set<String> boards = new java.util.HashSet<>();
		for (int round = 0; round < 150; round++) {
			Program.key(game, KeyEvent.KEYCODE_SOFT_LEFT);
			Activity menu = Program.next(game);
			Program.key(menu, KeyEvent.KEYCODE_DPAD_CENTER);  // new game (scramble)
			Program.back(game, menu);
			assertEquals(1, puzzle.moveCount);
			assertTrue(java.util.Arrays.toString(puzzle.tiles), solvable(puzzle.tiles));
			boards.add(java.util.Arrays.toString(puzzle.tiles));
		}
		assertTrue(boards.size() > 100);
		for (int i = 0; i < 16; i++) assertEquals(puzzle.tiles[i], AppContext.instance.settings.getInt("game15_" + i, -1));
	}
}
