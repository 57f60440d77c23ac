package app.games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class HangmanTest {
	/** Opens hangman (197), optionally picks a level from its level list, and starts a game. */
	private static Activity play(int levelSteps) {
		Activity menu = Program.open(Program.start(), 197, null, null);
		if (levelSteps > 0) {
			Program.key(menu, KeyEvent.KEYCODE_DPAD_DOWN);
			Program.key(menu, KeyEvent.KEYCODE_DPAD_CENTER);
			Activity levels = Program.next(menu);
			for (int i = 0; i < levelSteps; i++) Program.key(levels, KeyEvent.KEYCODE_DPAD_DOWN);
			Program.key(levels, KeyEvent.KEYCODE_DPAD_CENTER);
			Program.back(menu, levels);
		}
		Program.key(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(menu, KeyEvent.KEYCODE_DPAD_CENTER);
		return Program.next(menu);
	}

	/** Presses the word and types letter in the editor that opens. */
	private static void guess(Activity game, String letter) {
		Program.key(game, KeyEvent.KEYCODE_DPAD_CENTER);
		Program.answer(game, Activity.RESULT_OK, new Intent().putExtra("text", letter));
	}

	private static String notice() {
		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return shown == null ? null : shown.getStringExtra("text");
	}

	@Test
	public void guessingEveryLetterWinsTheWord() {
		Activity game = play(0);
		HangmanGameActivity hangman = (HangmanGameActivity) Program.screen(game);
		assertEquals(1, hangman.level);
		String word = hangman.wordName;
		assertTrue(word, word.equals("London") || word.equals("Bristol"));  // easy: big English cities only
		Program.spoken();
		for (char c : word.toUpperCase().toCharArray())
			if (!hangman.wordSolved) guess(game, String.valueOf(c));
		assertTrue(hangman.wordSolved);
		assertEquals(0, hangman.mistakes);
		assertTrue(String.join("|", Program.spoken()).contains(word.toLowerCase().substring(0, 1)));
		assertTrue(notice().contains(word));
	}

	@Test
	public void tenMistakesLoseTheWordAndARepeatedLetterCounts() {
		Activity game = play(2);  // hard: cities and big villages
		HangmanGameActivity hangman = (HangmanGameActivity) Program.screen(game);
		assertEquals(3, hangman.level);
		String word = hangman.wordName.toLowerCase();
		guess(game, word.substring(0, 1));
		assertEquals(0, hangman.mistakes);
		guess(game, word.substring(0, 1));
		assertEquals(1, hangman.mistakes);
		notice(); // known letter
		int guesses = 0;
		for (char c = 'a'; c <= 'z' && hangman.mistakes < 10; c++)
			if (word.indexOf(c) < 0) { guess(game, String.valueOf(c)); guesses++; }
		assertEquals(9, guesses);
		assertTrue(hangman.wordSolved);  // the round is over
		assertTrue(String.valueOf(hangman.revealedChars).contains("?"));
		assertTrue(notice().contains(hangman.wordName));
		Program.key(game, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(game.isFinishing());
	}
}
