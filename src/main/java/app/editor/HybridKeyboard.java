/*
 * Drives a 3×4 on-screen keypad where a highlighted cell is moved with D-pad keys or swipe
 * gestures and then pressed, reusing the multitap base class for the actual key entry. layoutCells
 * fills the twelve buttons from the letters table and records their window positions and size; the
 * touch and key handlers call it lazily while cellWidth is still -1. Every move clears the old
 * cell with styleCells, clamps the shared selectedCol/selectedRow, speaks the new label and
 * highlights it with selectCell. Pressing turns the selection into key number row*3+col+1 for
 * pressKey, then calls commitOrRestartTimer.
 */
package app.editor;

import android.graphics.Color;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.core.KioskActivity;
import app.core2.AppContext;

import sk.rentario.corvus.R;

// arrow keyboard renderer - multitap (T9) and arrow
public class HybridKeyboard extends MultitapKeyboard
{
    /**
     * Window positions filled by layoutCells from the first cell of each column and row;
     * onTouchEvent uses rowTop to decide whether a touch lies inside the keypad band.
     */
    public int[] columnLeft = new int[3];    // pixel position of each column in touch screens
    public int[] rowTop = new int[4];   // pixel position of each row if touch screen


    /**
     * Reread from settings on every layoutCells; when true, moveCursor speaks the whole label with
     * symbols expanded, otherwise only its first character.
     */
    public boolean wordMode = false;

    /**
     * Counts DPAD_CENTER repeat events while the key is held, so that a held key does not also
     * press the selected cell on release.
     */
    public int repeatCount = 0;

    /** Constructor */
    public HybridKeyboard(ReaderHost inputHost, int[] layout)
    {
        super(inputHost, layout);
    }

    // turn a touch on the touch pad into a key press
    public boolean dispatchCellTouch(MotionEvent event, int cell)
    {
        // touch pad is not active
        if (!AppContext.instance.deviceProfile.hasActiveMappings())
        {
            // Returning false lets onTouchEvent go on with its own band check and swipe handling.
            return false;
        }

        int action = event.getActionMasked();
        // Only finger-down events become key presses; moves and lifts are consumed, so no swipe
        // detection runs while the profile's mappings are active.
        if ((action!=MotionEvent.ACTION_DOWN) && (action!=MotionEvent.ACTION_POINTER_DOWN)) return true;

        // The action index picks the pointer that just went down, so a second finger is located by
        // its own coordinates.
        int index=event.getActionIndex();
        float x=event.getX(index);
        float y=event.getY(index);
        // A result of 0 means no mapped button at that point; the event is still consumed.
        int key = AppContext.instance.deviceProfile.findButtonAt(x, y, cell);
        if (key==0) return true;
        // A synthesized down/up pair runs the full onKeyEvent path; for DPAD_CENTER both events
        // have repeat count 0, so the DOWN sets repeatCount to 0 and the UP calls pressSelected.
        onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        return true;
    }


    // format label to use <small> and </small> tags
    public String formatLabel(String label, boolean autosize)
    {
        // Empty and one-character labels are returned as they are, which also keeps charAt below
        // from reading index -1.
        if (label.length()<=1) return label;

        // trim to at most 4 characters
        String shortLabel = new String(label);
        if (shortLabel.length()>4) shortLabel = shortLabel.substring(0, 4);

        // trim the trailing digit
        char last = shortLabel.charAt(shortLabel.length()-1);
        // Example: "ghi45" is first cut to "ghi4", then loses the digit to become "ghi"; "a1"
        // becomes "a" and is returned plain.
        if ((last>='0') && (last<='9')) shortLabel = shortLabel.substring(0, shortLabel.length()-1);

        // Example: "abc" with autosize gives "a<small><small>bc</small></small>", so the first
        // letter stays full size and the rest is drawn twice smaller.
        if ((shortLabel.length()>1) && autosize)
            return shortLabel.substring(0, 1)+"<small><small>"+shortLabel.substring(1)+"</small></small>";

        return shortLabel;
    }

    /**
     * Holds -1 until the size setting has been applied once to keyboardView, then holds the
     * setting's value so the weight is never applied again.
     */
    public int layoutMode = -1;         // no layout mode detected

