package app.handlers;

import app.core2.AppContext;
import app.editor.BrailleKeyboard;
import app.editor.ReaderHost;
import app.gesture.GestureMapper;

/**
 * Braille keyboard which, in help mode, speaks the command associated with a given combination of Braille dots.
 *
 */
public class SpeakingEditor extends BrailleKeyboard{
    public SpeakingEditor(ReaderHost inputHost, int[] lbls) {
        super(inputHost, lbls);
        // Typed characters are not echoed in this keyboard.
        sayTypedChars = false;
    }

    /**
     * Sets the cell placement (0 in hands, 1 on the table, as OrientationListener reports it) and
     * loads that placement's calibration, without announcing anything.
     */
    public void setDirection(int placement) {
        this.placement = placement;
        calibrationStep = 0;
        calibrationPoints = loadCalibration(placement);
        if (calibrationPoints != null) {
            if ((orientation = detectOrientation(calibrationPoints)) < 0)
                calibrationPoints = null;
            else
                computeDotMapping();
        }
    }

    /**
     * Left empty so auto-space can never be turned on.
     */
    @Override
    public void setAutoSpace(boolean on) {
    }

    @Override
    public boolean dispatchChord() {
        // Only chords listed in initChordMap reach the base handler. Every other chord is
        // consumed.
        if (chordCommands.containsKey(dotsMask)) {
            return super.dispatchChord();
        } else {
            // speakMessage always returns true, so highlightRange runs only when help mode is off.
            if (helpMode && speakMessage(GestureMapper.getInstance(AppContext.instance.context).getCommandForCode(dotsMask)))
                ;
            else
                inputHost.highlightRange(dotsMask, 0);
            return true;
        }
    }

    /**
     * Does not call super, so these three chords are the only mapped ones.
     */
    @Override
    public void initChordMap() {
        chordCommands.put(70720, 11);
        chordCommands.put(21760, 12);
        chordCommands.put(16704, 14);
    }

    @Override
    public void outputText(String s) {
        // Text is still output in help mode. The matching command is spoken in addition.
        super.outputText(s);
        if (!helpMode) {
            return;
        }

        String dots = GestureMapper.keyWithSuffix(s, 0);
        GestureMapper mm = GestureMapper.getInstance(AppContext.instance.context);
        speakMessage(mm.getCommandIdForKey(dots));
    }

    /**
     * Speaks a phrase associated with a given command id.
     */
    public boolean speakMessage(int id) {
        AppContext app = AppContext.instance;
        GestureMapper mm = GestureMapper.getInstance(app.context);
        String s = mm.getCommandName(id);
        // Falls back to the translated "msg_undefined" text, and still returns true.
        if (s != null) {
            app.speech.speak(s);
        } else
            app.speech.speak(inputHost.translate("msg_undefined"));
        return true;
    }
}
