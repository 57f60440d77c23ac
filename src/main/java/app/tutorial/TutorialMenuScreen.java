/*
 * Drives a spoken tutorial on list navigation: onArgumentsLoaded queues texts tagged with stage
 * numbers, and onSpeechDone reads a finished utterance id as a stage to move on, open a practice
 * list or enter context menu practice. While practising, speechMode lets gestures and keys
 * through, each move restarts a 3 second timer, and stage-specific handlers raise stageProgress
 * toward 100. closeSubmenu restores the tutorial list and either moves past the exercise or
 * repeats it. In stages 6 to 8 an extra key opens a three-option menu whose choices
 * handleMenuAction applies.
 */
package app.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class TutorialMenuScreen extends ScreenReaderTutorial {

    public int stage = 0; // 0 = plain text, 1-5 = submenu exercises, 6-8 = context menu exercises
    public int stageProgress = 0; // progress within the current stage, 100 = stage complete
    public String [] savedItems = null;  // save items while temporary switching items for testing
    /**
     * Item index saved with savedItems and restored by closeSubmenu.
     */
    public int savedIndex = 0;
    public boolean speechMode = false; // true while an exercise takes gestures and keys

    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity==null) return false;
        ready = true;
        intent.putExtra("strings", new int[]{R.array.nostrings});
        intent.putExtra("title", translate("title_liststutorial"));

        if (!super.canHandleIntent(intent)) return false;

        AppContext.instance.speech.speak("");
        // Calling updateItem before the timer exists is safe because speechMode is still false,
        // and the timer is only touched in speech mode.
        updateItem(0,false);

        // Three seconds without a move ends a practice: updateItem restarts this timer on each
        // move, and its finish calls closeSubmenu.
        timer = new CountDownTimer(3000, 3000) {
            public void onFinish() {
                closeSubmenu();
            }
            public void onTick(long millisUntilFinished) {

            }
        };
        return true;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus dismisses the speech player; regaining it on plain text re-reads the
        // current entry.
        if (!hasFocus) {
            if   (speechPlayer!=null) speechPlayer.dismiss();
            return;
        }

        if (stage == 0) {
            AppContext.instance.speech.speak("");
            updateItem(0,false);
        }

    }


    @Override
    public void updateItem(int position, boolean updateAccessibility){
        if (stage == 6 || stage == 7 ||stage == 8) return; //in context menu, do not update
        if (!super.moveAndShow(position, updateAccessibility)) return;

        if (hasCodes && isDisabled(currentItem)) {
            displayText = "<font color='" + KioskActivity.colors.disabledColor + "'>" + displayText + "</font>";
        }

        bodyView.setText(Html.fromHtml(displayText));
        if (selectedItems!=null) {
            // The check mark follows the selection set when there is one; otherwise the icon
            // matches the current item.
            checkedView.setVisibility( selectedItems.contains(currentItem==-1?itemIndex : currentItem ) ? View.VISIBLE: View.GONE );
        }
        else {
            if (iconView!=null) iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(currentItem));
        }

        if (speechMode) {
            if (!updateAccessibility) {
                AppContext.instance.speech.speak(
                        (selectedItems!=null && selectedItems.contains(currentItem==-1?itemIndex : currentItem ) ?translate("msg_selected"):"")+
                        ((hasCodes && isDisabled(currentItem))?translate("msg_not_available"):"")+
                         currentText+
                         ((hasCodes && currentItem == defaultItem) ? translate("msg_default") : "") +
                                buildCountText());

            }

            timer.cancel();
            timer.start();
            //stage progress with mainmanu items
            if (stage == 1) {
                // Stage 1 completes only in order: reaching the last item sets 1, then returning
                // to item 0 sets 100.
                if (itemIndex == items.length-1 && stageProgress == 0){
                    stageProgress = 1;
                }
                if (itemIndex == 0 && stageProgress == 1){
                    stageProgress = 100;
                }

            }
            else if (stage == 2) {
                //metainformation tutorial
                stageProgress++;
            }
            // Stage 2 counts each move and is promoted to complete by closeSubmenu once above 5;
            // stage 3 gains 50 per swipe-up or volume-down press, so two such actions reach 100 at
            // this check.
            if (stageProgress >=100) {
                //exit the stage when complete
                timer.cancel();
                closeSubmenu();
            }

        } else {
            // Outside practice the current entry is spoken tagged with currentItem as utterance
            // id, a string that onSpeechDone parses as a number.
            messageMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + currentItem);
            AppContext.instance.speech.speakWithParams(currentText, messageMap);
            speakCurrent();
        }
    }


    @Override
    public void selectItem(int type) {
        // Stage 4 completes when item 116 is current during a selection; other selections are
        // ignored here.
        if (stage == 4 && currentItem == 116) {
            stageProgress = 100;
            timer.cancel();
            closeSubmenu();
        }
    }


    @Override
    public void onPauseHost() {
        //return to normal mode
        if (stage == 6 || stage == 7 || stage == 8) {
            stage=0;
            itemIndex++; //go back to next item, dont repeat last item from submenu
        }
        super.onPauseHost();

    }

    @Override
    public boolean handleMenuAction(int index) {
        switch (index)
        {
            case 1: //restart list from the first item
                itemIndex = 0;
            case 0: //restart list
                stage = 0;
                updateItem(0,false);
                return true;
            case 2:
                finishActivity();
                return true;
            default:
                return super.handleMenuAction(index);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Keys are swallowed while speechMode is false.
        if (speechMode)
            return super.dispatchKeyEvent(event);
        else
            return true; //keys disabled: consume the event
    }
    @Override
    public void onVolumeDownPress() {
        // In stage 3 this press counts half of the stage, whatever the base class then does with
        // it.
        if (state == 0) {
            if (stage == 3 ) {
                stageProgress+=50;
            }
        }
        super.onVolumeDownPress();
    }

    @Override
    public boolean onGenericMotionHost(MotionEvent event) {
        if (!speechMode) return true;
        return super.onGenericMotionHost(event);
    }

    @Override
    public void onSwipeUpAction() {
        if (state == 0) {
            if (stage == 3 ) {
                stageProgress+=50;
            }
        }
        super.onSwipeUpAction();
    }

    @Override
    public void onSwipeLeft() {
        // Only stage 5 reacts; a left swipe completes it and otherwise does nothing, since the
        // base handler is never called.
        if (stage == 5) {
            timer.cancel();
            stageProgress=100;
            closeSubmenu();
        }
    }

    @Override
    public void onKeyActionS1() {
        if (stage != 6 && stage != 7 && stage != 8) return; //allow context menu only in tutorial lessons
        timer.cancel();
        if   (speechPlayer!=null) speechPlayer.dismiss();

        // Turning speechMode off stops input to this screen while the menu is open.
        speechMode = false;

        Intent intent  = new Intent(getContextHost(), UIUniversalActivity.class);
        if (stage != 8) {
            // The third option is enabled only at stage 8.
            intent.putExtra("disableditems", new int[]{2}); //disable third item
        }
        // Options are in order Repeat, Restart, Finish, matching cases 0, 1 and 2 of
        // handleMenuAction.
        intent.putExtra("stringarray", new String[]{translate("item_tutorial4_contextRepeat"), translate("item_tutorial4_contextRestart"), translate("item_tutorial4_contextFinish")});
        intent.putExtra("title", translate("title_menu"));
        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        startActivityForResultHost(intent,103);

    }

    @Override
    public void onArgumentsLoaded(Bundle arguments) {
        int entryStage;

        // Each text is queued with a stage number; 0 marks plain narration and 1 to 8 the
        // exercises handled in onSpeechDone.
        entryStage = 0;
        addEntry(entryStage, R.string.tutorial_4intro);
        addEntry(entryStage, R.string.tutorial_4mainmenu);
        entryStage = 1;
        addEntry(entryStage, R.string.tutorial_4mainmenutry);
        entryStage = 2;
        addEntry(entryStage, R.string.tutorial_4metainfo);
        entryStage = 3;
        addEntry(entryStage, R.string.tutorial_42fingerjumps);
        entryStage = 0;
        addEntry(entryStage, R.string.tutorial_4doubletap);
        entryStage = 4;
        addEntry(entryStage, R.string.tutorial_4doubletapTry);
        entryStage = 5;
        addEntry(entryStage, R.string.tutorial_4reviewapps);
        entryStage = 0;
        addEntry(entryStage, R.string.tutorial_4summary);
        entryStage = 0;
        addEntry(entryStage, R.string.tutorial_4contextmenu);
        entryStage = 6;
        addEntry(entryStage, R.string.tutorial_4contextmenutry);
        entryStage = 0;
        addEntry(entryStage, R.string.tutorial_4aboutcontextmenubeeps);
        entryStage = 7;
        addEntry(entryStage, R.string.tutorial_4aboutcontextmenubeepstry);
        entryStage = 8;
        addEntry(entryStage, R.string.tutorial_4finish);
        // The queued texts become the item list.
        items = speechQueue.toArray(new String[speechQueue.size()]);

        itemIndex = 0;
        setKeepScreenOn(true);
    }

    @Override
    public void onSpeechDone(String speechIndex) {
        int index;
        try {
            // Ids that are not numbers are ignored.
            index = Integer.valueOf(speechIndex);
        } catch (Exception e) {
            return;
        }

        switch (index) {
            case 0:
                // Plain narration moves on to the next entry.
                stage = 0;
                updateItem(1, false);
                return;
            case 1: case 2: case 3: case 4:
                stage = index;
                stageProgress = 0;
                // Stages 1 to 4 practise on the main menu list, stage 5 on the applications list.
                openSubmenu(R.array.mainmenustr);
                break;
            case 5:
               stage = index;
               stageProgress = 0;
               openSubmenu(R.array.applicationsstr);
                break;
            case 6: case 7: case 8: {// mainscreen, submenu, popup contextual menu test
                // Context menu stages keep the tutorial list and only enable input and start the
                // timer.
                savedItems = items; // save for restoration after context menu mode
                savedIndex = itemIndex;
                stage = index;
                stageProgress = 0;
                speechMode = true;
                timer.cancel();
                timer.start();
                break;
            }
            default:
                return;

        }
        // Plays a tone for each stage that starts a practice; case 0 and unknown ids return before
        // it.
        AppContext.instance.tones.playDefault(1, true);

    }

    public void openSubmenu(int resourceId) {
        // Saves the tutorial position, swaps in the practice list and shows the icon views that
        // updateItem fills.
        savedItems = items;
        savedIndex = itemIndex;
        items = getResources2().getStringArray(resourceId);
        itemIndex = 0;
        getChildView(R.id.IconsFrame).setVisibility(View.VISIBLE);
        iconView = (ImageView) getChildView(R.id.MenuIcon);
        secondIconView = (ImageView) getChildView(R.id.MenuIcon2);
        checkedView = (ImageView) getChildView(R.id.checked);

        speechMode = true;
        updateItem(0, false);
        if   (speechPlayer!=null) speechPlayer.dismiss();

    }

    public void closeSubmenu() {
        // Restores the tutorial list and hides the icons; clearing iconView makes updateItem skip
        // setting it.
        items = savedItems;
        itemIndex = savedIndex;

        getChildView(R.id.IconsFrame).setVisibility(View.GONE);

        iconView = null;
        secondIconView = null;
        checkedView = null;
        speechMode = false;
        // Stage 2 counts as done after more than 5 moves, e.g. 6 moves followed by the timeout.
        if (stage ==2 && stageProgress >5) { //special tutorial progress
            stageProgress=100;
        }
        stage=0;

        // Without focus progress is dropped and, unless the index is on the last entry, it rewinds
        // to the nearest earlier entry starting with 0`; nothing is spoken.
        if (!hasFocus()) {
            stageProgress=0;
            //move back to the first item of the current section
            if (itemIndex < items.length - 1) {
                while (itemIndex > 0 && !(items[itemIndex].startsWith("0`")))   itemIndex--;
            }
                return;
        }

        // A completed practice uses updateItem(1), the call onSpeechDone makes after plain
        // narration; an unfinished one uses updateItem(0).
        if (stageProgress>= 100){
            updateItem(1,false);
        } else      updateItem(0, false);
    }

    @Override
    public void finishActivity() {
        // Stops the timer first so closeSubmenu cannot run after closing.
        timer.cancel();
        if   (speechPlayer!=null) speechPlayer.dismiss();
        super.finishActivity();

    }


}
