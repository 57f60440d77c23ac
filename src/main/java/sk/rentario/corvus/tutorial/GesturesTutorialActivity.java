/*
 * Runs a spoken, step-by-step tutorial for touch gestures and hardware buttons, with one of three
 * chapters chosen from the "chapter" value in the Bundle passed to loadSteps. Each step is keyed
 * by a number; showStep speaks its text under that number as the utterance id, and onSpeechDone
 * uses the id to open input for that step or to move on by itself. Gesture and button callbacks
 * compare currentStep with the step(s) they satisfy and pass the verdict through advanceStep to
 * handleAnswer, which either moves one entry forward or jumps back for a retry. The flags
 * detectGestures, acceptingInput, buttonsEnabled, waitingForRelease and waitingForButtons gate
 * which input counts at each moment.
 */
package sk.rentario.corvus.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.MotionEvent;

import sk.rentario.corvus.R;
import sk.rentario.corvus.c.AppContext;
import sk.rentario.corvus.c.Utils;

public class GesturesTutorialActivity extends TutorialBaseActivity
{
	/** allow gesture detection? */
	protected boolean		detectGestures = true;
	/** is there currently a finger on screen? */
	protected boolean		fingerDown = false;
	/** are we waiting for user to release all fingers? */
	protected boolean		waitingForRelease = false;
	/** are we waiting for user to release the buttons? */
	protected boolean		waitingForButtons = false;
	
	/** gesture already performed in steps 39 - 42: 4 = swipe right, 16 = swipe up,
	 * 128 = two fingers swipe down, 2048 = two fingers double touch */
	protected int			completedFlags = 0;
	
	/**
	 * Start point of the finger recorded in step 2 and used to measure the step 3 swipe.
	 */
	protected float			touchStartX;
	protected float			touchStartY;
	/**
	 * Largest horizontal and vertical distance from the start point seen so far in step 3, so the
	 * direction is judged by the farthest point reached rather than the latest one.
	 */
	protected float			maxDeltaX;
	protected float			maxDeltaY;
	
	/**
	 * Kept in 0..5 by loadSteps; larger values demand a longer swipe in step 3.
	 */
	protected int			swipeSensitivity = 2;
	
	/**
	 * Consecutive failed answers, cleared on any success; above 2 a failure jumps back to an
	 * earlier intro step.
	 */
	protected int           mistakeCount = 0;
	/**
	 * Slow-gesture reports since the last answer; handleAnswer resets it.
	 */
	protected int			fasterRequests = 0;
	
	/**
	 * Entries play in the order added, since success moves one entry forward; ids need not be
	 * ascending, and the shared id 18 marks a spoken "good" message that onSpeechDone steps past
	 * by itself.
	 */
	protected void addBasicGestureSteps()
	{
		/*
		 * 0 introduction
		 * 
		 * 1 describe gesture
		 * 
		 * 2 one finger anywhere
		 * 
		 * 3 swipe up, 1 finger
		 * 4 lift finger (fail = anything but moving or lifting)
		 * 5 good - swipe up again
		 * 6 swipe up again
		 * 18 good - next...
		 * 7 swipe down, 1 finger
		 * 8 swipe down again
		 * 9 swipe right, 1 finger
		 * 10 again
		 * 18 finally
		 * 11 swipe left, 1 finger
		 * 12 again
		 * 
		 * 13 double touch - introduction
		 * 14 double touch - demonstration
		 * 15 double touch - your turn
		 * 16 again
		 * 17 finished
		 */
		
		addStep(  0, R.string.tutorialbasicGestures_intro);
		addStep(  1, R.string.tutorialbasicGestures_describeGesture);
		addStep(  2, R.string.tutorialbasicGestures_fingerDown);
		addStep(  3, R.string.tutorialbasicGestures_moveUp);
		addStep(  4, R.string.tutorialbasicGestures_fingerUp);
		
		addStep(  5, R.string.tutorialbasicGestures_swipeUpOnceMore);
		addStep(  6, R.string.tutorialbasicGestures_swipeUpAgain);
		addStep( 18, R.string.tutorial_good);
		
		addStep(  7, R.string.tutorialbasicGestures_swipeDown);
		addStep(  8, R.string.tutorialbasicGestures_swipeDownAgain);
		
		addStep(  9, R.string.tutorialbasicGestures_swipeRight);
		addStep( 10, R.string.tutorial_again);
		addStep( 18, R.string.tutorial_finally);
		
		addStep( 11, R.string.tutorialbasicGestures_left);
		addStep( 12, R.string.tutorial_again);
		
		addStep( 13, R.string.tutorialbasicGestures_doubletouch);
		addStep( 14, R.string.tutorialbasicGestures_doubletouchDemonstration);
		addStep( 15, R.string.tutorialbasicGestures_doubletouchTry);
		addStep( 16, R.string.tutorial_again);
		
		addStep( 17, R.string.tutorialbasicGestures_finished);
	}
	
