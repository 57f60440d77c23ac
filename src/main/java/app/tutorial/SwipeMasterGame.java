/*
 * Runs a 30-round reaction game. Each round picks a random gesture code from the pool for the
 * saved level and announces it by speech, a stereo-panned sound, or both, then waits for the
 * matching input within a saved timeout. Input callbacks turn gestures and keys into codes and
 * pass them to onGestureTapped. On a hit it scores and calls nextGesture; on a miss it leaves the
 * next prompt to onActivityResultHost. Key and motion hooks stamp the first reaction after each
 * prompt, so totalTime sums prompt-to-reaction delays that finishGame averages, saves as a
 * per-level best and shows.
 */
package app.tutorial;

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

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.settings.SettingsStore;

import sk.rentario.corvus.R;

public class SwipeMasterGame extends ListDialogActivity  {
    /**
     * Prompt text for every code from the easy to the hard pool, filled in onArgumentsLoaded and
     * spoken by nextGesture when text hints are on.
     */
    public HashMap<Integer, String> gestureNames = new HashMap<>();
    /**
     * One prepared player per code; an entry is null when loading failed, which playSound and
     * finishActivity both tolerate.
     */
    public HashMap<Integer, MediaPlayer> gestureSounds = new HashMap<>();
    /**
     * Pool of codes for the saved level; currentIndex points at the expected code within it, not
     * at a round number.
     */
    public int[] gestureSequence = null;
    public int currentIndex = 0;
    public Random random = new Random();
    public int correctCount = 0;
    /**
     * Counts down from 30 as prompts are issued, so 30 minus this value is the number of prompts
     * so far, e.g. 29 after the first prompt gives 1.
     */
    public int remainingRounds = 0;
    /**
     * Calls onGestureTapped(-1) when the player does not answer in time; -1 matches no code, so a
     * timeout is scored as a miss.
     */
    public CountDownTimer timeoutTimer = null;
    public static final int[] EASY_GESTURES = new int[]{10043, 10044, 10045, 10046//1 finger

    };
    public static final int[] MEDIUM_GESTURES = new int[]{10043, 10044, 10045, 10046, // 1 finger
            10048, 10049, 10050, 10051 // 2 fingers
    };
    public static final int[] HARD_GESTURES = new int[]{10043, 10044, 10045, 10046, 10047, // 1 finger
            10048, 10049, 10050, 10051, 10052//-- 2 fingers
    };



    /**
     * promptTime is stamped when a prompt starts and reactionStart at the first key press or
     * motion after it, with 0 meaning none yet; totalTime sums their differences for hits and
     * becomes an average in finishGame.
     */
    public long promptTime, reactionStart, totalTime;
    public boolean soundEnabled, textHintsEnabled;

    /**
     * Gate allowing a single answer per prompt; it starts true so the first prompt can be
     * answered.
     */
    public AtomicBoolean awaitingInput = new AtomicBoolean(true);

