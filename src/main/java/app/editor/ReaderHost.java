package app.editor;

import android.view.View;
import android.widget.TextView;

/**
 * Callbacks that a reader screen gives to helpers such as OrientationListener.
 */
public interface ReaderHost
{
    public View getChildView(int id);
    public void setAutoScroll(boolean autoScroll);
    public String translate(String text);
    public void showMessage(String msg);
    public void hideMessage();
    public boolean isReading();
    public boolean isPaused();
    public View getOverlayView();
    public void stopReading();
    public void pauseReading();
    public void resumeReading();
    public void updateUi();
    public String getSelectedText();
    public boolean isActive();
    /**
     * OrientationListener passes -1 (neither), 0 (on the side) or 1 (face up), only on a change.
     */
    public void onProgress(int oldState, int newState);
    public void speak(String text);
    public void speakText(String text, boolean requestFocus);
    public void onStartReading();
    public void highlightRange(int start, int end);
    public String getText();
    public boolean hasText();
    public boolean isSpeaking();
    public TextView getTextView();
    public TextNavigator getNavigator();
    /** Deletes the marked range; false when nothing is marked. */
    public boolean readCurrent();
    /** Copies the marked range; false when nothing is marked. */
    public boolean readAll();
    /** Speaks the last spoken text again. */
    public void repeatLast();
    public boolean isScrolling();
}
