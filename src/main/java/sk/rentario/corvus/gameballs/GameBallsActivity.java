/*
 * Runs an audio reaction game. A ball tone slides down from 3000 in steps of 100 on each timer
 * tick, and the player moves a target tone with the up and down keys to meet it. A center click
 * starts a game, and run reschedules itself through the handler every delay milliseconds. tryHit,
 * checked after key events, scores the match and speeds up the next round. Best round and score
 * persist in shared preferences and are reported by endGame.
 */
package sk.rentario.corvus.gameballs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.ValueSampler;

public class GameBallsActivity extends ListActivity implements Runnable {
	protected int round;
	protected int score;
	protected int bestScore;
	protected int bestRound;
	protected double ballPosition;
	protected double targetPosition;
	protected String statusFormat = null;
	protected boolean running = false;
	protected Handler handler = new Handler();
	protected int delay = 1000;
	protected boolean moved = false;
	protected ValueSampler ballTone = null;
	protected ValueSampler targetTone = null;
	protected MediaPlayer player = null;
	protected int lastSound = -1;

	/**
	 * Builds the single list item: the id 0, a backtick, then the status format filled with round,
	 * score and a running or stopped label.
	 */
	protected String getDeviceCode() {
		return String.format("0`"+ statusFormat,round,score,running?getString(R.string.msg_running):getString(R.string.msg_stopped));
	}

	protected void resetGame() {
		round = 1;
		score = 0;
		running = false;
		// The ball starts at the top of the range and the target at 220, the lower clamp that
		// shiftTarget uses.
		ballPosition = 3000;
		targetPosition = 220;
		delay = 1000;
		items[0] = getDeviceCode();
		lastSound = -1;
		if (player != null) player.reset();
	}

	protected void endGame() {
		// round counts the round in progress, so completed rounds are one less: after three hits
		// round is 4 and 3 is reported.
		round--;
		SharedPreferences.Editor editor = AppContext.Settings2.Preferences.edit();

		// Both record labels are chosen before the bests are updated, so the message compares
		// against the previous records.
		String recordRound = round > bestRound?getString(R.string.msg_recordovercomed):getString(R.string.msg_recordnotovercomed);
		String recordScore = score > bestScore?getString(R.string.msg_recordovercomed):getString(R.string.msg_recordnotovercomed);
		playTone(1,true);
		showMessage(4,"",String.format(getString(R.string.msg_gameballsdone),round,bestRound,recordRound,score,bestScore,recordScore),-1);
		if (round > bestRound) {
			editor.putInt("S_10078",round).commit();
			bestRound = round;
		}
		if (score > bestScore) {
			editor.putInt("S_10077",score).commit();
			bestScore = score;
		}
		resetGame();
		updateView(0);
	}       
	
	protected void tryHit() {
		moved = false;
		// A hit needs the ball within 50 of the target, so target 1480 accepts 1430 to 1530. A
		// miss costs two points and the ball keeps falling.
		if (ballPosition < targetPosition-50 || ballPosition > targetPosition +50) {
			score-=2;
		} else {
			playTone(0,false);
			round++;
			score+=10;
			// Each hit shortens the tick by a tenth, truncated: 1000, 900, 810, 729.
			delay = (int)(delay*0.9);
			ballPosition = 3000;
			targetPosition = 220;
			items[0] = getDeviceCode();
			updateView(0);
			// Pending ticks are removed first so only one tick chain exists, and the next round
			// starts after a fixed one second pause.
			handler.removeCallbacks(this);
			handler.postDelayed(this,1000);
		}
	}

	@Override
	protected String buildCounterSuffix() {
		return "";
	}

	protected void playTone(int index, boolean wait) {
		if (player != null) {
			// Any failure to load or prepare the sound skips playback entirely.
			if (index != lastSound) try {
				player.reset();
				if (index == 1) player.setDataSource(this,Uri.parse("android.resource://sk.rentario.corvus/"+R.raw.score));
				else if (index == 0) player.setDataSource(this,Uri.parse("android.resource://sk.rentario.corvus/"+R.raw.apple));
				player.prepare();
			} catch (Exception ex) {
				return;
			}
			// Playback is started and then waited on in a loop, so the calling thread is held for
			// the length of the sound.
			player.start();
			while (player.isPlaying());
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		boolean result = super.dispatchKeyEvent(e);
		// tryHit runs only in mode 0, and only if shiftTarget set moved since the last check.
		if (mode == 0 && moved) tryHit();
		return result;
	}
	
	@Override
	protected void onUpKey() {
		if (mode == 1) shiftTarget(-50);
		else super.onUpKey();
	}

	@Override
	protected void onDownKey() {
		if (mode == 1) shiftTarget(50);
		else super.onDownKey();
	}

	protected void shiftTarget(int step) {
		moved = true;
		targetPosition += step;
		// The target is clamped to 220..3000. The slide takes the tick delay capped at 150 ms.
		if (targetPosition > 3000) targetPosition = 3000;
		if (targetPosition < 220) targetPosition = 220;
		targetTone.slideTo(targetPosition,delay <= 150?delay:150);
	}

	@Override
	protected void onCenterClick() {
		if (mode != 0) {
			super.onCenterClick();
			return;
		}
		if (running) return;
		resetGame();
		running = true;
		// run is called directly, so the first tick happens at once rather than after delay.
		run();
		items[0] = getDeviceCode();
		updateView(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.statusFormat = getString(R.string.msg_gameballsstatus);
		Intent intent = getIntent();
		intent.putExtra("title",getStringResource("title_gameballs"));
		intent.putExtra("stringarray",new String[] {getDeviceCode()});
		intent.putExtra("position",0);
		setIntent(intent);
		super.onCreate(savedInstanceState);
		this.helpText = getString(R.string.msg_help_gameballs)+helpText;
	}

	@Override
	protected void onStart() {
		if (ballTone == null) ballTone = new ValueSampler(16000,10000);
		if (targetTone == null) targetTone = new ValueSampler(16000,10000);
		if (player == null) player = new MediaPlayer();
		bestScore = AppContext.Settings2.Preferences.getInt("S_10077",0);
		bestRound = AppContext.Settings2.Preferences.getInt("S_10078",0);
		resetGame();
		updateView(0);
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (targetTone != null) targetTone.stop(true);
		if (ballTone != null) ballTone.stop(true);
		if (player != null) {
			player.stop();
			player.release();
		}
		ballTone = null;
		targetTone = null;
		player = null;
		// Pending ticks are removed after the samplers are released; otherwise run could fire with
		// null tones.
		handler.removeCallbacks(this);
		super.onStop();
	}

	@Override
	public void run() {
		if (running) {
			// The check comes before the step, so from 3000 it takes 28 steps to reach 200, and
			// the 29th tick ends the game.
			if (ballPosition < 220) {
				endGame();
			} else {
				ballPosition -= 100;
				ballTone.slideTo(ballPosition,delay <= 150?delay:150);
				handler.postDelayed(this,delay);
			}
		}
	}
}