    @Override
    public boolean canHandleIntent(Intent intent){
        // Refuses without an activity; otherwise sets an empty string list and the title before
        // the base class handles the intent.
        if ( activity==null) return false;
        intent.putExtra("strings", new int[]{R.array.nostrings});
        intent.putExtra("title", "Swipe Master:");
        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int position, boolean updateAccessibility) {
    }
    @Override
    public void onArgumentsLoaded(Bundle arguments) {

        bodyView.setText(String.format(translate("msg_catched"), 0, 0));

        AppContext app = AppContext.instance;
        soundEnabled = app.settings.getBoolean("S_10118", true );
        textHintsEnabled = app.settings.getBoolean("S_10117", true);

        // Each label has its first eight characters dropped before use as a spoken prompt; the two
        // volume arguments pan the shared swipe sounds, e.g. 0.3/1.0 for one direction and 1.0/0.3
        // for the opposite one.
        gestureNames.put(10043, translate("item_mainScreenGesture_1swipeUp").substring(8));
        gestureSounds.put(10043, loadSound(R.raw.swipe, 1.0f, 1.0f));

        gestureNames.put(10044, translate("item_mainScreenGesture_1swipeRight").substring(8));
        gestureSounds.put(10044, loadSound(R.raw.swipe, 0.3f, 1.0f));

        gestureNames.put(10045, translate("item_mainScreenGesture_1swipeDown").substring(8));
        gestureSounds.put(10045, loadSound(R.raw.swipedown, 1.0f, 1.0f));

        gestureNames.put(10046, translate("item_mainScreenGesture_1swipeLeft").substring(8));
        gestureSounds.put(10046, loadSound(R.raw.swipe, 1.0f, 0.3f));

        gestureNames.put(10047, translate("item_mainScreenGesture_1doubleTouch").substring(8));
        gestureSounds.put(10047, loadSound(R.raw.doubletouch, 1.0f, 1.0f));

        gestureNames.put(10048, translate("item_mainScreenGesture_12fingersSwipeUp").substring(8));
        gestureSounds.put(10048, loadSound(R.raw.swipe2f, 1.0f, 1.0f));

        gestureNames.put(10049, translate("item_mainScreenGesture_12fingersSwipeRight").substring(8));
        gestureSounds.put(10049, loadSound(R.raw.swipe2f, 0.3f, 1.0f));

        gestureNames.put(10050, translate("item_mainScreenGesture_12fingersSwipeDown").substring(8));
        gestureSounds.put(10050, loadSound(R.raw.swipedown2f, 1.0f, 1.0f));

        gestureNames.put(10051, translate("item_mainScreenGesture_12fingersSwipeLeft").substring(8));
        gestureSounds.put(10051, loadSound(R.raw.swipe2f, 1.0f, 0.3f));

        gestureNames.put(10052, translate("item_mainScreenGesture_12fintgersDoubleTouch").substring(8));
        gestureSounds.put(10052, loadSound(R.raw.doubletouch2f, 1.0f, 1.0f));


        // Level 0 gives 4 codes, 1 gives 8, and 2 or any other value gives all 10.
        int level = app.settings.getInt("S_10115", 0);
        switch (level) {
            case 0:
                gestureSequence = EASY_GESTURES;
                break;
            case 1:
                gestureSequence = MEDIUM_GESTURES;
                break;
            case 2:
            default:
                gestureSequence = HARD_GESTURES;

        }
        // The saved timeout index maps 0, 1, 2 and 3 to 1000, 1200, 1500 and 1800 ms and anything
        // else to 3000 ms; the default index 2 gives 1500 ms.
        int timeoutDelay = app.settings.getInt("S_10116", 2) ;
        switch( timeoutDelay )
        {
            case 0:
                timeoutDelay = 1000;
                break;
            case 1:
                timeoutDelay= 1200;
                break;
            case 2:
                timeoutDelay= 1500;
                break;
            case 3:
                timeoutDelay= 1800;
                break;
            default:
                timeoutDelay = 3000;
        }
        // Ticks are ignored; only the finish matters.
        timeoutTimer = new CountDownTimer(timeoutDelay, 100) {
            public void onFinish() {
                onGestureTapped(-1);
            }
            public void onTick(long millisUntilFinished) {

            }
        };

        // nextGesture decrements the round counter, so the first prompt already leaves 29.
        this.remainingRounds = 30;
        this.totalTime = 0;
        nextGesture();
    }

    @Override
    public void onSwipeUpAction() {
        // With any state other than 0 the base class handles the input; with 0 it is an answer.
        // Each handler below follows this pattern with its own code.
        if (state != 0) {
            super.onSwipeUpAction();
            return;
        }
        onGestureTapped(10048);
    }
    @Override
    public void onVolumeDownPress() {
        if (state != 0) {
            super.onVolumeDownPress();
            return;
        }
        onGestureTapped(10050);
    }
    @Override
    public void onVolumeUpPress() {
        if (state != 0) {
            super.onVolumeUpPress();
            return;
        }
        onGestureTapped(10045);
    }


    @Override
    public void onVolumeUpShort() {
        if (state != 0) {
            super.onVolumeUpShort();
            return;
        }
        onGestureTapped(10043);
    }
    @Override
    public void onVolumeLongPress() {
        if (state != 0) {
            super.onVolumeLongPress();
            return;
        }
        onGestureTapped(10047);
    }

    @Override
    public void onSpecialPress() {
        if (state != 0) {
            super.onSpecialPress();
            return;
        }
        onGestureTapped(10052);
    }

    @Override
    public void onSwipeLeft() {
        // In state 1 a left swipe ends the game from a background task instead of answering.
        if (state == 1) {
           this.runInBackground(()-> endGame());
            return;
        }
        if (state != 0) {
            super.onSwipeLeft();
            return;
        }
        onGestureTapped(10046);
    }

    @Override
    public void onSwipeLeftCtrl() {
        if (state != 0) {
            super.onSwipeLeftCtrl();
            return;
        }
        onGestureTapped(10051);
    }

    @Override
    public void onSwipeRight() {
        if (state != 0) {
            super.onSwipeRight();
            return;
        }
        onGestureTapped(10044);
    }

    @Override
    public void onSwipeRightCtrl() {
        if (state != 0) {
            super.onSwipeRightCtrl();
            return;
        }
        onGestureTapped(10049);
    }