	/**
	 * Chapter 2 repeats the chapter 1 pattern with two-finger gestures; 19 and 29 are the intro
	 * and demonstration steps that failures fall back to.
	 */
	protected void addTwoFingerSteps()
	{
		addStep( 19, R.string.tutorial_2fingers_intro);
		addStep( 20, R.string.tutorial_2fingers_swipeDown);
		addStep( 21, R.string.tutorial_2fingers_swipeDownAgain);
		
		addStep( 22, R.string.tutorial_2fingers_swipeUp);
		addStep( 23, R.string.tutorial_2fingers_swipeUpAgain);
		
		addStep( 24, R.string.tutorial_2fingers_swipeRight);
		addStep( 25, R.string.tutorial_again);
		
		addStep( 26, R.string.tutorial_2fingers_swipeLeft);
		addStep( 27, R.string.tutorial_again);
		
		addStep( 28, R.string.tutorial_2fingers_doubletouchIntro);
		addStep( 29, R.string.tutorial_2fingers_demonstrateDoubletouch);
		addStep( 30, R.string.tutorial_2fingers_doubletouch);
		addStep( 31, R.string.tutorial_again);
		
		addStep( 32, R.string.tutorial_2fingers_finished);
	}
	
	/**
	 * 
	 * 33 intro
	 * 34 press shift
	 * 35 release shift - good
	 * 18
	 * 36 press and release shift - good
	 * 18
	 * 37 swipe up - introduction
	 * 38 swipe up - press
	 * 39 swipe up - release
	 * 40 double touch
	 * 41 swipe right
	 * 42 two fingers swipe down
	 * 43 finished
	 */
	protected void addThreeFingerSteps()
	{
		addStep( 33, R.string.tutorial_3intro);
		addStep( 34, R.string.tutorial_31shiftPress);
		addStep( 35, R.string.tutorial_31shiftRelease);
		addStep( 18, R.string.tutorial_31shiftShortcut);
		addStep( 36, R.string.tutorial_32shiftPressRelease);
		addStep( 18, R.string.tutorial_32shiftShortcut);
		
		addStep( 37, R.string.tutorial_31swipeUpIntro);
		addStep( 38, R.string.tutorial_31swipeUpPress);
		addStep( 39, R.string.tutorial_31swipeUpRelease);
		addStep( 40, R.string.tutorial_31doubletouch);
		addStep( 41, R.string.tutorial_32swipeRight);
		addStep( 42, R.string.tutorial_322fingersSwipeDown);
		addStep( 43, R.string.tutorial_3finish);
	}

	/**
	 * The flag makes dispatchTouchEvent wait for the last finger to lift before showing the step
	 * again.
	 */
	protected void promptReleaseFingers()
	{
		AppContext.instance.speech.say(localized("tutorial_again") + " " + localized("tutorial_releaseFingers"));
		waitingForRelease = true;
	}
	
	/**
	 * Cleared in onButtonReleased or onButtonClicked once pressedButtons reaches 0.
	 */
	protected void promptReleaseButtons()
	{
		AppContext.instance.speech.say(localized("tutorial_releaseButtons"));
		waitingForButtons = true;
	}
	
