/*
 * State and helpers for a tutorial screen driven by speech and sounds. Callbacks from the speech
 * engine arrive through speechListener. Its onDone posts onSpeechDone to the handler, so the work
 * runs on the thread that built this object rather than on the engine's thread. onPauseHost
 * installs that listener and shows item 0. A finished sound from playSound moves on to item 1
 * through advanceStep. speakCurrent shows the current display text in a CorvusToast attached to
 * the accessibility service instance.
 */
package app.tutorial;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.ListScreen;
import app.core2.AppContext;
import app.toast.CorvusToast;

import sk.rentario.corvus.screenreader.MyAccessibilityService;

public class ScreenReaderTutorial extends ListScreen {

    public boolean speaking;

    /**
     * addEntry appends strings of the form index, backtick, text.
     */
    public ArrayList<String> speechQueue;
    public HashMap<String, String> messageMap;

    public Handler handler;

    public CountDownTimer timer;

    public UtteranceProgressListener speechListener;

    public boolean paused;

    public CorvusToast speechPlayer;
    
    public ScreenReaderTutorial() {
        speechQueue = new ArrayList<String>();
        messageMap = new HashMap<String, String>();
        // Built with no looper argument, so it posts to the looper of the thread running the
        // constructor.
        handler = new Handler();
        timer = null;
        speaking = false;
        paused = false;
        speechPlayer = null;
        speechListener = new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
            }

            @Override
            public void onDone(final String s) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSpeechDone(s);
                    }
                });

            }

            @Override
            public void onError(String s) {

            }
        };
    }
    
    @Override
    public void onPauseHost() {
        super.onPauseHost();
        AppContext c = AppContext.instance;
        c.speech.speak("");
        // The listener is registered on the shared speech object, so its callbacks from then on
        // reach this screen.
        c.speech.setUtteranceListener(speechListener);
        updateItem(0, false);
    }

    public void addEntry(int pIndex, int pTextId) {
        // The resource id is resolved to text before it is queued.
        speechQueue.add(pIndex + "`" + getString2(pTextId));
    }

    public boolean playSound(int pId) {
        try {
            MediaPlayer mp = new MediaPlayer();
            // The sound is loaded from this app package's resources by numeric id.
            mp.setDataSource(getContextHost(), Uri.parse("android.resource://sk.rentario.corvus/" + pId));
            mp.prepare();

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // Each player is released when its sound ends, and only then does the tutorial
                    // advance to item 1 without speaking.
                    mp.release();
                    advanceStep(ScreenReaderTutorial.this, 1, false);
                }
            });

            mp.start();
            return true;
        } catch(Exception ex) {
            // Any failure to load or start the sound returns false, and the tutorial does not
            // advance.
            return false;
        }
    }

    public void onSpeechDone(String pUtterranceId) {
        throw null;
    }

    public void speakCurrent() {
        if(speechPlayer == null) {
            // Created on first use and reused afterwards. Later calls only replace its text.
            speechPlayer = new CorvusToast(MyAccessibilityService.getServiceInstance(), "", 0L);
            speechPlayer.setStyle(4);
            speechPlayer.setPersistent(false);
        }

        speechPlayer.setText(displayText);

        // show is called only when the toast is not already active, so repeated calls update the
        // text of one visible toast.
        if(!speechPlayer.getActive()) {
            speechPlayer.show();
        }
    }

    public static void advanceStep(ScreenReaderTutorial pTutor, int pIndex, boolean pSpeak) {
        pTutor.updateItem(pIndex, pSpeak);
    }


}