    @Override
    public void onPendingAction(boolean validated) {
    }
    @Override
    public boolean onGenericMotionHost(MotionEvent event) {
        // Only the first event after a prompt counts, since nextGesture resets reactionStart to 0.
        if (this.reactionStart == 0){
            this.reactionStart = System.currentTimeMillis();
        }
        return super.onGenericMotionHost(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // A press starts the reaction; the release of the previous answer's key does not.
        if (this.reactionStart == 0 && event.getAction() == KeyEvent.ACTION_DOWN){
            this.reactionStart = System.currentTimeMillis();
        }
        return super.dispatchKeyEvent(event);
    }


    public void onGestureTapped(int tappedGesture) {
        // Lets one caller through per prompt, so a timer finish racing a real answer, or a second
        // event, is dropped here.
        if (!awaitingInput.compareAndSet(true, false)) {
            return;
        }
        timeoutTimer.cancel();
        // A hit adds this round's delay, e.g. a prompt at 10000 ms and a first reaction at 10450
        // ms add 450; the next prompt starts before input is reopened.
        if (gestureSequence[currentIndex] == tappedGesture) {
            this.totalTime += (this.reactionStart - this.promptTime);
            this.correctCount++;
            nextGesture();
            awaitingInput.set(true);
        } else {
            AppContext.instance.tones.playDefault(15,false);
            showNoticeCode(4,"", "aj jaj jaj\n" + String.format(translate("msg_catched"), correctCount, 30 - this.remainingRounds), 107);

        }
        // Updates the score line for both outcomes, showing hits against prompts issued so far.
        bodyView.setText(String.format(translate("msg_catched"), correctCount, 30 - this.remainingRounds));

    }

    public void nextGesture() {
        // When the counter reaches 0 the game ends instead of prompting.
        if (this.remainingRounds == 0) {
            finishGame();
            finishActivity();
            return;
        }
        // Codes can repeat because each round draws independently from the pool.
        currentIndex = this.random.nextInt( gestureSequence.length );
        if ( textHintsEnabled ) {
            AppContext.instance.speech.speak(gestureNames.get(gestureSequence[currentIndex]));
        }
        if ( soundEnabled ) {
            playSound(gestureSequence[currentIndex]);
        }
        remainingRounds--;
        // Clearing reactionStart and stamping promptTime just before the timer starts sets up the
        // delay measurement for this round.
        this.reactionStart = 0;
        this.promptTime = System.currentTimeMillis();
        timeoutTimer.start();
    }

    public void finishGame() {
        // Turns the sum into a mean per hit; with no hits totalTime stays 0. Example: three hits
        // totalling 1500 ms give 500 ms.
        if ( correctCount > 0 ) {
            totalTime /= correctCount;
        }
        AppContext app = AppContext.instance;
        // Bests are kept per level by appending the level number to the key; with none saved 3000
        // ms is the bar, so only averages below it are stored.
        String key = "S_10119_" + app.settings.getInt("S_10115", 0);
        long bestRecord = app.settings.getLong(key, 3000L);
        if ( totalTime > 0 && totalTime < bestRecord ) {
            SettingsStore settings = app.settings;
            settings.beginEdit();
            settings.setLong( key, totalTime);
            settings.commit();

        }
        // A zero average is shown as 5000 ms, and the record message is appended under the same
        // condition that saved it.
        showNotice(4,"",String.format(translate("msg_swipemasterdone"), correctCount, 30, totalTime <=0? 5000L: totalTime)+ (totalTime > 0 && totalTime< bestRecord ? (" " + translate("msg_swipemaster_record")) :"") );
    }

    private void endGame() {
        finishActivity();
    }


    /**
     * Builds a player from a raw resource and sets its left and right volume; any failure releases
     * the partly built player and returns null.
     */
    public MediaPlayer loadSound( int resId, float left, float right ) {
        MediaPlayer sound = null;
        try {
            sound = new MediaPlayer();
          sound.setDataSource(getContextHost(), Uri.parse("android.resource://sk.rentario.corvus/" + resId));
          sound.prepare();
          sound.setVolume( left, right );
          return sound;
        }
        catch( Exception e ) {
            if ( sound != null ) {
                sound.release();
            }
        }
        return null;
    }

    public void playSound( int tone ) {
        MediaPlayer sound = gestureSounds.get(tone);
        if ( sound == null ){
            return;
        }
        // Rewinds a sound that is still playing so a quick repeat of the same code restarts it
        // from the beginning.
        if ( sound.isPlaying() ) {
            sound.pause();
            sound.seekTo(0);
        }
        sound.start();
    }

    @Override
    public void finishActivity() {
        // Releases every player and stops the timer so no timeout fires after the screen closes.
        Iterator<Integer> iter = gestureSounds.keySet().iterator();
        Integer key;
        while( iter.hasNext() ) {
            key = iter.next();
            MediaPlayer sound = gestureSounds.get( key );
            // sounds that failed to load are stored as null
            if ( sound != null ) {
                sound.release();
            }
        }
        timeoutTimer.cancel();
        super.finishActivity();
        
    }

    
    @Override
    public void onActivityResultHost (int requestCode, int resultCode,  Intent data)   {
        super.onActivityResultHost( requestCode, resultCode, data );
        awaitingInput.set( true );
        nextGesture();
    }
    

}
