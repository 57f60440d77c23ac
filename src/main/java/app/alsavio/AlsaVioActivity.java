/*
 * Runs an audio reaction game inside a list dialog: a tone falls 100 Hz per tick from 3000 Hz
 * while the player moves a second, target tone with the volume keys. A key event that follows a
 * target change scores a hit when the two tones are within 50 Hz. A long volume press starts a
 * round, and run() reschedules itself on handler until the falling tone drops below 220 Hz.
 * finishGame then compares the result with the records kept in app settings, saves any new record
 * and resets to a stopped round.
 */
package app.alsavio;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.ToneGenerator2;

import sk.rentario.corvus.R;

public class AlsaVioActivity extends ListDialogActivity implements Runnable {

	public int ballsLeft;
	public int score;
	public int bestScore;
	public int bestBallsLeft;
	public double currentFrequency, targetFrequency;
	public String statusText = null;
	public boolean running = false;
	public Handler handler = new Handler();

	public int tickDelay = 1000;
	public boolean hitPending = false;
	public ToneGenerator2 tonePlayer = null, targetTonePlayer = null;
	public MediaPlayer mediaPlayer = null;
	public int currentSoundId = -1;

	/**
	 * statusText has to be set before buildStatusText runs, because the format string is built
	 * from it; the game help is prepended only once the parent accepts the intent.
	 */
	@Override
	public boolean canHandleIntent(Intent intent) {
		if (activity == null) {
			return false;
		}
		statusText = getString2(R.string.msg_gameballsstatus);
		intent.putExtra("title", translate("title_gameballs"));
		intent.putExtra("stringarray",
				new String[]{buildStatusText()});
		intent.putExtra("position", 0);
		if (!super.canHandleIntent(intent)) {
			return false;
		}
		helpText = getString2(R.string.msg_help_gameballs) + helpText;

		return true;
	}

	@Override
	public String buildCountText() {
		return "";
	}

	@Override
	public void onStartHost() {
		if (tonePlayer == null) {
			tonePlayer = new ToneGenerator2(16000, 10000, false);
		}
		if (targetTonePlayer == null) {
			targetTonePlayer = new ToneGenerator2(16000, 10000, false);
		}
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}