	/** do we continue in last active step, or advance to next one? */
	protected void advanceStep(boolean lastStepUnsuccessful)
	{
		handleAnswer(lastStepUnsuccessful, null);
	}
	
	@Override
	protected void loadSteps(Bundle savedInstanceState)
	{
		// Out-of-range stored values fall back to the default of 2.
		swipeSensitivity = AppContext.instance.preferences.getInt("swipe_sensitivity", 2);
		if (swipeSensitivity < 0 ||
			swipeSensitivity > 5)
		{
			swipeSensitivity = 2;
		}
		
		stepList.clear();
		// Expects a non-null Bundle; a chapter other than 1 to 3 leaves stepList empty and
		// stepTexts an empty array.
		switch (savedInstanceState.getInt("chapter", 1))
		{
			case 1:
				addBasicGestureSteps();
				break;
			case 2:
				addTwoFingerSteps();
				break;
			case 3:
				addThreeFingerSteps();
				break;
		}
		stepTexts = new String[stepList.size()];
		stepTexts = stepList.toArray(stepTexts);
	}
	
	/**
	 * Only forward presses count; at step 40 the press itself is ignored, and only steps 34 and 38
	 * accept it as correct, so a press anywhere else is a mistake.
	 */
	@Override
	protected void onFirstButton(boolean backward)
	{
		if (!backward)
		{
			if (!buttonsEnabled)
			{
				promptReleaseButtons();
			}
			else if (currentStep != 40)
			{
				advanceStep(currentStep != 34 && currentStep != 38);
			}
		}
	}
	
