/*
 * Callbacks through which the controller delivers remote touches, key events and committed text.
 */
package app.remote.control;

import android.view.KeyEvent;

public interface RemoteInputListener
{
    public boolean onTouch(int action, int clicks);
    public boolean dispatchKeyEvent(KeyEvent event);
    public boolean onTextCommit(String text, int cursorPosition, boolean cancelled);
}
