/*
 * Runs a spoken, step-by-step gesture tutorial in three chapters. onArgumentsLoaded builds the
 * list of numbered prompts, and updateItem shows and speaks the current one with its number as the
 * utterance id. onSpeechDone then uses that id to advance, arm input checking, play a
 * demonstration or finish. Touch events for the first swipe steps, and the gesture, key and button
 * callbacks, call reportResult, which advances on success or jumps back to a retry or explanation
 * prompt on a mistake. The flags and counters are state shared by these callbacks: input is judged
 * once onSpeechDone has set gestureEnabled, speaking or paused for the current prompt.
 */
package app.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.MotionEvent;

import app.core2.AppContext;
import app.core2.AppUtils;

import sk.rentario.corvus.R;

public class GestureTutorial extends ScreenReaderTutorial {

    /**
     * When false, onGenericMotionHost hands motion to the superclass instead of checking steps 2
     * to 4 itself.
     */
    public boolean gestureEnabled = true;
    /**
     * True after any motion action other than ACTION_UP, so move events also count as a finger
     * down.
     */
    public boolean fingerDown = false;
    /**
     * Set by showReleaseFingers and cleared on the next ACTION_UP, which replays the current
     * prompt.
     */
    public boolean waitingForRelease = false;
    /**
     * Set by showReleaseButtons and cleared by onKeyActionJ2 or onKeyActionM2 once state is 0.
     */
    public boolean releasePending = false;
    /**
     * Records the first half of a two-input step: onVolumeUpShort sets 64 at item 39,
     * onSpecialPress 65536 at 40, onSwipeRight 8 at 41 and onVolumeDownPress 1024 at 42.
     * onKeyActionJ2 and onKeyActionM2 accept only the matching value.
     */
    public int requiredFlags = 0;
    /**
     * Kept in 0..5 and used to scale the swipe threshold at item 3.
     */
    public int swipeSensitivity = 2;
    /**
     * Mistakes since the last success; above 2, a mistake sends the user back to an explanation
     * prompt.
     */
    public int mistakeCount = 0;
    /**
     * Slow swipes and long presses since the last reported result.
     */
    public int fasterCount = 0;
    /**
     * Touch start recorded at item 2 and the largest distance from it reached during item 3.
     */
    public float startX, startY, maxDeltaX, maxDeltaY;

    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity == null) return false;
        // The extras are set before the superclass call, which receives this same intent.
        intent.putExtra("strings", new int[]{R.array.nostrings});
        intent.putExtra("title", translate("title_basicgestures"));
        if (!super.canHandleIntent(intent)) return false;
        AppContext.instance.speech.speak("");
        // A step of 0 shows and speaks the first entry without moving.
        updateItem(0, false);
        return true;
    }

    @Override
    public void updateItem(int difference, boolean cyclicMove) {
        // When moveAndShow reports false, nothing is shown or spoken and the flags are left
        // unchanged.
        if (!moveAndShow(difference, cyclicMove)) return;
        if (hasCodes) if (isDisabled(currentItem)) displayText = "<font color='" + colors.highlightColor + "'>" + displayText + "</font>";
        bodyView.setText(Html.fromHtml(displayText));
        if (iconView != null) iconView.setImageDrawable(colors.getIconDrawable(currentItem));
        // A single-character text is spoken by its symbol name rather than as a bare character.
        if (currentText != null && currentText.length() == 1) {
            currentText = AppContext.instance.speech.translateSymbol(currentText);
        } else if (currentText != null && spellSayStrings) {
            currentText = AppContext.instance.speech.expandSymbolsSpaced(currentText, true);
        }
        // The utterance id is currentItem, so onSpeechDone learns which prompt finished. Several
        // entries share id 18, and they all take the same path there.
        messageMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + currentItem);
        AppContext.instance.speech.speakWithParams(currentText, messageMap);
        // Item 3 is judged at once: gestureEnabled is still true from item 2, so move events from
        // the finger just put down are checked while the instruction is spoken.
        if (currentItem == 3) speaking = true;
        else speaking = false;
        // A new prompt is not judged by the key and hold handlers until onSpeechDone sets paused
        // again.
        paused = false;
        speakCurrent();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            if (speechPlayer != null) speechPlayer.dismiss();
            return;
        }
        AppContext.instance.speech.speak("");
        // Regaining focus resets the step flags. It then moves back 100 entries without cycling,
        // more than any chapter holds, and replays from there.
        gestureEnabled = false;
        paused = false;
        speaking = false;
        requiredFlags = 0;
        updateItem(-100, false);
    }

    @Override
    public void onArgumentsLoaded(Bundle args) {
        swipeSensitivity = AppContext.instance.settings.getInt("swipe_sensitivity", 2);
        // Out-of-range settings fall back to 2 rather than producing extreme thresholds.
        if (swipeSensitivity < 0 || swipeSensitivity > 5) swipeSensitivity = 2;
        // Cleared first so entries from an earlier load don't accumulate.
        speechQueue.clear();
        // A missing chapter defaults to 1. Any other number loads nothing and leaves items empty.
        switch (args.getInt("chapter", 1)) {
            case 1:
                loadBasicTutorial();
                break;
            case 2:
                loadTwoFingerTutorial();
                break;
            case 3:
                loadThreeFingerTutorial();
                break;
        }
        items = new String[speechQueue.size()];
        items = speechQueue.toArray(items);
        setKeepScreenOn(true);
    }

    /**
     * The ids here are the values compared against currentItem and utterance ids throughout the
     * class.
     */
    public void loadBasicTutorial() {
        addEntry(0, R.string.tutorialbasicGestures_intro);
        addEntry(1, R.string.tutorialbasicGestures_describeGesture);
        addEntry(2, R.string.tutorialbasicGestures_fingerDown);
        addEntry(3, R.string.tutorialbasicGestures_moveUp);
        addEntry(4, R.string.tutorialbasicGestures_fingerUp);
        addEntry(5, R.string.tutorialbasicGestures_swipeUpOnceMore);
        addEntry(6, R.string.tutorialbasicGestures_swipeUpAgain);
        addEntry(18, R.string.tutorial_good);
        addEntry(7, R.string.tutorialbasicGestures_swipeDown);
        addEntry(8, R.string.tutorialbasicGestures_swipeDownAgain);
        addEntry(9, R.string.tutorialbasicGestures_swipeRight);
        addEntry(10, R.string.tutorial_again);
        addEntry(18, R.string.tutorial_finally);
        addEntry(11, R.string.tutorialbasicGestures_left);
        addEntry(12, R.string.tutorial_again);
        addEntry(13, R.string.tutorialbasicGestures_doubletouch);
        addEntry(14, R.string.tutorialbasicGestures_doubletouchDemonstration);
        addEntry(15, R.string.tutorialbasicGestures_doubletouchTry);
        addEntry(16, R.string.tutorial_again);
        addEntry(17, R.string.tutorialbasicGestures_finished);
    }

    /**
     * Chapter two uses ids 19 to 32.
     */
    public void loadTwoFingerTutorial() {
        addEntry(19, R.string.tutorial_2fingers_intro);
        addEntry(20, R.string.tutorial_2fingers_swipeDown);
        addEntry(21, R.string.tutorial_2fingers_swipeDownAgain);
        addEntry(22, R.string.tutorial_2fingers_swipeUp);
        addEntry(23, R.string.tutorial_2fingers_swipeUpAgain);
        addEntry(24, R.string.tutorial_2fingers_swipeRight);
        addEntry(25, R.string.tutorial_again);
        addEntry(26, R.string.tutorial_2fingers_swipeLeft);
        addEntry(27, R.string.tutorial_again);
        addEntry(28, R.string.tutorial_2fingers_doubletouchIntro);
        addEntry(29, R.string.tutorial_2fingers_demonstrateDoubletouch);
        addEntry(30, R.string.tutorial_2fingers_doubletouch);
        addEntry(31, R.string.tutorial_again);
        addEntry(32, R.string.tutorial_2fingers_finished);
    }

    /**
     * Chapter three uses ids 33 to 43, plus the shared id 18 for linking prompts.
     */
    public void loadThreeFingerTutorial() {
        addEntry(33, R.string.tutorial_3intro);
        addEntry(34, R.string.tutorial_31shiftPress);
        addEntry(35, R.string.tutorial_31shiftRelease);
        addEntry(18, R.string.tutorial_31shiftShortcut);
        addEntry(36, R.string.tutorial_32shiftPressRelease);
        addEntry(18, R.string.tutorial_32shiftShortcut);
        addEntry(37, R.string.tutorial_31swipeUpIntro);
        addEntry(38, R.string.tutorial_31swipeUpPress);
        addEntry(39, R.string.tutorial_31swipeUpRelease);
        addEntry(40, R.string.tutorial_31doubletouch);
        addEntry(41, R.string.tutorial_32swipeRight);
        addEntry(42, R.string.tutorial_322fingersSwipeDown);
        addEntry(43, R.string.tutorial_3finish);
    }

    @Override
    public void onVolumeLongPress() {
        // Correct only at items 15 and 16.
        reportResult(currentItem != 15 && currentItem != 16);
    }

    @Override
    public void onSpecialPress() {
        // At item 40 the first press only arms the step. A second press there, or a press anywhere
        // except 30 and 31, is a mistake.
        if (currentItem == 40 && requiredFlags == 0) requiredFlags = 65536;
        else reportResult(currentItem != 30 && currentItem != 31);
    }

    @Override
    public void onVolumeUpPress() {
        // Correct only at items 7 and 8.
        reportResult(currentItem != 7 && currentItem != 8);
    }

    @Override
    public void onVolumeDownPress() {
        // At item 42 this arms the step; otherwise it is correct only at 20 and 21.
        if (currentItem == 42 && requiredFlags == 0) requiredFlags = 1024;
        else reportResult(currentItem != 20 && currentItem != 21);
    }

    @Override
    public void onSwipeLeft() {
        // Correct only at items 11 and 12.
        reportResult(currentItem != 11 && currentItem != 12);
    }

    @Override
    public void onSwipeLeftCtrl() {
        // Correct only at items 26 and 27.
        reportResult(currentItem != 26 && currentItem != 27);
    }

    @Override
    public void onSwipeRight() {
        // At item 41 the first swipe arms the step for onKeyActionM2; otherwise it is correct only
        // at 9 and 10.
        if (currentItem == 41 && requiredFlags == 0) {
            requiredFlags = 8;
        } else {
            reportResult(currentItem != 9 && currentItem != 10);
        }
    }

    @Override
    public void onSwipeRightCtrl() {
        // Correct only at items 24 and 25.
        reportResult(currentItem != 24 && currentItem != 25);
    }

    @Override
    public void onVolumeUpShort() {
        // At item 39 this arms the step for onKeyActionJ2; otherwise it is correct only at 5 and
        // 6.
        if (currentItem == 39 && requiredFlags == 0) requiredFlags = 64;
        else reportResult(currentItem != 6 && currentItem != 5);
    }

    @Override
    public void onSwipeUpAction() {
        // Correct only at items 22 and 23.
        reportResult(currentItem != 22 && currentItem != 23);
    }

    @Override
    public boolean onGenericMotionHost(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) fingerDown = false;
        else fingerDown = true;
        // Events are consumed without effect until a step sets speaking.
        if (!speaking) return true;
        // wait for the finger to go up
        if (waitingForRelease) {
            if (fingerDown) return true;
            waitingForRelease = false;
            AppContext.instance.speech.speak("");
            updateItem(0, false);
            return true;
        }
        // While gestureEnabled is false, the superclass handles the motion.
        if (!gestureEnabled) return super.onGenericMotionHost(event);
        switch (currentItem) {
            case 2:
                // A touch down passes item 2 and records its start point. Any other action breaks
                // out and is reported as a mistake.
                if (action == MotionEvent.ACTION_DOWN) {
                    startX = event.getX();
                    startY = event.getY();
                    maxDeltaX = maxDeltaY = 0;
                    reportResult(false);
                    return true;
                }
                break;
            case 3:
                // More than one pointer, or an action other than a move, counts as a mistake at
                // item 3.
                if (event.getPointerCount() != 1 || action != MotionEvent.ACTION_MOVE) break;
                float x = event.getX();
                float y = event.getY();
                float deltaX = Math.abs(startX - x);
                float deltaY = Math.abs(startY - y);
                if (deltaX > maxDeltaX) maxDeltaX = deltaX;
                if (deltaY > maxDeltaY) maxDeltaY = deltaY;
                // movement still below the sensitivity threshold
                if (maxDeltaX < swipeSensitivity * 50 + 20 && maxDeltaY < swipeSensitivity * 70 + 20) return true;
                // Thresholds grow with sensitivity: at 2 they are 120 across and 160 vertically.
                // Example: start y 800, moved to 630 with 30 across gives maxDeltaY 170. That
                // passes 160, the vertical movement dominates and the finger is above the start,
                // so the step succeeds; the same distance downward is a mistake.
                if (maxDeltaY >= maxDeltaX && event.getY() < startY) {
                    reportResult(false);
                    return true;
                }
                break;
            case 4:
                // Item 4 succeeds on lift, ignores moves and treats other actions as mistakes.
                if (action == MotionEvent.ACTION_UP) {
                    reportResult(false);
                    return true;
                }
                if (action == MotionEvent.ACTION_MOVE) return true;
                break;
            // Other items consume touch without judging it.
            default:
                return true;
        }
        // Reached only by the breaks above, each an invalid motion for the current step.
        reportResult(true);
        return true;
    }

    /**
     * The current prompt is held until the finger lifts; onGenericMotionHost then replays it.
     */
    public void showReleaseFingers() {
        AppContext.instance.speech.speak(translate("tutorial_again") + " " + translate("tutorial_releaseFingers"));
        speechPlayer.setText(translate("tutorial_again") + " " + translate("tutorial_releaseFingers"));
        waitingForRelease = true;
    }

    /**
     * Input is held until a J2 or M2 key event sees state 0.
     */
    public void showReleaseButtons() {
        AppContext.instance.speech.speak(translate("tutorial_releaseButtons"));
        speechPlayer.setText(translate("tutorial_releaseButtons"));
        releasePending = true;
    }

    @Override
    public void onSpeechDone(String utteranceId) {
        int id;
        // An id that is not an integer, including null, ends the call.
        try {
            id = Integer.valueOf(utteranceId);
        } catch (Exception e) {
            return;
        }
        switch (id) {
            // Narration prompts advance on their own when spoken.
            case 0:
            case 1:
            case 13:
            case 18:
            case 19:
            case 28:
            case 37:
                updateItem(1, false);
                break;
            // Steps 2 to 4 enable the touch checks above and play a tone to signal the user's
            // turn.
            case 2:
            case 3:
            case 4:
                AppContext.instance.tones.playDefault(1, true);
                gestureEnabled = true;
                speaking = true;
                break;
            // Practice steps turn off the touch checks here, so motion goes to the superclass;
            // these steps are judged by callbacks such as onSwipeLeft.
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 15:
            case 16:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 30:
            case 31:
                gestureEnabled = false;
                speaking = true;
                AppContext.instance.tones.playDefault(1, true);
                break;
            // If the demonstration sound can't be played, the tutorial moves straight on.
            case 14:
                if (!playSound(R.raw.doubletouch)) updateItem(1, false);
                break;
            case 17:
            case 32:
            case 43:
                finishActivity();
                break;
            case 29:
                if (!playSound(R.raw.doubletouch2f)) updateItem(1, false);
                break;
            case 33:
                // A nonzero state when the chapter intro ends asks for the buttons to be released
                // first.
                if (state != 0) showReleaseButtons();
                else updateItem(1, false);
                break;
            case 34:
            case 35:
            case 36:
            case 38:
                // Item 35 requires state 1 when its prompt ends; any other state is a mistake.
                if (id == 35 && state != 1) {
                    reportResult(true);
                    break;
                }
                // Setting paused lets onKeyActionJ2, onKeyActionM2 and the hold handlers judge
                // this step.
                gestureEnabled = true;
                paused = true;
                AppContext.instance.tones.playDefault(1, true);
                break;
            case 39:
                // Item 39 also requires state 1. It clears requiredFlags so the step starts with
                // neither input recorded.
                if (state != 1) {
                    reportResult(true);
                    break;
                }
                gestureEnabled = false;
                paused = true;
                speaking = true;
                requiredFlags = 0;
                AppContext.instance.tones.playDefault(1, true);
                break;
            case 40:
            case 41:
            case 42:
                // Items 40 to 42 require state 0, otherwise the user is asked to release buttons
                // first.
                if (state != 0) {
                    showReleaseButtons();
                    break;
                }
                gestureEnabled = false;
                paused = true;
                speaking = true;
                requiredFlags = 0;
                AppContext.instance.tones.playDefault(1, true);
                break;
        }
    }

    public void reportResult(boolean mistake) {
        reportResultWithMessage(mistake, null);
    }

    /**
     * Resets fasterCount and, on success, clears mistakeCount and moves to the next entry after
     * queuing praise or the tip. On a mistake it picks a retry entry by id and replays it, first
     * waiting for the finger to lift if it is down.
     */
    public void reportResultWithMessage(boolean mistake, String tip) {
        fasterCount = 0;
        if (!mistake) {
            mistakeCount = 0;
            // Touch judging stops until the next prompt rearms it.
            speaking = false;
            AppContext.instance.speech.speakQueued(tip == null ? translate("tutorial_good2") : tip);
            updateItem(1, false);
            return;
        }
        // mistakeCount is only reset on success, so once above 2 every further mistake keeps going
        // back to the explanation.
        ++mistakeCount;
        if (tip == null) tip = translate("tutorial_wrong");
        // after too many mistakes, go back to the explanation of the gesture
        switch (currentItem) {
            // Items not listed below keep itemIndex, so their own prompt replays. Items 3 and 4
            // always restart at 2 and speak only the retry phrase, without the tip.
            case 3:
            case 4:
                itemIndex = AppUtils.indexOfIdPrefix(items, 2);
                AppContext.instance.speech.speak(translate("tutorial_again"));
                break;
            case 5:
            case 6:
                // Example at item 5: the first and second mistakes retry id 5, and the third jumps
                // to id 1.
                itemIndex = AppUtils.indexOfIdPrefix(items, mistakeCount <= 2 ? 5 : 1);
                AppContext.instance.speech.speak(tip + " " + translate("tutorial_again"));
                break;
            case 7:
            case 8:
                itemIndex = AppUtils.indexOfIdPrefix(items, mistakeCount <= 2 ? 7 : 1);
                AppContext.instance.speech.speak(tip + " " + translate("tutorial_again"));
                break;
            case 9:
            case 10:
                itemIndex = AppUtils.indexOfIdPrefix(items, mistakeCount <= 2 ? 9 : 1);
                AppContext.instance.speech.speak(tip + " " + translate("tutorial_again"));
                break;
            case 11:
            case 12:
                itemIndex = AppUtils.indexOfIdPrefix(items, mistakeCount <= 2 ? 11 : 1);
                AppContext.instance.speech.speak(tip + " " + translate("tutorial_again"));
                break;
            case 15:
            case 16:
                // Here the test is reversed but means the same: after the third mistake the
                // demonstration at id 14 is replayed.
                itemIndex = AppUtils.indexOfIdPrefix(items, mistakeCount > 2 ? 14 : 15);
                AppContext.instance.speech.speak(tip + " " + translate("tutorial_again"));
                break;
            case 20:
            case 21:
                itemIndex = AppUtils.indexOfIdPrefix(items, mistakeCount <= 2 ? 20 : 19);
                AppContext.instance.speech.speak(tip + " " + translate("tutorial_again"));
                break;
            case 22:
            case 23:
                itemIndex = AppUtils.indexOfIdPrefix(items, mistakeCount <= 2 ? 22 : 19);
                AppContext.instance.speech.speak(tip + " " + translate("tutorial_again"));
                break;
            case 24:
            case 25:
                itemIndex = AppUtils.indexOfIdPrefix(items, mistakeCount <= 2 ? 24 : 19);
                AppContext.instance.speech.speak(tip + " " + translate("tutorial_again"));
                break;
            case 26:
            case 27:
                itemIndex = AppUtils.indexOfIdPrefix(items, mistakeCount <= 2 ? 26 : 19);
                AppContext.instance.speech.speak(tip + " " + translate("tutorial_again"));
                break;
            case 30:
            case 31:
                itemIndex = AppUtils.indexOfIdPrefix(items, mistakeCount > 2 ? 29 : 30);
                AppContext.instance.speech.speak(tip + " " + translate("tutorial_again"));
                break;
            case 34:
            case 35:
                itemIndex = AppUtils.indexOfIdPrefix(items, mistakeCount <= 2 ? 34 : 33);
                AppContext.instance.speech.speak(tip + " " + translate("tutorial_again"));
                break;
            case 36:
                // Item 36 always retries itself, whatever the count.
                itemIndex = AppUtils.indexOfIdPrefix(items, 36);
                AppContext.instance.speech.speak(tip + " " + translate("tutorial_again"));
                break;
            case 38:
            case 39:
                itemIndex = AppUtils.indexOfIdPrefix(items, mistakeCount > 2 ? 37 : 38);
                AppContext.instance.speech.speak(tip + " " + translate("tutorial_again"));
                break;
            case 40:
                itemIndex = AppUtils.indexOfIdPrefix(items, mistakeCount <= 2 ? 40 : 33);
                AppContext.instance.speech.speak(tip + " " + translate("tutorial_again"));
                break;
            case 41:
                itemIndex = AppUtils.indexOfIdPrefix(items, mistakeCount <= 2 ? 41 : 33);
                AppContext.instance.speech.speak(tip + " " + translate("tutorial_again"));
                break;
            case 42:
                itemIndex = AppUtils.indexOfIdPrefix(items, mistakeCount <= 2 ? 42 : 33);
                AppContext.instance.speech.speak(tip + " " + translate("tutorial_again"));
                break;
        }
        if (mistakeCount > 2) AppContext.instance.speech.speak(translate("tutorial_toomanymistakes"));
        // With a finger still down the replay waits for release; otherwise updateItem(0) shows the
        // entry at itemIndex.
        if (fingerDown) showReleaseFingers();
        else updateItem(0, false);
    }

    @Override
    public void onKeyActionJ2() {
        // The prompt is replayed on each key event while releasePending is set, and the flag is
        // cleared only once state is 0.
        if (releasePending) {
            if (state == 0) releasePending = false;
            updateItem(0, false);
        }
        // Keys are judged only after onSpeechDone has set paused for the step.
        if (!paused) return;
        // Correct at 35, at 39 after the 64 arm and at 40 after the 65536 arm.
        boolean mistake = currentItem != 35 && (currentItem != 39 || requiredFlags != 64) && (currentItem != 40 || requiredFlags != 65536);
        reportResult(mistake);
        super.onKeyActionJ2();
    }

    @Override
    public void onKeyActionM2() {
        if (releasePending) {
            if (state == 0) releasePending = false;
            updateItem(0, false);
        }
        if (!paused) return;
        // Correct at 36, at 41 after the 8 arm and at 42 after the 1024 arm.
        boolean mistake = currentItem != 36 && (currentItem != 41 || requiredFlags != 8) && (currentItem != 42 || requiredFlags != 1024);
        reportResult(mistake);
        super.onKeyActionM2();
    }

    public void onSlowSwipeAction() {
        // The first slow swipe since the last result is tolerated; the second counts as a mistake
        // with a tip.
        if (++fasterCount > 1) reportResultWithMessage(true, translate("tutorial_faster"));
    }

    @Override
    public void onLongPressAction() {
        if (++fasterCount > 1) reportResultWithMessage(true, translate("tutorial_faster"));
    }

    @Override
    public void handlePowerHold(boolean longPress) {
        // Long presses are ignored and only short holds are judged.
        if (longPress) return;
        if (!paused) {
            showReleaseButtons();
            return;
        }
        // Item 40 is completed by onSpecialPress and onKeyActionJ2, so this hold is ignored there.
        if (currentItem == 40)
            return;
        // Correct only at items 34 and 38.
        reportResult(currentItem != 34 && currentItem != 38);
    }

    @Override
    public void handleVolumeUpHold(boolean longPress) {
        if (!paused) {
            showReleaseButtons();
            return;
        }
        // At 34 and 38 this is a mistake with a specific tip, and the call still goes on to the
        // superclass.
        if (currentItem == 34 || currentItem == 38)
            reportResultWithMessage(true, translate("tutorial_invalidButton"));
        // Items 41 and 42 ignore the hold without passing it on.
        if (currentItem == 41 || currentItem == 42) {
            return;
        }
        super.handleVolumeUpHold(longPress);
    }

    /**
     * Volume-down holds do nothing here; the superclass handling is not called.
     */
    @Override
    public void handleVolumeDownHold(boolean longPress) {
    }

    @Override
    public void finishActivity() {
        // The speech player is dismissed before the superclass finishes.
        if (speechPlayer != null) speechPlayer.dismiss();
        super.finishActivity();
    }

}
