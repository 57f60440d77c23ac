/*
 * A spoken, step-by-step tutorial built on the editor activity. canHandleIntent fills a list of
 * "id`text" steps and creates an idle timer. moveStep then speaks one step, using its id as the
 * utterance id. When that utterance finishes, the listener posts runStep, which arms input, tones
 * and the timer for that step id. Touches, timer ticks, spoken keys and timeouts go through
 * checkAnswer and onIdleTimeout. These either advance with moveStep or rewind with seekToStep. All
 * of them share stepIndex, stepId, attemptCount, awaitingInput and keysEnabled. canHandleIntent
 * must succeed first, because moveStep and finishActivity use the timer it creates.
 */
package app.tutorial;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;

import app.core2.AppContext;
import app.editor.EditorActivity;
import app.toast.CorvusToast;

import sk.rentario.corvus.R;
import sk.rentario.corvus.screenreader.MyAccessibilityService;

public class TutorialScreen extends EditorActivity {

    /**
     * Each entry is "id`text", split on the backtick. Id 0 marks narration that chains straight to
     * the next entry. If the text holds another backtick, displayStep shows the third part instead
     * of the second.
     */
    public ArrayList<String> steps = new ArrayList<>();
    public HashMap<String, String> speechParams = new HashMap<>();
    /**
     * onDone arrives on a speech-engine thread, so runStep is posted through this handler to the
     * thread that created the activity.
     */
    public Handler handler3 = new Handler();
    /**
     * Stays null until canHandleIntent returns true, and moveStep cancels it unconditionally.
     */
    public CountDownTimer idleTimer = null;
    /**
     * While false, onGenericMotionHost consumes every motion event without checking answers or
     * restarting the timer.
     */
    public boolean awaitingInput = false;
    public boolean keysEnabled = false;
    public int stepIndex = 0;
    /**
     * Set from the utterance id in runStep. moveStep also moves it on early from 107 to 108 and
     * from 108 to 109.
     */
    public int stepId = 0;
    public int tutorialLevel = 0;
    public boolean touchActive = false;
    /**
     * Reset in runStep for every step. Step 104 uses it as a 0/1 flag; steps 110 and 111 use it as
     * a counter.
     */
    public int attemptCount = 0;
    public CorvusToast speechHelper = null;

    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity == null) return false;
        ready = true;
        // Both extras are written onto the intent before super.canHandleIntent reads it.
        intent.putExtra("kbdindex", 0);
        intent.putExtra("title", R.string.title_editstutorial);
        // Level 0 builds six steps and level 1 builds twenty. Any other level builds none, and
        // moveStep then returns right after cancelling the timer.
        tutorialLevel = intent.getIntExtra("level", 0);
        buildSteps();
        if (!super.canHandleIntent(intent)) return false;
        // Four-second timer ticking every half second. Ticks with under 2.3 s left, roughly at
        // 2.0, 1.5, 1.0 and 0.5 s, let checkAnswer(false) accept a finished answer. If none is
        // accepted, onFinish replays or advances the step.
        idleTimer = new CountDownTimer(4000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished < 2300) {
                    checkAnswer(false);
                }
            }

            @Override
            public void onFinish() {
                onIdleTimeout();
            }
        };
        return true;
    }

    @Override
    public void onPauseHost() {
        super.onPauseHost();

        AppContext.instance.speech.speak("");
        AppContext.instance.speech.setUtteranceListener(utteranceListener2);

        // A shift of 0 replays the current step and resets the field to its text.
        moveStep(0, true, null);

        setKeepScreenOn(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;
        // Replays only if focus returns while stepId is 0. This is the state onIdleTimeout leaves
        // through seekToStep(0) when focus was lost.
        if (stepId == 0) {
            AppContext.instance.speech.speak("");
            moveStep(0, true, null);
        }
    }

    @Override
    public void onVolumeLongPress() {

        // On exploratory steps, a long press skips ahead. Clearing both flags first stops touches
        // and keys from the skipped step being handled meanwhile.
        if (stepId == 1 || stepId == 2 || stepId == 100 || stepId == 101 || stepId == 105 || stepId == 110) {
            awaitingInput = false;
            keysEnabled = false;
            AppContext.instance.speech.setUtteranceListener(utteranceListener2);
            moveStep(1, true, null);
        } else if (stepId == 112) {
            finishActivity();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!keysEnabled) {
            // Returning true consumes the key so the editor never sees it.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setSpeakingState(boolean state, int position) {
        super.setSpeakingState(state, position);

        // On the say-all step the idle timer is paused while the editor speaks, so a timeout
        // counts only silence.
        if (stepId != 100) return;
        if (state) {
            idleTimer.cancel();
        } else {
            idleTimer.start();
        }
    }

    @Override
    public void showKeyboard(int newMode) {
        super.showKeyboard(newMode);
        // Each keyboard switch on step 111 counts as an attempt; onIdleTimeout needs more than
        // three.
        if (stepId == 111) attemptCount += 1;
    }

    @Override
    public void finishActivity() {
        idleTimer.cancel();
        if (speechHelper != null) speechHelper.dismiss();
        super.finishActivity();
    }

    public void seekToStep(int newStepId) {
        // Walks back to the nearest entry whose id matches, but stops at index 0 whether or not it
        // matches. In level 1, seekToStep(107) from index 15 stops at 13; seekToStep(0) from step
        // 102 at index 4 stops at index 2.
        while (stepIndex > 0 && !steps.get(stepIndex).startsWith(newStepId + "`")) {
            stepIndex -= 1;
        }
        stepId = newStepId;
    }
    
    @Override
    public void speakText(String text, boolean interrupt) {
        super.speakText(text, interrupt);

        // On step 110, each non-interrupting speakText call counts toward the more-than-three
        // limit.
        if (!interrupt && stepId == 110) {
            attemptCount += 1;
        }

        // On step 108, any spoken text other than these two letters rewinds to step 107 with the
        // "again" prefix.
        if (stepId == 108 && !"k".equals(text) && !"l".equals(text)) {
            keyboard.setCell(0);
            showKeyboard(0);
            keysEnabled = false;
            awaitingInput = false;
            seekToStep(107);
            moveStep(0, true, translate("tutorial_again") + ". ");
        }
    }

    public void buildSteps() {
        if (tutorialLevel == 0) {
            addStep(0, R.string.tutorial_5intro);
            addStep(0, R.string.tutorial_5textreview);
            addStep(1, R.string.tutorial_5letterslines);
            addStep(2, R.string.tutorial_5wordsbeginingend);
            addStep(0, R.string.tutorial_5cursor);
            addStep(3, R.string.tutorial_5finish);
        } else if (tutorialLevel == 1) {
            addStep(0, R.string.tutorial_6intro);

            addStep(100, R.string.tutorial_6sayall);

            addStep(0, R.string.tutorial_6numbersintro);
            addStep(101, R.string.tutorial_6numbersreview);
            addStep(102, R.string.tutorial_6type3);
            addStep(0, R.string.tutorial_good);
            addStep(103, R.string.tutorial_6type159);
            addStep(0, R.string.tutorial_good);
            addStep(104, R.string.tutorial_6backspace);
            addStep(0, R.string.tutorial_good);

            addStep(0, R.string.tutorial_6charsintro);
            addStep(105, R.string.tutorial_6charsdescription);
            addStep(106, R.string.tutorial_6typed);
            addStep(107, R.string.tutorial_6typel1);
            addStep(108, R.string.tutorial_6typel2);
            addStep(109, R.string.tutorial_6typel3);

            addStep(110, R.string.tutorial_6exploreandtry);

            addStep(0, R.string.tutorial_6switchkeyboards);
            addStep(111, R.string.tutorial_6switchkeyboardstry);

            addStep(112, R.string.tutorial_6finish);
        }
    }

    public void addStep(int step, int textId) {
        steps.add(step + "`" + getString2(textId));
    }

    public void moveStep(int shift, boolean setText, String speechPrefix) {
        if (speechPrefix == null) speechPrefix = "";

        // Cancelled before anything else so a pending timeout cannot fire against the step about
        // to start.
        idleTimer.cancel();

        if (steps.size() == 0) return;

        stepIndex += shift;
        // Clamped at both ends. With 20 steps, index 19 shifted by 1 stays at 19 and the last step
        // is replayed.
        if (stepIndex >= steps.size()) stepIndex = steps.size() - 1;
        if (stepIndex < 0) stepIndex = 0;
        String[] parts = steps.get(stepIndex).split("`");

        // When setText is false the typed answer stays in the field; the touch path in checkAnswer
        // passes false.
        if (setText) editText.setText(parts[1]);

        AppContext.instance.speech.speak("");
        // The step id becomes the utterance id, so onDone can pass it to runStep.
        speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, parts[0]);
        AppContext.instance.speech.speakWithParams(speechPrefix + parts[1], speechParams);

        displayStep(parts);

        // The early advance lets the touch check in checkAnswer expect the next letter at once.
        // For example, after "j" on 107, stepId is already 108 before its utterance ends.
        if (stepId == 107) {
            stepId = 108;
        } else if (stepId == 108) {
            stepId = 109;
        }
    }

    public void onIdleTimeout() {
        // timer timeout
        awaitingInput = false;
        keysEnabled = false;

        // Returns the keyboard to cell 0 if a step left it elsewhere.
        if (keyboard.getCell() != 0) {
            keyboard.setCell(0);
            showKeyboard(0);
            AppContext.instance.speech.speak("");
        }

        // Without focus the tutorial rewinds to the nearest id-0 entry and stays silent.
        // onWindowFocusChanged later resumes it because stepId is then 0.
        if (!hasFocus()) {
            seekToStep(0);
            return;
        }

        AppContext.instance.speech.setUtteranceListener(utteranceListener2);

        // Steps 110 and 111 move on after more than three attempts; every other step is replayed
        // as is.
        if ((stepId == 110 || stepId == 111) && attemptCount > 3) {
            moveStep(1, true, null);
        } else {
            moveStep(0, true, null);
        }
    }

    @Override
    public boolean onGenericMotionHost(MotionEvent event) {
        // Any action other than ACTION_UP counts as touching.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchActive = false;
        } else {
            touchActive = true;
        }

        if (!awaitingInput) return true;

        // While touching, an answer that is already correct passes the event on without restarting
        // the timer.
        if (touchActive && checkAnswer(true)) {
            return super.onGenericMotionHost(event);
        }

        // Restarting on each event makes the four seconds count from the latest touch.
        idleTimer.cancel();
        idleTimer.start();

        // Lifting the finger with text present arms step 104. checkAnswer advances once the field
        // is then empty.
        if (!touchActive && stepId == 104 && attemptCount == 0 && !"".equals(editText.getText().toString())) {
            attemptCount = 1;
        }

        // On steps 107 and 108, any lift that reaches here rewinds to 107 and clears the keyboard.
        if (!touchActive && (stepId == 107 || stepId == 108)) {
            keyboard.setCell(0);
            showKeyboard(0);

            keysEnabled = false;
            awaitingInput = false;

            seekToStep(107);
            moveStep(0, true, translate("tutorial_again") + ". ");
        }

        return super.onGenericMotionHost(event);
    }

    /**
     * With test true it reports whether the current answer passes; with false it acts, advancing
     * or rewinding. In the 102 and 109 branches, input is closed before test is consulted.
     */
    public synchronized boolean checkAnswer(boolean test) {
        String answer = editText.getText().toString();

        if (touchActive) {
            // While touching, a correct letter advances without replacing the field text, and the
            // method still returns false.
            if (stepId == 107 && "j".equals(answer)) {
                if (test) return true;
            } else if (stepId == 108 && "l".equals(answer)) {
                if (test) return true;
            } else {
                return false;
            }
            moveStep(1, false, null);
            return false;
        }

        // Any non-empty answer ends step 102. A wrong one rewinds to the id-0 entry at index 2, so
        // moveStep(1) replays step 101 with the "again" prefix.
        if (stepId == 102 && !"".equals(answer)) {
            awaitingInput = false;
            keysEnabled = false;
            idleTimer.cancel();
            keyboard.setCell(0);
            showKeyboard(0);
            AppContext.instance.speech.speak("");
            if ("3".equals(answer)) {
                if (test) return true;
                moveStep(1, true, null);
            } else {
                if (test) return false;
                seekToStep(0);
                moveStep(1, true, translate("tutorial_again") + ". ");
            }
            return false;
        }

        if (stepId == 103) {
            // Only the full "159" counts; partial input falls through and waits for more typing or
            // the timeout.
            if ("159".equals(answer)) {
                if (test) return true;
                awaitingInput = false;
                keysEnabled = false;
                idleTimer.cancel();
                keyboard.setCell(0);
                showKeyboard(0);
                AppContext.instance.speech.speak("");
                moveStep(1, true, null);
                return false;
            }
        }

        // Needs attemptCount set to 1 by a finger lift while text was present.
        if (stepId == 104 && attemptCount == 1 && "".equals(editText.getText().toString())) {
            if (test) return true;
            awaitingInput = false;
            keysEnabled = false;
            idleTimer.cancel();
            keyboard.setCell(0);
            showKeyboard(0);
            AppContext.instance.speech.speak("");
            moveStep(1, true, null);
            return false;
        }

        if (stepId == 106 && "d".equals(answer)) {
            if (test) return true;
            awaitingInput = false;
            keysEnabled = false;
            idleTimer.cancel();
            keyboard.setCell(0);
            showKeyboard(0);
            AppContext.instance.speech.speak("");
            moveStep(1, true, null);
            return false;
        }

        // Step 109 ends on its first check. "l" advances; anything else rewinds to 107.
        if (stepId == 109) {
            awaitingInput = false;
            keysEnabled = false;
            idleTimer.cancel();
            keyboard.setCell(0);
            showKeyboard(0);
            AppContext.instance.speech.speak("");

            if (!"l".equals(editText.getText().toString())) {
                if (test) return false;
                seekToStep(107);
                moveStep(0, true, translate("tutorial_again") + ". ");
                return false;
            }
            if (test) return true;
            moveStep(1, true, null);
            return false;
        }

        return false;
    }

    public void runStep(String id) {
        stepId = 0;
        attemptCount = 0;

        try {
            // A non-numeric utterance id leaves stepId 0 and starts nothing.
            stepId = Integer.valueOf(id);
        } catch (Exception e) {
            return;
        }

        if (stepId == 0) {
            // Narration steps speak the next entry immediately.
            moveStep(1, true, null);
            return;
        } else if (stepId == 1 || stepId == 2) {
            awaitingInput = true;
            idleTimer.start();
            AppContext.instance.tones.playDefault(1,true);
            if (speechHelper != null) speechHelper.dismiss();
            return;
        } else if (stepId == 3) { // finish
            finishActivity();
            return;
        } else if (stepId == 102 || stepId == 103 || stepId == 104) {
            editText.setText("");
            // Number steps start with an empty field on keyboard cell 4; letter steps 106, 107,
            // 110 and 111 use cell 1.
            keyboard.setCell(4);
            showKeyboard(0);
            awaitingInput = true;
            idleTimer.start();
            AppContext.instance.tones.playDefault(1,true);
            if (speechHelper != null) speechHelper.dismiss();
            return;
        } else if (stepId == 107 || stepId == 110) {
            editText.setText("");
            keyboard.setCell(1);
            showKeyboard(0);
            awaitingInput = true;
            idleTimer.start();
            AppContext.instance.tones.playDefault(1,true);
            if (speechHelper != null) speechHelper.dismiss();
            return;
        } else if (stepId == 106) {
            editText.setText("");
            keyboard.setCell(1);
            showKeyboard(0);
            awaitingInput = true;
            idleTimer.start();
            AppContext.instance.tones.playDefault(1,true);
            if (speechHelper != null) speechHelper.dismiss();
        } else if (stepId == 105 || stepId == 112) {
            awaitingInput = true;
            keysEnabled = true;
            idleTimer.start();
            AppContext.instance.tones.playDefault(1,true);
            if (speechHelper != null) speechHelper.dismiss();
        } else if (stepId == 108 || stepId == 109) {
            awaitingInput = true;
            idleTimer.start();
            AppContext.instance.tones.playDefault(1,true);
            if (speechHelper != null) speechHelper.dismiss();
        } else if (stepId == 100 || stepId == 101) {
            awaitingInput = true;
            keysEnabled = true;
            idleTimer.start();
            AppContext.instance.tones.playDefault(1,true);
            if (speechHelper != null) speechHelper.dismiss();
        } else if (stepId == 111) {
            keysEnabled = true;
            editText.setText("");
            keyboard.setCell(1);
            showKeyboard(0);
            awaitingInput = true;
            idleTimer.start();
            AppContext.instance.tones.playDefault(1,true);
            if (speechHelper != null) speechHelper.dismiss();
        }
    }

    public void displayStep(String[] parts){
        // The toast is created once on the accessibility service and then reused for every step.
        if (speechHelper == null) {
            speechHelper = new CorvusToast(MyAccessibilityService.getServiceInstance(),"",0L);
            speechHelper.setStyle(4);
            speechHelper.setPersistent(false);
        }

        // With null parts the toast is only created, never updated or shown.
        if (parts==null) return;

        if (parts.length > 2) {
            speechHelper.setText(parts[2]);
        } else {
            speechHelper.setText(parts[1]);
        }

        // Shown only when not already active, so consecutive steps update the same toast.
        if (!speechHelper.getActive()) speechHelper.show();
    }


    public UtteranceProgressListener utteranceListener2 = new UtteranceProgressListener() {
        @Override
        public void onStart(final String utteranceId) {
        }

        @Override
        public void onDone(final String utteranceId) {
            handler3.post(new Runnable() {
                @Override
                public void run() {
                    runStep(utteranceId);
                }
            });
        }

        @Override
        public void onError(final String utteranceId) {
        }
    };
}
