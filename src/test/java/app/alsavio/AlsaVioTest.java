package app.alsavio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core2.AppContext;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class AlsaVioTest {
	/** Holds volume up, moves the target tone up by steps of 50 Hz (arrow up) and lets go: the shot. */
	private static void shoot(Activity game, int steps) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		for (int i = 0; i < steps; i++) Program.key(game, KeyEvent.KEYCODE_DPAD_UP);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
	}

	@Test
	public void aHitScoresAndSpeedsUpAMissCostsAndTheFallenToneEndsTheRound() {
		Activity game = Program.open(Program.start(), 180, null, null);
		AlsaVioActivity tones = (AlsaVioActivity) Program.screen(game);
		Program.key(game, KeyEvent.KEYCODE_DPAD_CENTER);  // start: the tone falls from 3000 Hz, 100 Hz a second
		assertTrue(tones.running);
		ShadowLooper.idleMainLooper(26, TimeUnit.SECONDS);
		assertEquals(300, tones.currentFrequency, 0);

		shoot(game, 2);  // target 320 Hz, within 50 Hz of the falling tone: a hit
		assertEquals(10, tones.score);
		assertEquals(2, tones.ballsLeft);
		assertEquals(900, tones.tickDelay);
		assertTrue(tones.bodyView.getText().toString().contains("Balls left: 2, score: 10"));

		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);  // the next tone starts falling from 3000 Hz
		shoot(game, 1);  // target 270 Hz, far off: a miss
		assertEquals(8, tones.score);

		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);  // nothing caught it: the round ends
		assertFalse(tones.running);
		Intent notice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("Balls left 1, best 0, new record. Score 8, best 0, new record.", notice.getStringExtra("text"));
		assertEquals(8, AppContext.instance.settings.getInt("S_10077", 0));
		assertEquals(1, AppContext.instance.settings.getInt("S_10078", 0));
	}
}