	/** evaluates the result of the current step */
	protected void handleAnswer(boolean lastStepWasUnsuccessful, String alternativeResultComment)
	{
		fasterRequests = 0;
		
		if (lastStepWasUnsuccessful)
		{
			mistakeCount++;
			if (alternativeResultComment == null)
			{
				alternativeResultComment = localized("tutorial_wrong");
			}
			switch (currentStep)
			{
				case  3:
				case  4:
					currentIndex = Utils.indexOfStep(stepTexts, 2);
					AppContext.instance.speech.say(this.localized("tutorial_again"));
					break;
					
				case  5:
				case  6:
					currentIndex = Utils.indexOfStep(stepTexts, (mistakeCount <= 2) ? 5 : 1);
					AppContext.instance.speech.say(alternativeResultComment + " " + this.localized("tutorial_again"));
					break;
					
				case  7:
				case  8:
					currentIndex = Utils.indexOfStep(stepTexts, (mistakeCount <= 2) ? 7 : 1);
					AppContext.instance.speech.say(alternativeResultComment + " " + this.localized("tutorial_again"));
					break;
					
				case  9:
				case 10:
					currentIndex = Utils.indexOfStep(stepTexts, (mistakeCount <= 2) ? 9 : 1);
					AppContext.instance.speech.say(alternativeResultComment + " " + this.localized("tutorial_again"));
					break;
					
				case 11:
				case 12:
					currentIndex = Utils.indexOfStep(stepTexts, (mistakeCount <= 2) ? 11 : 1);
					AppContext.instance.speech.say(alternativeResultComment + " " + this.localized("tutorial_again"));
					break;
					
				case 15:
				case 16:
					currentIndex = Utils.indexOfStep(stepTexts, (mistakeCount <= 2) ? 15 : 14);
					AppContext.instance.speech.say(alternativeResultComment + " " + this.localized("tutorial_again"));
					break;
					
				case 20:
				case 21:
					currentIndex = Utils.indexOfStep(stepTexts, (mistakeCount <= 2) ? 20 : 19);
					AppContext.instance.speech.say(alternativeResultComment + " " + this.localized("tutorial_again"));
					break;
					
				case 22:
				case 23:
					currentIndex = Utils.indexOfStep(stepTexts, (mistakeCount <= 2) ? 22 : 19);
					AppContext.instance.speech.say(alternativeResultComment + " " + this.localized("tutorial_again"));
					break;
					
				case 24:
				case 25:
					currentIndex = Utils.indexOfStep(stepTexts, (mistakeCount <= 2) ? 24 : 19);
					AppContext.instance.speech.say(alternativeResultComment + " " + this.localized("tutorial_again"));
					break;
					
				case 26:
				case 27:
					currentIndex = Utils.indexOfStep(stepTexts, (mistakeCount <= 2) ? 26 : 19);
					AppContext.instance.speech.say(alternativeResultComment + " " + this.localized("tutorial_again"));
					break;
					
				case 30:
				case 31:
					currentIndex = Utils.indexOfStep(stepTexts, (mistakeCount <= 2) ? 30 : 29);
					AppContext.instance.speech.say(alternativeResultComment + " " + this.localized("tutorial_again"));
					break;
					
				// chapter 3
				case 34:
				case 35:
					currentIndex = Utils.indexOfStep(stepTexts, (mistakeCount <= 2) ? 34 : 33);
					AppContext.instance.speech.say(alternativeResultComment + " " + this.localized("tutorial_again"));
					break;
				case 36:
					currentIndex = Utils.indexOfStep(stepTexts, 36);
					AppContext.instance.speech.say(alternativeResultComment + " " + this.localized("tutorial_again"));
					break;
				case 38:
				case 39:
					currentIndex = Utils.indexOfStep(stepTexts, (mistakeCount <= 2) ? 38 : 37);
					AppContext.instance.speech.say(alternativeResultComment + " " + this.localized("tutorial_again"));
					break;
				case 40:
					currentIndex = Utils.indexOfStep(stepTexts, (mistakeCount <= 2) ? 40 : 33);
					AppContext.instance.speech.say(alternativeResultComment + " " + this.localized("tutorial_again"));
					break;
				case 41:
					currentIndex = Utils.indexOfStep(stepTexts, (mistakeCount <= 2) ? 41 : 33);
					AppContext.instance.speech.say(alternativeResultComment + " " + this.localized("tutorial_again"));
					break;
				case 42:
					currentIndex = Utils.indexOfStep(stepTexts, (mistakeCount <= 2) ? 42 : 33);
					AppContext.instance.speech.say(alternativeResultComment + " " + this.localized("tutorial_again"));
					break;
			}
			
			if (mistakeCount > 2)
			{
				AppContext.instance.speech.say(localized("tutorial_toomanymistakes"));
			}
			
			// With a finger still down, the chosen step is held until the finger lifts;
			// dispatchTouchEvent then calls showStep(0).
			if (fingerDown)
			{
				promptReleaseFingers();
			}
			else
			{
				showStep(0);
			}
		}
		else // good - step successful
		{
			mistakeCount = 0;
			// Input is closed until the next step's prompt has been spoken and onSpeechDone
			// reopens it.
			acceptingInput = false;
			AppContext.instance.speech.speakConfirmation((alternativeResultComment == null) ? localized("tutorial_good2") : alternativeResultComment);
			showStep(1); // force advance one step
		}
	}
	
	@Override
	protected void onSwipeRight()
	{
		// In step 41 the first right swipe is only recorded; the following button click judges the
		// step. A second swipe in that step reaches advanceStep and counts as a failure.
		if (currentStep == 41 && completedFlags == 0)
		{
			completedFlags = 4;
		}
		else
		{
			advanceStep(currentStep != 9 && currentStep != 10);
		}
	}
	
	@Override
	protected void onSwipeLeft()
	{
		advanceStep(currentStep != 11 && currentStep != 12);
	}
	
