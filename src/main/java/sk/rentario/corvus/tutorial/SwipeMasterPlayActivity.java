/*
 * Runs a 30-round reaction game. In each round, getDeviceCode picks a random gesture code from the
 * chosen set, announces it by speech, sound or both, and starts gestureTimer. While no message is
 * shown, each input callback maps to one fixed gesture code and hands it to checkGesture. A match
 * adds the reaction time and starts the next round; a mismatch shows a message, and its dismissal
 * returns through onActivityResult to the next round. After the last round, finishGame turns the
 * summed time into an average and may store it as the record for the current gesture set.
 */
package sk.rentario.corvus.tutorial;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;

/**
 * The SwipeMasterPlayActivity is used for training the necessary gestures. The user is prompted with a random gesture and his answer is evaluated.
 * 
 */
public class SwipeMasterPlayActivity extends ListActivity {
	/**
	 * Gesture sets chosen by the S_10115 preference: index 0 gives 4 codes, 1 gives 8 (without
	 * 10047), and any other value all 10.
	 */
	public final static int[] basicGestures = {
		10043, 10044, 10045, 10046
	};
	public final static int[] mediumGestures = {
		10043, 10044, 10045, 10046, 10048, 10049, 10050, 10051
	};
	public final static int[] allGestures = {
		10043, 10044, 10045, 10046, 10047, 10048, 10049, 10050, 10051, 10052
	};
	/**
	 * gestureStartTime stays 0 until the first key or touch of a round; totalTime sums reaction
	 * times and later holds their average.
	 */
	protected long roundStartTime, gestureStartTime, totalTime;
	protected boolean soundEnabled, speechEnabled;
	/**
	 * Maps keyed by gesture code holding the spoken names and prepared players; a player entry is
	 * null when loading failed.
	 */
	protected HashMap gestureNames = new HashMap();
	protected HashMap gestureSounds = new HashMap();
	protected int[] gestureIds = null;
	protected int currentIndex = 0;
	protected Random random = new Random();
	protected int hits = 0;
	protected int remaining = 0;
	protected CountDownTimer gestureTimer = null;
	/**
	 * Cleared by the first answer of a round, so only one answer per round is judged.
	 */
	protected AtomicBoolean ready = new AtomicBoolean(true);

	@Override
	protected void closeScreen() {
		// Every loaded player is released; null entries from failed loads are skipped.
		Iterator i = gestureSounds.keySet().iterator();
		while (i.hasNext()) {
			MediaPlayer mp = (MediaPlayer)gestureSounds.get((Integer)i.next());
			if (mp != null) {
				mp.release();
			}
		}
		gestureTimer.cancel();
		super.closeScreen();
	}

	/**
	 * Get a new device code which should be caught by the user.
	 */
	protected void getDeviceCode() {
		// remaining counts the rounds not yet started, so the call after the 30th round ends the
		// game instead.
		if (remaining == 0) {
			finishGame();
			closeScreen();
			return;
		}
		currentIndex = random.nextInt(gestureIds.length);
		if (speechEnabled) {
			AppContext.instance.MessageBox.speak((String)gestureNames.get(gestureIds[currentIndex]));
		}
		if (soundEnabled) {
			playSound(gestureIds[currentIndex]);
		}
		// Decremented after the pick, so 30 - remaining is the number of rounds started; in the
		// first round it gives 30 - 29 = 1.
		--remaining;
		// Resetting to 0 lets the next key or touch event stamp the moment the reaction begins.
		gestureStartTime = 0;
		roundStartTime = System.currentTimeMillis();
		gestureTimer.start();
	}

	/**
	 * Finish the game and announce the user the resulting score.
	 */
	protected void finishGame() {
		if (hits > 0) {
			// Example: 20 hits totalling 12000 ms average 600 ms.
			totalTime /= hits;
		}
		// Records are kept per gesture set, with 3000 ms assumed when none is saved.
		String key = "S_10119_" + AppContext.instance.Preferences.getInt("S_10115", 0);
		long record = AppContext.instance.Preferences.getLong(key, 3000);
		if (totalTime > 0 && totalTime < record) {
			AppContext.instance.Preferences.edit().putLong(key, totalTime).commit();
		}
		// With no hits the message reports 5000 ms, and the record note appears only for a new
		// best.
		showStaticMessage(4, "", String.format(getStringResource("msg_swipemasterdone"), hits, 30, totalTime > 0 ? totalTime : 5000) + (totalTime > 0 && totalTime < record ? " " + getStringResource("msg_swipemaster_record") : ""));
	}

