/*
 * Runs a spoken, step-by-step editor lesson on top of EditorActivity. The steps for the chosen
 * level are stored as strings of the form stage, backtick, text. speakStep moves through them,
 * shows and speaks the text, and passes the stage number as the utterance id. goToStage parses a
 * stage number and decides what input to wait for. Touch, key, committed-text and cursor events
 * update stageProgress or are checked against the edit text. checkAnswer, commitText,
 * dispatchTouchEvent and onCenterClick then either advance with speakStep(1, ...) or rewind with
 * rewindToStage and repeat. awaitingInput and keysAllowed control which input events reach the
 * editor.
 */
package sk.rentario.corvus.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;

import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.editor.EditorActivity;

//------------------------------------------------
/** Vyukova lekcia editora */
@SuppressWarnings({"rawtypes"})
public class EditorTutorialActivity extends EditorActivity
	{
	// Steps in lesson order as built by addStep; stepIndex points into this list.
	protected ArrayList lessonSteps = new ArrayList();
	protected HashMap utteranceParams = new HashMap();

	protected Handler handler = new Handler();
	protected CountDownTimer timer = null;

	protected boolean awaitingInput = false;
	protected boolean keysAllowed = false;
	protected int stepIndex = 0;
	// Number of the current step, set by goToStage from the parsed prefix or by rewindToStage;
	// speakStep also moves it from 107 to 108 and then to 109.
	protected int stage = 0;
	protected int level = 0;
	protected boolean touching = false;
	// Per-stage counter: it counts short committed texts at 110 and cursor moves at 111, and at
	// 104 it is a 0-to-1 flag set once text exists at a touch release.
	protected int stageProgress = 0;

	protected UtteranceProgressListener speechListener = new BookmarkEntry(this);


	//------------------------------------------------
	/**
	* Ukonci aktivitu.
	**/
	@Override
	protected void closeScreen()
		{
		// Requires the timer made in onCreate; cancelling it stops the countdown before the screen
		// closes.
		timer.cancel();
		super.closeScreen();
		}


	//------------------------------------------------
	protected void loadLessonSteps()
		{
		// Any level other than 0 or 1 adds no steps, and speakStep then returns at once.
		switch (level)
			{
			case 0:
				addStep(0, R.string.tutorial_5intro);
				addStep(0, R.string.tutorial_5textreview);
				addStep(1, R.string.tutorial_5letterslines);
				addStep(2, R.string.tutorial_5wordsbeginingend);
				addStep(0, R.string.tutorial_5cursor);
				addStep(3, R.string.tutorial_5finish);
				break;

			case 1:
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
				break;
			}
		}


	//------------------------------------------------
	protected void restartStep()
		{
		keysAllowed = false;
		awaitingInput = false;
		// A lesson keyboard layer is reset to layer 0 and the cursor is moved before the step is
		// spoken again.
		if (keyboard.getLayer() != 0)
			{
			keyboard.setLayer(0);
			moveCursor(0);
			AppContext.settings2.messageBox.speak("");
			}
		// Without window focus the lesson rewinds to the nearest earlier plain narration step, and
		// onWindowFocusChanged replays it later.
		if (!hasWindowFocus()) rewindToStage(0);
		else
			{
			AppContext.settings2.messageBox.setListener(speechListener);
			// At 110 and 111, more than 3 counts in stageProgress move the lesson on instead of
			// repeating it; entering 111 already counts 1, from the moveCursor(0) call in
			// goToStage.
			if ((stage == 110 || stage == 111) && stageProgress > 3) speakStep(1, true, null);
			else speakStep(0, true, null);
			}
		}


	//------------------------------------------------
	protected void checkAnswer()
		{
		String newLetter = editText.getText().toString();

		// While a finger is down, only "j" at 107 and "l" at 108 advance; everything else waits
		// for the release.
		if (touching)
			{
			if (stage == 107 && "j".equals(newLetter)) speakStep(1, false, null);
			else if (stage == 108 && "l".equals(newLetter)) speakStep(1, false, null);
			return;
			}

		// At 102 any non-empty text ends the step: "3" advances. Otherwise the lesson rewinds;
		// from the 102 step at index 4 of level 1, rewindToStage(0) stops at index 2, so
		// speakStep(1) replays the 101 numbers review.
		if (stage == 102 && !"".equals(newLetter))
			{
			awaitingInput = false;
			keysAllowed = false;
			timer.cancel();
			keyboard.setLayer(0);
			moveCursor(0);
			AppContext.settings2.messageBox.speak("");
			if ("3".equals(newLetter)) speakStep(1, true, null);
			else
				{
				rewindToStage(0);
				speakStep(1, true, getStringResource("tutorial_again") + ". ");
				}
			}
		else if (stage == 103)
			{
			if ("159".equals(newLetter))
				{
				awaitingInput = false;
				keysAllowed = false;
				timer.cancel();
				keyboard.setLayer(0);
				moveCursor(0);
				AppContext.settings2.messageBox.speak("");
				speakStep(1, true, null);
				}
			}
		else if (stage == 104)
			{
			// The step passes only if text existed at an earlier touch release (stageProgress 1)
			// and the field is now empty, so the user must type and then delete.
			if (stageProgress == 1 && "".equals(editText.getText().toString()))
				{
				awaitingInput = false;
				keysAllowed = false;
				timer.cancel();
				keyboard.setLayer(0);
				moveCursor(0);
				AppContext.settings2.messageBox.speak("");
				speakStep(1, true, null);
				}
			}
		// This is a separate if, but the stage values differ from those above, so at most one
		// branch runs per call.
		if (stage == 106 && "d".equals(newLetter))
			{
			awaitingInput = false;
			keysAllowed = false;
			timer.cancel();
			keyboard.setLayer(0);
			moveCursor(0);
			AppContext.settings2.messageBox.speak("");
			speakStep(1, true, null);
			}
		else if (stage == 109)
			{
			// At 109 the first check ends the step; only "l" passes, and anything else sends the
			// user back to the 107 prompt.
			awaitingInput = false;
			keysAllowed = false;
			timer.cancel();
			keyboard.setLayer(0);
			moveCursor(0);
			AppContext.settings2.messageBox.speak("");
			if ("l".equals(editText.getText().toString())) speakStep(1, true, null);
			else
				{
				rewindToStage(107);
				speakStep(0, true, getStringResource("tutorial_again") + ". ");
				}
			}
		}


	//------------------------------------------------
	protected void addStep(int stage, int speechIndex)
		{ lessonSteps.add(stage + "`" + getString(speechIndex)); }


	//------------------------------------------------
	protected void speakStep(int move, boolean updateText, String prefix)
		{
		if (prefix == null) prefix = "";
		timer.cancel();
		// The timer is cancelled even when the list is empty.
		if (lessonSteps.size() == 0) return;

		stepIndex += move;
		// The index is clamped at both ends; for example, with 6 steps, index 5 plus 1 stays at 5,
		// so the last step repeats.
		if (stepIndex >= lessonSteps.size()) stepIndex = lessonSteps.size() - 1;
		if (stepIndex < 0) stepIndex = 0;

		// data[0] is the stage number and data[1] the spoken text.
		String[] data = ((String)lessonSteps.get(stepIndex)).split("`");

		if (updateText) editText.setText(data[1]);
		AppContext.settings2.messageBox.speak("");
		// The stage number travels with the utterance as its id.
		utteranceParams.put("utteranceId", data[0]);
		AppContext.settings2.messageBox.speak(prefix + data[1], utteranceParams);

		// Each prompt spoken during 107 or 108 moves the stage one step further.
		if (stage == 107) stage = 108;
		else if (stage == 108) stage = 109;
		}


	//------------------------------------------------
	@Override
	public void commitText(String text, boolean longText)
		{
		super.commitText(text, longText);
		// Only short commits count toward the 110 exploration progress.
		if (!longText && stage == 110) stageProgress++;
		// At 108 only "k" or "l" may be committed; any other text rewinds to the 107 prompt.
		if (stage == 108 && !"k".equals(text) && !"l".equals(text))
			{
			keyboard.setLayer(0);
			moveCursor(0);
			keysAllowed = false;
			awaitingInput = false;
			rewindToStage(107);
			speakStep(0, true, getStringResource("tutorial_again") + ". ");
			}
		}


	//------------------------------------------------
	protected void goToStage(String stageText)
		{
		// The fields are reset before parsing, so a non-numeric prefix leaves stage 0 and does
		// nothing else.
		stage = 0;
		stageProgress = 0;
		try
			{
			stage = Integer.valueOf(stageText);
			}
		catch (Exception e) { return; }

		switch (stage)
			{
			// pociatok
			case 0:
				// Narration steps continue straight to the next step.
				speakStep(1, true, null);
				break;
			case 1:
			case 2:
				awaitingInput = true;
				timer.start();
				AppContext.settings2.feedback.play(1, true);
				break;
			case 3: closeScreen(); break;

			case 100:
			case 101:
			case 105:
			case 112:
				awaitingInput = true;
				keysAllowed = true;
				timer.start();
				AppContext.settings2.feedback.play(1, true);
				break;

			// zadanie cisel
			case 102:
			case 103:
			case 104:
				// The number stages start from an empty field on keyboard layer 4.
				editText.setText("");
				keyboard.setLayer(4);
				moveCursor(0);
				awaitingInput = true;
				timer.start();
				AppContext.settings2.feedback.play(1, true);
				break;

			// 108 and 109 keep the text and layer left by 107.
			case 108:
			case 109:
				awaitingInput = true;
				timer.start();
				AppContext.settings2.feedback.play(1, true);
				break;

			case 106:
			case 107:
			case 110:
			case 111:
				// Among these stages, only 111 also lets hardware keys through.
				if (stage == 111) keysAllowed = true;
				editText.setText("");
				keyboard.setLayer(1);
				moveCursor(0);
				awaitingInput = true;
				timer.start();
				AppContext.settings2.feedback.play(1, true);
				break;
			}
		}


	//------------------------------------------------
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
		{
		// A key is consumed unused while keys are not allowed; otherwise the editor handles it.
		return (!keysAllowed) || super.dispatchKeyEvent(event);
		}


	//------------------------------------------------
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
		{
		// Any action other than ACTION_UP counts as a finger down.
		if (event.getAction() == MotionEvent.ACTION_UP) touching = false;
		else touching = true;

		// Touches are swallowed unless a step is waiting for input.
		if (!awaitingInput) return true;
		// Each touch event restarts the countdown.
		timer.cancel();
		timer.start();
		// Marks the 104 step once digits are present when the finger lifts; checkAnswer then waits
		// for the field to become empty.
		if (!touching && stage == 104 && stageProgress == 0 && !"".equals(editText.getText().toString())) stageProgress = 1;

		// Lifting the finger at 107 or 108 always rewinds to 107, so those answers count only
		// through checkAnswer while touching.
		if (!touching && (stage == 107 || stage == 108))
			{
			keyboard.setLayer(0);
			moveCursor(0);
			keysAllowed = false;
			awaitingInput = false;
			rewindToStage(107);
			speakStep(0, true, getStringResource("tutorial_again") + ". ");
			}
		return super.dispatchTouchEvent(event);
		}


	//------------------------------------------------
	@Override
	protected void moveCursor(int move)
		{
		super.moveCursor(move);
		// Every cursor move counts during 111, including the moveCursor(0) calls this class makes.
		if (stage == 111) stageProgress++;
		}


	//------------------------------------------------
	/** Posunie sa v lekcii spat na zaciatok uvedeneho kroku */
	protected void rewindToStage(int findStartOfStage)
		{
		// choz od kroku stepIndex do zaciatku lekcie, kym nenajdes stage krok
		while (stepIndex > 0 && !((String)lessonSteps.get(stepIndex)).startsWith(findStartOfStage + "`")) stepIndex--;
		// The loop above stops at the nearest earlier step with a matching prefix, or at index 0.
		// The backtick keeps "1`" from matching "100`". For example, at index 15 of level 1 (a 109
		// step), rewindToStage(107) passes 15 and 14 and stops at 13.
		stage = findStartOfStage;
		}


	//------------------------------------------------
	@Override
	public void onCenterClick()
		{
		// Stages that wait for a confirmation advance on a center click; 112 closes the screen,
		// and other stages ignore it.
		switch (stage)
			{
			case 1:
			case 2:
			case 100:
			case 101:
			case 105:
			case 110:
				awaitingInput = false;
				keysAllowed = false;
				AppContext.settings2.messageBox.setListener(speechListener);
				speakStep(1, true, null);
				break;

			case 112: closeScreen(); break;
			}
		}


	//------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		// The intent extras and tutorialMode are set before super.onCreate, and the level is read
		// before the steps are built.
		tutorialMode = true;
		Intent intent = getIntent();
		intent.putExtra("kbdindex", 0);
		intent.putExtra("title", R.string.title_editstutorial);
		setIntent(intent);
		level = intent.getIntExtra("level", 0);
		loadLessonSteps();

		super.onCreate(savedInstanceState);

		// The timer exists only after this line, and every method that cancels or starts it relies
		// on that.
		timer = new SpeechProgressListener(this, 3000, 500);
		}


	//------------------------------------------------
	@Override
	protected void onResume()
		{
		super.onResume();
		AppContext.settings2.messageBox.speak("");
		AppContext.settings2.messageBox.setListener(speechListener);
		// Repeats the current step without moving, so the lesson resumes where it stopped.
		speakStep(0, true, null);
		}


	//------------------------------------------------
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
		{
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus at a narration stage replays the current step, which pairs with the
		// rewind in restartStep.
		if (hasFocus && stage == 0)
			{
			AppContext.settings2.messageBox.speak("");
			speakStep(0, true, null);
			}
		}
	}