    // lay out cells depending on keyboard layout size
    public void layoutCells()
    {
        // Returning early leaves cellWidth at -1, so the next touch or key event tries the layout
        // again.
        if ((layout[cellIndex]==-1) || (AppContext.instance.context==null)) return;   // layout or context not ready yet

        // apply the keyboard size setting once
        if ((keyboardView!=null) && (layoutMode<0))
        {
            // a smaller keyboard size gets a smaller layout weight
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) keyboardView.getLayoutParams();
            // The default value 1 leaves the weight unchanged; 3 sets weight 4 and 2 sets weight
            // 7.
            layoutMode = AppContext.instance.settings.getInt("S_10265", 1);
            if (layoutMode==3) params.weight=4;
            else if (layoutMode==2) params.weight=7;
            keyboardView.requestLayout();
        }


        wordMode = AppContext.instance.settings.getBoolean("S_10065", false);

        int[] location = new int[2];

        Button cell = (Button) inputHost.getChildView(R.id.cell11);
        // Each layout owns 13 entries in letters, and cells use entries 1 to 12 in row-major
        // order; for example, layout value 2 gives cell11 letters[27] and cell43 letters[38].
        cell.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex]*13+1], true)));
        // Clearing the transformation method stops the button from restyling the label text, such
        // as forcing it to all caps.
        cell.setTransformationMethod(null);
        // Only the first cell of each row and of each column is located; the other cells are
        // assumed to share those edges.
        cell.getLocationInWindow(location);
        rowTop[0]=location[1];
        columnLeft[0] = location[0];

        cell = (Button) inputHost.getChildView(R.id.cell12);
        cell.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex]*13+2], true)));
        cell.setTransformationMethod(null);
        cell.getLocationInWindow(location);
        columnLeft[1] = location[0];

        cell = (Button) inputHost.getChildView(R.id.cell13);
        cell.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex]*13+3], true)));
        cell.setTransformationMethod(null);
        cell.getLocationInWindow(location);
        columnLeft[2] = location[0];


        cell = (Button) inputHost.getChildView(R.id.cell21);
        cell.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex]*13+4], true)));
        cell.setTransformationMethod(null);
        cell.getLocationInWindow(location);
        rowTop[1]=location[1];

        cell = (Button) inputHost.getChildView(R.id.cell22);
        cell.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex]*13+5], true)));
        cell.setTransformationMethod(null);

        cell = (Button) inputHost.getChildView(R.id.cell23);
        cell.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex]*13+6], true)));
        cell.setTransformationMethod(null);


        cell = (Button) inputHost.getChildView(R.id.cell31);
        cell.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex]*13+7], true)));
        cell.setTransformationMethod(null);
        cell.getLocationInWindow(location);
        rowTop[2]=location[1];

        cell = (Button) inputHost.getChildView(R.id.cell32);
        cell.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex]*13+8], true)));
        cell.setTransformationMethod(null);

        cell = (Button) inputHost.getChildView(R.id.cell33);
        cell.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex]*13+9], true)));
        cell.setTransformationMethod(null);


        cell = (Button) inputHost.getChildView(R.id.cell41);
        cell.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex]*13+10], true)));
        cell.setTransformationMethod(null);
        cell.getLocationInWindow(location);
        rowTop[3]=location[1];

        cell = (Button) inputHost.getChildView(R.id.cell42);
        cell.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex]*13+11], true)));
        cell.setTransformationMethod(null);

        cell = (Button) inputHost.getChildView(R.id.cell43);
        cell.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex]*13+12], true)));
        cell.setTransformationMethod(null);


        // The size of the last cell stands for every cell; once cellWidth is no longer -1, the
        // lazy re-layout in the event handlers stops.
        cellWidth=cell.getWidth();
        cellHeight=cell.getHeight();

        // Column 1, row 1 is the middle cell of the second row (cell22), the starting point for
        // all navigation.
        selectCell(1,1);
    }

    /**
     * -1 marks "not measured" and is the trigger for layoutCells in onTouchEvent and onKeyEvent.
     */
    public float cellHeight=-1;    // none measured yet
    public float cellWidth=-1;     // none measured yet

    /**
     * Column 0-2 and row 0-3, kept in range by moveCursor's clamping.
     */
    public int selectedCol=1;      // 0-2 default
    public int selectedRow=1;      // 0-3 default move cursor to the middle

    // handle touches on the keypad
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // if keyboard is not visible then let the text editor handle touch events
        if (keyboardView.getVisibility()==View.GONE) return false;

        // cell locations are laid out when first needed
        if (cellWidth==-1) layoutCells();

        // When the device profile handles the touch, none of the swipe handling below runs.
        if (dispatchCellTouch(event, 3)) return true;

        int index = event.getActionIndex();
        float y = event.getY(index);

        // is the click on the row ?
        if ((y<rowTop[0]) || (y>rowTop[3] + cellHeight))
        {
            // no
            styleCells(inputHost, cellId(selectedCol, selectedRow));
            // A touch outside the keypad band clears the highlight, resets the selection to the
            // middle cell and returns false so the editor gets the event.
            selectedCol = 1;
            selectedRow = 1;
            selectCell(1,1);
            return false;
        }

        // let the swipe detector classify the gesture
        int command = AppContext.instance.touchHelper.onTouchEvent(event);

        // Each command code from the swipe detector maps to one action, and several codes share an
        // action; any other value does nothing but is still consumed.
        switch (command)
        {

            /** Move cursor commands**/

            case 512:
                moveDown();
                break;
            case 1:
                moveLeft();
                break;
            case 8:
                moveRight();
                break;
            case 64:
                moveUp();
                break;
            case 2:
            case 4097:
                pageLeft();
                break;
            case 16:
            case 4104:
                pageRight();
                break;
            case 128:
            case 4160:
                pageUp();
                break;
            case 1024:
            case 4608:
                pageDown();
                break;

            /** Press commands**/

            case 4096:
            case 32768:
                pressSelected();
                break;

            /** Delete commands**/

            case 8192:
            case 65536:
                deleteChar();
                break;
        }
        return true;
    }

    // delete last char
    public void deleteChar()
    {
        // uncolor the current one
        styleCells(inputHost, cellId(selectedCol, selectedRow));
        // Setting charIndex to -1 and clearing multitapActive drops any multitap character in
        // progress; the highlight returns to the middle cell and auto-scroll is turned off.
        charIndex=-1;
        selectCell(1,1);
        multitapActive = false;
        inputHost.setAutoScroll(false);
    }

    public void moveCursor(int left, int down)
    {
        // uncolor the current one
        styleCells(inputHost, cellId(selectedCol, selectedRow));

        // While a multitap character is in progress (charIndex above 0), a move restarts from the
        // middle cell; for example, with charIndex 2, moveRight lands on column 2, row 1.
        if (charIndex>0) {
            selectedCol=1;
            selectedRow=1;
        }

        selectedCol+=left;
        selectedRow+=down;

        // Moves clamp instead of wrapping; moveLeft on column 0 stays on column 0.
        if (selectedCol<0) selectedCol=0;
        else if (selectedCol>2) selectedCol=2;

        if (selectedRow<0) selectedRow=0;
        else if (selectedRow>3) selectedRow=3;

        // Resetting charIndex to 0 makes the non-word branch below speak the first character of
        // the label.
        charIndex=0; // no multi-tap
        // The index matches layoutCells' order; for example, column 2, row 1 gives 1*3+2+1 = 6,
        // the label of cell23.
        String p = formatLabel(letters[layout[cellIndex]*13+selectedRow*3+selectedCol+1], false);
        String toSpeak;

        if (wordMode)
        {
            toSpeak = AppContext.instance.speech.expandSymbols(p);
        }
        else
        {
            toSpeak = p.substring(charIndex,charIndex+1);
        }

        AppContext.instance.speech.speak(toSpeak);
        multitapActive=false;
        selectCell(selectedCol, selectedRow);
    }

    // make current button colored
    public void selectCell(int col, int row)
    {
        // Only paints the new cell; callers clear the previous highlight with styleCells first.
        selectedRow = row;
        selectedCol = col;
        Button currButton = (Button) inputHost.getChildView(cellId(col, row));
        currButton.setBackgroundColor(Color.parseColor(KioskActivity.colors.highlightColor));
    }

    public void moveDown() {
        moveCursor(0,1);
    }

    public void pageDown() {
        // Adding 4 rows always clamps to row 3, so this jumps to the last row from anywhere.
        moveCursor(0, 4);
    }

    public void moveLeft() {
        moveCursor(-1,0);
    }

    public void pageLeft() {
        // Subtracting 3 columns always clamps to column 0; for example, 2-3 = -1 becomes 0.
        moveCursor(-3,0);
    }

    public void moveRight() {
        moveCursor(1,0);
    }

    public void pageRight() {
        moveCursor(3, 0);
    }

    public void pressSelected() {
        // Key numbers run 1 to 12; false is the flag TouchKeyboard sets only when a touch was held
        // for 600 ms or more.
        pressKey(selectedRow*3+selectedCol+1);
        commitOrRestartTimer(false);
    }

    public void moveUp() {
        moveCursor(0, -1);
    }

    public void pageUp() {
        moveCursor(0, -4);
    }

    @Override
    public boolean onKeyEvent(KeyEvent event)
    {
        // With the keypad hidden, the base class handles every key.
        if (keyboardView.getVisibility()==View.GONE)
        {
            return super.onKeyEvent(event);
        }

        // cell locations are laid out when first needed
        if (cellWidth==-1) layoutCells();

        // keys processed
        boolean used = false;

        int action = event.getAction();
        int keyCode = event.getKeyCode();

        switch (keyCode) {

            // Each handled key acts only on ACTION_DOWN but reports both its down and up events as
            // used.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                if (action == KeyEvent.ACTION_DOWN) inputHost.resumeReading();
                used = true;
                break;

            case KeyEvent.KEYCODE_DEL:
                if (action == KeyEvent.ACTION_DOWN) deleteChar();
                used = true;
                break;

            case KeyEvent.KEYCODE_SOFT_LEFT:
            case KeyEvent.KEYCODE_MENU:
                if (action == KeyEvent.ACTION_DOWN) inputHost.onStartReading();
                used = true;
                break;

            // A quick tap gives a DOWN with repeat 0 (repeatCount 0) and an UP that presses the
            // cell. Holding sends repeats: the first makes repeatCount 1 and is returned unused,
            // later ones are consumed, and the UP returns false without pressing.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (action == KeyEvent.ACTION_DOWN) {
                    // count the repeats while the button is held down
                    if (event.getRepeatCount()>0) repeatCount++; else repeatCount = 0;
                    used = repeatCount!=1;
                }
                else {
                    if (action == KeyEvent.ACTION_UP) {
                        if (repeatCount>0) return false;
                        pressSelected();
                    }
                    // An UP without repeats, and any other action, is reported as used.
                    used = true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (action == KeyEvent.ACTION_DOWN) moveDown();
                used = true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (action == KeyEvent.ACTION_DOWN) moveUp();
                used = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (action == KeyEvent.ACTION_DOWN) moveRight();
                used = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (action == KeyEvent.ACTION_DOWN) moveLeft();
                used = true;
                break;

            default:
                // Keys not listed here go to the multitap base.
                return super.onKeyEvent(event);
        }
        return used;
    }

    @Override
    public String getTitle() { return AppContext.instance.context.getString(R.string.title_hybridkeyboard); }

    @Override
    public void moveCell(int delta)
    {
        // The old highlight is cleared before the base class changes cellIndex.
        styleCells(inputHost, cellId(selectedCol,selectedRow));
        super.moveCell(delta);
        // layoutCells runs at once to relabel the cells for the new layout, and cellWidth is then
        // set back to -1 so the next event measures the cells again.
        cellWidth = -1;
        layoutCells();
        cellWidth = -1;
    }


    @Override
    public void onTimeout()
    {
        // The highlight is cleared before the base timeout handling, and the selection then
        // returns to the middle cell.
        styleCells(inputHost, cellId(selectedCol, selectedRow));
        super.onTimeout();
        selectCell(1,1);
    }
}