	/**
	 * Convenience function for loading sounds.
	 * 
	 * @param resourceId
	 *            The raw resource of the sound used.
	 * @param left
	 *            The left channel volume (0.0 - 1.0).
	 * @param right
	 *            The right channel volume (0.0 - 1.0).
	 * @return The loaded media player.
	 */
	protected MediaPlayer loadSound(int resourceId, float left, float right) {
		MediaPlayer mp = null;
		try {
			mp = new MediaPlayer();
			mp.setDataSource(this, Uri.parse("android.resource://sk.rentario.corvus/" + resourceId));
			mp.prepare();
			mp.setVolume(left, right);
		} catch (Exception e) {
			// On any failure the half-built player is released and null is returned, which
			// playSound tolerates.
			if (mp != null) {
				mp.release();
			}
			mp = null;
		}
		return mp;
	}

	@Override
	protected void readExtras(Bundle extras) {
		messageView.setText(String.format(getStringResource("msg_catched"), 0, 0));
		soundEnabled = AppContext.instance.Preferences.getBoolean("S_10118", true);
		speechEnabled = AppContext.instance.Preferences.getBoolean("S_10117", true);
		// Each label loses its first eight characters before being used as the spoken name. Right
		// and left variants share a sound but use opposite channel volumes, for example 0.3 left
		// and 1.0 right for the right swipe.
		gestureNames.put(10043, getStringResource("item_mainScreenGesture_1swipeUp").substring(8));
		gestureSounds.put(10043, loadSound(R.raw.swipe, 1.0f, 1.0f));
		gestureNames.put(10044, getStringResource("item_mainScreenGesture_1swipeRight").substring(8));
		gestureSounds.put(10044, loadSound(R.raw.swipe, 0.3f, 1.0f));
		gestureNames.put(10045, getStringResource("item_mainScreenGesture_1swipeDown").substring(8));
		gestureSounds.put(10045, loadSound(R.raw.swipedown, 1.0f, 1.0f));
		gestureNames.put(10046, getStringResource("item_mainScreenGesture_1swipeLeft").substring(8));
		gestureSounds.put(10046, loadSound(R.raw.swipe, 1.0f, 0.3f));
		gestureNames.put(10047, getStringResource("item_mainScreenGesture_1doubleTouch").substring(8));
		gestureSounds.put(10047, loadSound(R.raw.doubletouch, 1.0f, 1.0f));
		gestureNames.put(10048, getStringResource("item_mainScreenGesture_12fingersSwipeUp").substring(8));
		gestureSounds.put(10048, loadSound(R.raw.swipe2f, 1.0f, 1.0f));
		gestureNames.put(10049, getStringResource("item_mainScreenGesture_12fingersSwipeRight").substring(8));
		gestureSounds.put(10049, loadSound(R.raw.swipe2f, 0.3f, 1.0f));
		gestureNames.put(10050, getStringResource("item_mainScreenGesture_12fingersSwipeDown").substring(8));
		gestureSounds.put(10050, loadSound(R.raw.swipedown2f, 1.0f, 1.0f));
		gestureNames.put(10051, getStringResource("item_mainScreenGesture_12fingersSwipeLeft").substring(8));
		gestureSounds.put(10051, loadSound(R.raw.swipe2f, 1.0f, 0.3f));
		gestureNames.put(10052, getStringResource("item_mainScreenGesture_12fintgersDoubleTouch").substring(8));
		gestureSounds.put(10052, loadSound(R.raw.doubletouch2f, 1.0f, 1.0f));
		switch (AppContext.instance.Preferences.getInt("S_10115", 0)) {
		case 0:
			gestureIds = basicGestures;
			break;
		case 1:
			gestureIds = mediumGestures;
			break;
		default:
			gestureIds = allGestures;
		}
		int gestureTime;
		// Time allowed per gesture: settings 0 to 3 give 1000, 1200, 1500 and 1800 ms, and any
		// other value 3000 ms. The timer ticks every 100 ms.
		switch (AppContext.instance.Preferences.getInt("S_10116", 2)) {
		case 0:
			gestureTime = 1000;
			break;
		case 1:
			gestureTime = 1200;
			break;
		case 2:
			gestureTime = 1500;
			break;
		case 3:
			gestureTime = 1800;
			break;
		default:
			gestureTime = 3000;
		}
		gestureTimer = new GestureTimer(this, gestureTime, 100);
		// The round count and time must be set before the first round begins.
		remaining = 30;
		totalTime = 0;
		getDeviceCode();
	}