	@Override
	protected void showStep(int change)
	{
		// Nothing below runs unless moveStep returns true.
		if (moveStep(change))
		{
			if (highlightSteps && isHighlighted(currentStep))
			{
				displayText = "<font color='" + Palette.highlightColor + "'>" + displayText + "</font>";
			}
			textView.setText(Html.fromHtml(displayText));
			if (imageView != null)
			{
				imageView.setImageDrawable(Palette.stepImage(currentStep));
			}
			
			// A one-character text is spoken by its character name rather than as raw text.
			if (speechText != null && speechText.length() == 1)
				speechText = AppContext.instance.speech.characterName(speechText);
			else if (speechText != null && processSpeech)
				speechText = AppContext.instance.speech.prepare(this.speechText, true);
			
			// The step number serves as the utterance id that onSpeechDone parses.
			speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(currentStep));
			AppContext.instance.speech.speak(this.speechText, speechParams);
			
			// Step 2 advances on ACTION_DOWN, so step 3 opens input at once, letting the moves of
			// the finger that is still down be measured while the prompt is playing.
			if (currentStep == 3)
				acceptingInput = true;
			else
				acceptingInput = false;
			// Buttons stay disabled for every new step until onSpeechDone enables them.
			buttonsEnabled = false;
		}
	}
	
	@Override
	protected void onSecondButton(boolean b)
	{
		if (!buttonsEnabled)
		{
			promptReleaseButtons();
		}
		else
		{
			// At steps 34 and 38 the second button is a mistake; base handling still runs for
			// every step except 41 and 42.
			if (currentStep == 34 || currentStep == 38)
			{
				handleAnswer(true, localized("tutorial_invalidButton"));
			}
			if (currentStep == 41 || currentStep == 42)
			{
			}
			else
			{
				super.onSecondButton(b);
			}
		}
	}
	
	@Override
	protected void onTwoFingerSwipeRight()
	{
		advanceStep(currentStep != 24 && currentStep != 25);
	}

	/**
	 * Empty override: the third button does nothing in any step.
	 */
	@Override
	protected void onThirdButton(boolean b)
	{
	}

	@Override
	protected void onSpeechDone(String requestID)
	{
		// Ids that are not numbers end the method without any action.
		int intRequest = 0;
		
		try
		{
			intRequest = Integer.valueOf(requestID);
		}
		catch (Exception ex)
		{
			return;
		}
		
		switch (intRequest)
		{
			// Steps 2 to 4 handle touches themselves in dispatchTouchEvent, so detectGestures is
			// turned on.
			case  2:
			case  3:
			case  4:
				AppContext.instance.feedback.signal(1, true);
				detectGestures = true;
				acceptingInput = true;
				break;
				
			case  5:
			case  6:
			case  7:
			case  8:
			case  9:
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
			case 27: // swipe left 2 fingers - second repeat
			case 30:
			case 31:
				// For gesture exercises, detectGestures is off so dispatchTouchEvent hands events
				// to the base class, whose recognised gestures arrive through the on... callbacks.
				detectGestures = false;
				acceptingInput = true;
				AppContext.instance.feedback.signal(1, true);
				break;
				
			// Purely spoken steps move on once their speech ends.
			case  0:
			case  1:
			case 13:
			case 18:
			case 19:
			case 28:
			case 37:
				showStep(1);
				break;
			case 14:
				// Demonstration steps play a sample sound; if playSound returns false the tutorial
				// moves on at once.
				if (!playSound(R.raw.doubletouch))
				{
					showStep(1);
				}
				break;
			case 29:
				if (!playSound(R.raw.doubletouch2f))
				{
					showStep(1);
				}
				break;
				
			case 17:
			case 32:
			case 43: // (finish all)
				finishTutorial();
				break;
				
			case 33: // 3 fingers intro
				// Chapter 3 only proceeds when no button is held.
				if (pressedButtons != 0)
				{
					promptReleaseButtons();
				}
				else
				{
					showStep(1);
				}
				break;
			case 34: // shift steps
			case 35:
			case 36:
			case 38:
				// Step 35 (release shift) requires exactly one button still held from step 34;
				// otherwise it fails before buttons are enabled.
				if (intRequest == 35 && pressedButtons != 1)
				{
					advanceStep(true);
				}
				else
				{
					detectGestures = true;
					buttonsEnabled = true;
					AppContext.instance.feedback.signal(1, true);
				}
				break;
			case 39: // swipe up - release
				// Step 39 requires the button from step 38 to still be held; clearing
				// completedFlags lets the swipe up be recorded afresh.
				if (pressedButtons != 1)
				{
					advanceStep(true);
				}
				else
				{
					detectGestures = false;
					buttonsEnabled = true;
					acceptingInput = true;
					completedFlags = 0;
					AppContext.instance.feedback.signal(1, true);
				}
				break;
			case 40: // double touch
			case 41: // swipe right
			case 42: // two fingers swipe down
				// Steps 40 to 42 start with all buttons released; the user then holds or clicks a
				// button around the gesture.
				if (pressedButtons != 0)
				{
					promptReleaseButtons();
				}
				else
				{
					detectGestures = false;
					buttonsEnabled = true;
					acceptingInput = true;
					completedFlags = 0;
					AppContext.instance.feedback.signal(1, true);
				}
				break;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent motion)
	{
		// Returning true consumes every event, except when it is passed to the base class.
		boolean returnValue = true;
		
		// currently we are not interested in which part of screen was touched
		// or exactly in all fingers (if more than one)
		int pointerAction = motion.getAction();
		
		// getAction is not masked, so events of a second pointer never equal ACTION_UP; fingerDown
		// turns false only when the last finger lifts.
		if (pointerAction == MotionEvent.ACTION_UP)
		{
			fingerDown = false;
		}
		else
		{
			fingerDown = true;
		}
		
		if (acceptingInput)
		{
			if (waitingForRelease)
			{
				// While waiting for a release, every event is swallowed until the last finger is
				// up, and then the already chosen step is shown.
				if (!fingerDown)
				{
					waitingForRelease = false;
					AppContext.instance.speech.say("");
					showStep(0);
				}
			}
			else if (!detectGestures)
			{
				returnValue = super.dispatchTouchEvent(motion);
			}
			else
			{
				switch (currentStep)
				{
					case 2: // 1 press anywhere to continue
						// Any first event other than ACTION_DOWN fails the step; a touch-down
						// records the start point and clears the maxima for step 3.
						if (pointerAction == MotionEvent.ACTION_DOWN)
						{
							touchStartX = motion.getX();
							touchStartY = motion.getY();
							maxDeltaX = 0;
							maxDeltaY = 0;
							advanceStep(false);
						}
						else
						{
							advanceStep(true);
						}
						break;
						
					case 3: // 1 finger swipe up - minimal distance depends on swipe sensitivity
						// A second finger, a lift or any other non-move event before the threshold
						// fails the swipe.
						if (motion.getPointerCount() != 1 || pointerAction != MotionEvent.ACTION_MOVE)
						{
							advanceStep(true);
							break;
						}
						// else - this code will run here if and only if one finger is moving
						float currentX = motion.getX();
						float currentY = motion.getY();
						
						float absDeltaX = Math.abs(touchStartX - currentX);
						float absDeltaY = Math.abs(touchStartY - currentY);
						if (absDeltaX > maxDeltaX)
						{
							maxDeltaX = absDeltaX;
						}
						if (absDeltaY > maxDeltaY)
						{
							maxDeltaY = absDeltaY;
						}
						// Nothing is decided until one axis passes its threshold. With sensitivity
						// 2 these are 120 px horizontally and 160 px vertically; a move from y=500
						// to y=320 with 30 px sideways gives maxDeltaY 180, passes, and succeeds
						// because it is mostly vertical and upward.
						if (maxDeltaX < 20 + 50 * swipeSensitivity && maxDeltaY < 20 + 70 * swipeSensitivity)
						{
							// too small movement
						}
						else if (maxDeltaY >= maxDeltaX && motion.getY() < touchStartY)
						{
							advanceStep(false);
						}
						else
						{
							advanceStep(true);
						}
						break;
						
					case 4:
						// Step 4 succeeds on lift and tolerates moves; any other action, such as a
						// second finger, fails.
						if (pointerAction == MotionEvent.ACTION_UP)
						{
							advanceStep(false);
						}
						else if (pointerAction == MotionEvent.ACTION_MOVE)
						{
							// moving the finger is allowed
						}
						else
						{
							advanceStep(true);
						}
						break;
						
					default:
						break;
				}
			}

		}
		
		return returnValue;
	}
	
	@Override
	protected void onTwoFingerSwipeLeft()
	{
		advanceStep(currentStep != 26 && currentStep != 27);
	}
	
	@Override
	protected void onSwipeDown()
	{
		advanceStep(currentStep != 7 && currentStep != 8);
	}
	
	@Override
	protected void onSwipeUp()
	{
		// In step 39 the first upward swipe only sets flag 16; releasing the button afterwards is
		// what judges the step.
		if (currentStep == 39 && completedFlags == 0)
		{
			completedFlags = 16;
		}
		else
		{
			advanceStep(currentStep != 6 && currentStep != 5);
		}
	}
	
	@Override
	protected void onTwoFingerSwipeUp()
	{
		advanceStep(currentStep != 22 && currentStep != 23);
	}
	
	@Override
	protected void onTwoFingerSwipeDown()
	{
		// In step 42 the swipe sets flag 128 and the following button click judges the step.
		if (currentStep == 42 && completedFlags == 0)
		{
			completedFlags = 128;
		}
		else
		{
			advanceStep(currentStep != 20 && currentStep != 21);
		}
	}
	
	@Override
	protected void onTwoFingerDoubleTouch()
	{
		// In step 40 the two-finger double touch sets flag 2048; the button release judges the
		// step.
		if (currentStep == 40 && completedFlags == 0)
		{
			completedFlags = 2048;
		}
		else
		{
			advanceStep(currentStep != 30 && currentStep != 31);
		}
	}
	
	@Override
	protected void onDoubleTouch()
	{
		advanceStep(currentStep != 15 && currentStep != 16);
	}
	
	@Override
	protected void onSlowGesture()
	{
		// A single slow gesture is tolerated; a second one before any answer fails the step with
		// the faster message.
		fasterRequests++;
		if (fasterRequests > 1)
			handleAnswer(true, localized("tutorial_faster"));
	}

	@Override
	protected void onSlowTwoFingerGesture()
	{
		fasterRequests++;
		if (fasterRequests > 1)
			handleAnswer(true, localized("tutorial_faster"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The extras are put in the Intent before super.onCreate, so they are already present when
		// the base class's onCreate runs.
		Intent intent = getIntent();
		intent.putExtra("strings", new int[]{ R.array.nostrings });
		intent.putExtra("title", this.localized("title_basicgestures"));
		setIntent(intent);
		
		super.onCreate(savedInstanceState);
		
		// Speaking an empty string before the first step is shown.
		AppContext.instance.speech.say("");
		showStep(0);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Each time focus returns, speech is silenced, every input gate is closed and the flags
		// are cleared before showStep(-100), so no input counts until onSpeechDone reopens it.
		if (hasFocus)
		{
			AppContext.instance.speech.say("");
			detectGestures = false;
			buttonsEnabled = false;
			acceptingInput = false;
			completedFlags = 0;
			showStep(-100);
		}
	}

	@Override
	protected void onButtonReleased()
	{
		// While waiting for buttons to be released, the current step is shown again; the wait ends
		// only when no button is still pressed.
		if (waitingForButtons)
		{
			if (pressedButtons == 0)
			{
				waitingForButtons = false;
			}
			showStep(0);
		}
		if (buttonsEnabled)
		{
			// On release, success is only for step 35, step 39 after the swipe up, or step 40
			// after the two-finger double touch.
			advanceStep(currentStep != 35
					&& !(currentStep == 39 && completedFlags == 16)
					&& !(currentStep == 40 && completedFlags == 2048));
			super.onButtonReleased();
		}
	}
	
	@Override
	protected void onButtonClicked()
	{
		if (waitingForButtons)
		{
			if (pressedButtons == 0)
			{
				waitingForButtons = false;
			}
			showStep(0);
		}
		if (buttonsEnabled)
		{
			// A click succeeds only at step 36, step 41 after the right swipe, or step 42 after
			// the two-finger swipe down.
			advanceStep(currentStep != 36
					&& !(currentStep == 41 && completedFlags == 4)
					&& !(currentStep == 42 && completedFlags == 128));
			super.onButtonClicked();
		}
	}
}
