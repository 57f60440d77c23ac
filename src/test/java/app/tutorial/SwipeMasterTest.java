package app.tutorial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core2.AppContext;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class SwipeMasterTest {
	/** The key that makes the gesture the game asked for (it speaks the gesture's name). */
	private static int keyFor(String prompt) {
		switch (prompt) {
			case "Swipe up": return KeyEvent.KEYCODE_DPAD_UP;
			case "Swipe down": return KeyEvent.KEYCODE_DPAD_DOWN;
			case "Swipe left": return KeyEvent.KEYCODE_DPAD_LEFT;
			case "Swipe right": return KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		throw new AssertionError("prompt " + prompt);
	}

	private static String lastSpoken() {
		List<String> said = Program.spoken();
		return said.get(0);  // the newest
	}

	private static String notice() {
		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return shown == null ? null : shown.getStringExtra("text");
	}

	/**
	 * Starts a game from the swipe master screen (215) and answers every prompt reactionMs after it. The game times
	 * on the wall clock: the prompt is dated reactionMs before the press, as a sleep would add the machine's delays.
	 */
	private static Activity play(int reactionMs, boolean missFirst) {
		Activity settings = Program.open(Program.start(), 215, null, null);
		Program.key(settings, KeyEvent.KEYCODE_MOVE_END);  // to "Start game"
		Program.key(settings, KeyEvent.KEYCODE_DPAD_CENTER);
		Activity game = Program.next(settings);
		for (int round = 0; round < 30; round++) {
			String prompt = lastSpoken();
			((SwipeMasterGame) Program.screen(game)).promptTime = System.currentTimeMillis() - reactionMs;
			int key = keyFor(prompt);
			if (missFirst && round == 0) key = key == KeyEvent.KEYCODE_DPAD_UP ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP;
			Program.key(game, key);
			if (missFirst && round == 0) {
				Intent miss = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				assertTrue(miss.getStringExtra("text").contains("Caught 0 of 1"));
				shadowOf(game).receiveResult(miss, Activity.RESULT_OK, new Intent());  // the notice closes: the next prompt
			}
		}
		return game;
	}

	@Test
	public void aRoundOfThirtyKeepsTheBestAverageTime() {
		Activity game = play(100, false);
		assertTrue(game.isFinishing());
		String done = notice();
		assertTrue(done, done.matches("Done: 30 of 30 caught, average time \\d+ ms A new record!"));
		long best = AppContext.instance.settings.getLong("S_10119_0", 3000L);
		assertEquals(done.replaceAll(".* (\\d+) ms.*", "$1"), String.valueOf(best));
		assertTrue(best >= 100);

		play(200, true);  // slower, with one miss: the record stays
		done = notice();
		assertTrue(done, done.matches("Done: 29 of 30 caught, average time \\d+ ms"));
		assertTrue(done, Long.parseLong(done.replaceAll(".* (\\d+) ms", "$1")) > best);
		assertEquals(best, AppContext.instance.settings.getLong("S_10119_0", 3000L));
	}
}