	@Override
	protected void onMenuKey() {
		// Each input hook follows the same rule: while a message is shown, the base handling
		// applies; otherwise the input counts as one fixed gesture code.
		if (messageMode != 0) {
			super.onMenuKey();
		} else {
			checkGesture(10044);
		}
	}

	@Override
	protected void onLeftKey() {
		// The left key in message mode 1 closes the game instead.
		if (messageMode == 1) {
			closeScreen();
		} else if (messageMode != 0) {
			super.onLeftKey();
		} else {
			checkGesture(10046);
		}
	}

	/**
	 * Empty, so base cursor moves neither redraw nor speak.
	 */
	@Override
	protected void updateView(int increment) {
	}

	@Override
	protected void onCtrlRightKey() {
		if (messageMode != 0) {
			super.onCtrlRightKey();
		} else {
			checkGesture(10049);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first event after a round starts is stamped, so reaction time ends at the first
		// touch or key press, not when the gesture is recognised.
		if (gestureStartTime == 0) {
			gestureStartTime = System.currentTimeMillis();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (gestureStartTime == 0) {
			gestureStartTime = System.currentTimeMillis();
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onCtrlLeftKey() {
		if (messageMode != 0) {
			super.onCtrlLeftKey();
		} else {
			checkGesture(10051);
		}
	}

	/**
	 * Empty, so dismiss requests from the base class are ignored.
	 */
	@Override
	protected void onDismissRequested(boolean dismiss) {
	}

	@Override
	protected void onUpKey() {
		if (messageMode != 0) {
			super.onUpKey();
		} else {
			checkGesture(10045);
		}
	}

	@Override
	protected void onDownKey() {
		if (messageMode != 0) {
			super.onDownKey();
		} else {
			checkGesture(10043);
		}
	}

	/**
	 * Check if the specified gesture is equivalent to the current gesture.
	 * 
	 * @param gesture
	 *            The specified gesture.
	 */
	protected void checkGesture(int gesture) {
		// compareAndSet lets exactly one caller through per round, even if inputs race.
		if (ready.compareAndSet(true, false)) {
			gestureTimer.cancel();
			if (gestureIds[currentIndex] == gesture) {
				// Example: a round started at 1000 ms with its first touch at 1450 ms adds 450 ms.
				totalTime += gestureStartTime - roundStartTime;
				++hits;
				getDeviceCode();
				// ready is reopened only after the next round is set up.
				ready.set(true);
			} else {
				AppContext.instance.Feedback.play(15, false);
				// On a miss, ready stays false until the message's result (request 107) reaches
				// onActivityResult; the timer is already cancelled.
				showMessage(4, "", "aj jaj jaj\n" + String.format(getStringResource("msg_catched"), hits, 30 - remaining), 107);
			}
			// The counter shows hits against rounds started.
			messageView.setText(String.format(getStringResource("msg_catched"), hits, 30 - remaining));
		}
	}

	@Override
	protected void onMoveHome() {
		if (messageMode != 0) {
			super.onMoveHome();
		} else {
			checkGesture(10048);
		}
	}

	/**
	 * Play the sound assigned to the specified gesture.
	 * 
	 * @param resourceId
	 *            The gesture code whose sound is played.
	 */
	protected void playSound(int resourceId) {
		MediaPlayer mp = (MediaPlayer)(gestureSounds.get(resourceId));
		if (mp != null) {
			// A sound that is still playing is rewound, so the new cue plays from its start.
			if (mp.isPlaying()) {
				mp.pause();
				mp.seekTo(0);
			}
			mp.start();
		}
	}

	@Override
	protected void onMoveEnd() {
		if (messageMode != 0) {
			super.onMoveEnd();
		} else {
			checkGesture(10050);
		}
	}

	@Override
	protected void onHelpRequested() {
		if (messageMode != 0) {
			super.onHelpRequested();
		} else {
			checkGesture(10052);
		}
	}

	@Override
	protected void onCenterClick() {
		if (messageMode != 0) {
			super.onCenterClick();
		} else {
			checkGesture(10047);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity, such as the miss message, reopens input and starts the next
		// round, or ends the game if no rounds remain.
		ready.set(true);
		getDeviceCode();
	}

	@Override
	protected void onCreate(Bundle extras) {
		Intent intent = getIntent();
		intent.putExtra("strings", new int[] {
			R.array.nostrings
		});
		// The extras must be in the intent before super.onCreate reads them.
		intent.putExtra("title", "Swipe Master:");
		setIntent(intent);
		super.onCreate(extras);
	}
}