		// Every start reloads the records and resets the game, so the host always comes back to a
		// stopped round.
		bestScore = AppContext.instance.settings.getInt("S_10077", 0);
		bestBallsLeft = AppContext.instance.settings.getInt("S_10078", 0);
		resetGame();
		updateItem(0, false);
		super.onStartHost();
	}

	@Override
	public void onDestroyHost() {
		if (targetTonePlayer != null) {
			targetTonePlayer.stopPlayback(true);
		}
		if (tonePlayer != null) {
			tonePlayer.stopPlayback(true);
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		tonePlayer = null;
		targetTonePlayer = null;
		mediaPlayer = null;
		handler.removeCallbacks(this);

		super.onDestroyHost();
	}

	/**
	 * In state 0 a long press starts a round only when none is running. run() is called directly
	 * so the first tone sounds at once, and the status item is rebuilt after running is set so it
	 * shows the running label.
	 */
	@Override
	public void onVolumeLongPress() {
		if (state != 0) {
			super.onVolumeLongPress();
			return;
		}
		if (running) {
			return;
		}
		resetGame();
		running = true;
		run();
		items[0] = buildStatusText();
		updateItem(0, false);
	}

	/**
	 * In state 1 a press lowers and a short press raises the target by 50 Hz; in other states the
	 * inherited handling applies.
	 */
	@Override
	public void onVolumeUpPress() {
		if (state == 1) {
			adjustTargetFrequency(-50);
		} else {
			super.onVolumeUpPress();
		}
	}

	@Override
	public void onVolumeUpShort() {
		if (state == 1) {
			adjustTargetFrequency(50);
		} else {
			super.onVolumeUpShort();
		}
	}

	/**
	 * Clamps the target to 220–3000 Hz, so 3000 + 50 stays 3000, and queues it for tickDelay
	 * capped at 150 ms. hitPending makes the next dispatched key event test for a hit.
	 */
	public void adjustTargetFrequency(int freq) {
		hitPending = true;
		targetFrequency += freq;
		if (targetFrequency > 3000)
			targetFrequency = 3000;
		if (targetFrequency < 220)
			targetFrequency = 220;

		targetTonePlayer.queueSilence(targetFrequency,
				tickDelay > 150 ? 150 : tickDelay);
	}

	/**
	 * ballsLeft drops by one before the comparison, so a round with two hits (ballsLeft 3) reports
	 * 2. The notice is formatted before the records change, so it shows the previous bests, and a
	 * record is replaced only when strictly beaten.
	 */
	public void finishGame() {
		ballsLeft--;
		String comp1 = (ballsLeft > bestBallsLeft)
				? getString2(R.string.msg_recordovercomed)
				: getString2(R.string.msg_recordnotovercomed);
		String comp2 = (score > bestScore)
				? getString2(R.string.msg_recordovercomed)
				: getString2(R.string.msg_recordnotovercomed);
		playSound(1, true);
		showNoticeCode(4, "",
				String.format(getString2(R.string.msg_gameballsdone), new Object[] {
						ballsLeft, bestBallsLeft, comp1, score, bestScore, comp2}),
				-1);
		if (ballsLeft > bestBallsLeft) {
			AppContext.instance.settings.setInt("S_10078", ballsLeft);
			AppContext.instance.settings.commit();
			bestBallsLeft = ballsLeft;
		}
		if (score > bestScore) {
			AppContext.instance.settings.setInt("S_10077", score);
			AppContext.instance.settings.commit();
			bestScore = score;
		}
		resetGame();
		updateItem(0, false);
	}

	/**
	 * Sound 1 loads the win sound and 0 the hit sound; if loading fails nothing plays.
	 */
	public void playSound(int sound, boolean async) {
		if (mediaPlayer == null) {
			return;
		}
		if (sound != currentSoundId) {
			try {
				mediaPlayer.reset();
				if (sound == 1) {
					mediaPlayer.setDataSource(getContextHost(),
							Uri.parse("android.resource://sk.rentario.corvus/"
									+ R.raw.vyhra));
				} else if (sound == 0) {
					mediaPlayer.setDataSource(getContextHost(),
							Uri.parse("android.resource://sk.rentario.corvus/"
									+ R.raw.hit));
				}
				mediaPlayer.prepare();
			} catch (Exception ex) {
				return;
			}
		}
		mediaPlayer.start();
		// block until the sound has finished playing
		while (mediaPlayer.isPlaying()) {
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = super.dispatchKeyEvent(event);
		if (state == 0 && hitPending) {
			registerHit();
		}
		return result;
	}

	/**
	 * Leaves one ball, zero score, the falling tone at 3000 Hz, the target at 220 Hz and a 1000 ms
	 * tick.
	 */
	public void resetGame() {
		ballsLeft = 1;
		score = 0;
		running = false;
		currentFrequency = 3000;
		targetFrequency = 220;
		tickDelay = 1000;
		items[0] = buildStatusText();
		currentSoundId = -1;
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
	}

	public String buildStatusText() {
		return String.format(
				"0`" + statusText,
				new Object[]{
						ballsLeft,
						score,
						getString2(running ? R.string.msg_running
								: R.string.msg_stopped)});
	}

	/**
	 * Clearing hitPending first makes one key event score only once. With the target at 220, a
	 * falling tone of 250 hits, while 300 (above 270) costs 2 points. A hit shortens the tick by
	 * 10 % with truncation (1000, 900, 810, 729), restarts both tones and replaces any scheduled
	 * tick with one 1000 ms later.
	 */
	public void registerHit() {
		hitPending = false;
		// a hit counts when the falling tone is within 50 Hz of the target tone
		if ((currentFrequency < targetFrequency - 50)
				|| (currentFrequency > targetFrequency + 50)) {
			score -= 2;
			return;
		}
		playSound(0, false);
		ballsLeft++;
		score += 10;
		tickDelay *= .9;
		currentFrequency = 3000;
		targetFrequency = 220;
		items[0] = buildStatusText();
		updateItem(0, false);
		handler.removeCallbacks(this);
		handler.postDelayed(this, 1000);
	}

	/**
	 * From 3000 Hz the 29th tick sees 200 Hz and ends the round. Once running is false, pending
	 * ticks return at once.
	 */
	@Override
	public void run() {
		if (!running) {
			return;
		}
		if (currentFrequency < 220) {
			finishGame();
			return;
		}
		currentFrequency -= 100;
		tonePlayer.queueSilence(currentFrequency, tickDelay > 150 ? 150
				: tickDelay);
		handler.postDelayed(this, tickDelay);
	}
}
