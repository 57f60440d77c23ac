/*
 * Declares what a keyboard input mode must provide: handling touch and key events, pressing
 * numbered buttons with a later commit step, moving between layout cells, locale and auto-space
 * settings, and the label, menu and pending-character text.
 */
package app.editor;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public interface KeyboardMode {
	boolean onTouchEvent(MotionEvent ev);

	boolean onKeyEvent(KeyEvent ev);

	String getTitle();

	/** The active layout's name, or "" while the keyboard is off. */
	String getLabel();

	void pressKey(int btnNumber);

	void flush();

	boolean isDisabled();

	void setAutoSpace(boolean enable);

	boolean isSupported();

	boolean isActive();

	void onCellChanged(int cell);

	void setCell(int cell);

	void skipToNextLetter();

	void commitOrRestartTimer(boolean forceCommit);

	void setLocale(String locale);

	String[] getMenuItems();

	String getPendingChar();

	void setView(View keyboardView);

	int[] getLayout();

	void moveCell(int offset);

	int getCell();
}
