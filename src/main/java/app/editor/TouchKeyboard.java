package app.editor;

import android.os.CountDownTimer;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.view.MotionEventCompat;

import app.core2.AppContext;

import sk.rentario.corvus.R;

/**
 * Touch-driven 3x4 keypad: a tap presses the key under the finger, and holding it repeats the
 * press every 600 ms through repeatTimer.
 */
public class TouchKeyboard extends MultitapKeyboard
{

    /**
     * Window x of the left edge of each column, filled by layoutCells.
     */
    public int[] columnLeft = new int[3];
    /**
     * Window y of the top edge of each of the four rows, filled by layoutCells.
     */
    public int[] rowTop = new int[4];

    public long touchDownTime = -1;      // -1 when no touch is down
    public int layoutMode = -1;          // no layout mode detected

    public TouchKeyboard(ReaderHost inputHost, int[] layouts)
    {
        super(inputHost, layouts);
        // No character is pending until a key is pressed.
        currentChar = null;
    }

    /**
     * -1 means the grid has not been measured; onTouchEvent then calls layoutCells first.
     */
    public float cellHeight=-1;
    public float cellWidth=-1;

    public int selectedCol=-1;
    public int selectedRow=-1;


    // format label to use <small> and </small> tags
    public String formatLabel(String label, boolean autosize)
    {
        // Empty and one-character labels are returned unchanged.
        if (label.length()<=1) return label;

        // trim to at most 4 characters
        String shortLabel = new String(label);
        // Cut to four characters before the digit check, so "abcd5" becomes "abcd" and keeps its
        // last letter.
        if (shortLabel.length()>4) shortLabel = shortLabel.substring(0, 4);

        // trim the trailing digit
        char last = shortLabel.charAt(shortLabel.length()-1);
        // "abc2" becomes "abc".
        if ((last>='0') && (last<='9')) shortLabel = shortLabel.substring(0, shortLabel.length()-1);

        // First character at normal size and the rest twice reduced, so "abc" becomes
        // "a<small><small>bc</small></small>".
        if ((shortLabel.length()>1) && autosize)
            return shortLabel.substring(0, 1)+"<small><small>"+shortLabel.substring(1)+"</small></small>";

        return shortLabel;
    }

    // lay out cells depending on keyboard layout size
    public void layoutCells()
    {
        // Nothing is measured until a layout is chosen and a context exists, so cellWidth stays -1
        // and the next touch tries again.
        if ((layout[cellIndex]==-1) || (AppContext.instance.context==null)) return;   // layout or context not ready yet

        // apply the keyboard size setting once
        if ((keyboardView!=null) && (layoutMode<0))
        {
            // a smaller keyboard size gets a smaller layout weight
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) keyboardView.getLayoutParams();
            // layoutMode becomes 0 or more here, so the weight is changed only on the first call
            // that has a view. Modes other than 2 and 3 keep the weight from the layout.
            layoutMode = AppContext.instance.settings.getInt("S_10265", 1);
            if (layoutMode==3) params.weight=4;
            else if (layoutMode==2) params.weight=7;
            keyboardView.requestLayout();
        }

        // Reused for each getLocationInWindow call, as [x, y].
        int[] location = new int[2];

        Button cell = (Button) inputHost.getChildView(R.id.cell11);
        // Each layout owns 13 slots in letters and key k (1 to 12) reads slot layout*13+k. For
        // layout 2, key 5 reads slot 31. Slot 0 of each block is never read here.
        cell.setText(Html.fromHtml(formatLabel(letters[layout[cellIndex]*13+1], true)));
        // Show the label text as given, without the button's own text transformation.
        cell.setTransformationMethod(null);
        cell.getLocationInWindow(location);
        // The first cell of each row gives that row's top, and the cells of row one give the
        // column lefts.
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


        // All cells are taken to be the same size as the last one.
        cellWidth=cell.getWidth();
        cellHeight=cell.getHeight();

        // A new layout starts with no cell selected.
        selectedCol = -1;
        selectedRow = -1;
    }


    // handle touches on the keypad
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // if keyboard is not visible then let the text editor handle touch events
        if (keyboardView.getVisibility()==View.GONE) return false;

        // cell locations are laid out when first needed
        if (cellWidth==-1) layoutCells();

        // Below, action 0, 1 and 5 are MotionEvent's DOWN, UP and POINTER_DOWN.
        int action = MotionEventCompat.getActionMasked(event);
        int index = event.getActionIndex();
        float x = event.getX(index);
        float y = event.getY(index);

        // is the click on the row ?
        if ((y<rowTop[0]) || (y>rowTop[3] + cellHeight))
        {
            // no
            charIndex = -1;
            // A touch outside the keypad rows clears the pending key and is not consumed, so the
            // editor receives it.
            selectedRow = -1;
            selectedCol = -1;
            if ((touchDownTime>0) && multitapActive) inputHost.setAutoScroll(true) ;
            // The pending character is dropped only if a press was still in progress.
            if (touchDownTime>0) currentChar = null;
            touchDownTime=-1;

            multitapActive = false;
            return false;
        }

        // remember when the finger went down
        if (action==0) touchDownTime = event.getEventTime();

        // finger lifted: report whether the key was held for the whole timer period
        if ((action==1) && (touchDownTime>-1))
        {
            // True when the finger stayed down for at least the 600 ms period of repeatTimer.
            commitOrRestartTimer(event.getEventTime()-touchDownTime>=600);
            // -1 also tells repeatTimer not to repeat again.
            touchDownTime=-1;
            return true;
        }

        // a second finger right after the first one cancels the input
        if ((action==5) && (event.getEventTime()-touchDownTime<40))
        {
            // A second finger within 40 ms of the first one's down drops the pending key.
            charIndex = -1;
            selectedRow = -1;
            selectedCol = -1;
            multitapActive = false;
            inputHost.setAutoScroll(false);
            inputHost.setAutoScroll(false);
            touchDownTime=-1;
            currentChar = null;
            return true;
        }

        // find the correct column

        int col;
        int row=0;
        // With no match the loops end at col 3 or row 4, which the check below rejects.
        for (col=0; col<3; col++)
        {
            if ((x>=columnLeft[col]) && (x<=columnLeft[col]+cellWidth))
            {
                break;
            }
        }

        // find the correct row
        for (row=0; row<4; row++)
        {
            if ((y>=rowTop[row]) && (y<=rowTop[row]+cellHeight))
            {
                break;
            }
        }

        // click is on the valid area?
        if ((row<=3) && (col<=2))
        {
            // if the button was pressed down then start the timer to auto-repeat the click
            if ((action==0))
            {
                selectedRow = row;
                selectedCol = col;
                // Keys are numbered 1 to 12 row by row: row 2, column 1 gives key 8.
                pressKey(row*3+col+1);
                repeatTimer.start();
            }
        }
        return true;
    }

    @Override
    public String getTitle() { return AppContext.instance.context.getString(R.string.title_touchkeyboard); }

    @Override
    public void moveCell(int delta)
    {
        super.moveCell(delta);
        // the cells need to be measured again

        cellWidth = -1;
        // cellWidth is reset after layoutCells, so the next touch measures the new layout again.
        layoutCells();
        cellWidth = -1;
    }

    // show the pending character and clear it
    @Override
    public void flush()
    {
        // The pending character is shown once, and then cleared in every case.
        if (currentChar!=null)
        {
            inputHost.showMessage(currentChar);
        }
        currentChar=null;
    }

    // timer for holding the button down
    public CountDownTimer repeatTimer = new CountDownTimer(600,600)
    {
        @Override
        public void onTick(long l) {	}

        @Override
        public void onFinish()
        {
            // if timer has been cancelled then stop the timer
            if (touchDownTime==-1)
            {

            } else
            {
                // did the swipe already capture the button
                if ((AppContext.instance.touchHelper==null) || (!AppContext.instance.touchHelper.isPressed()))
                {
                    // no, press the key again and restart the timer
                    pressKey(selectedRow*3 + selectedCol+1);
                    // Repeats every 600 ms while the finger stays down and the swipe detector is
                    // not pressed.
                    start();
                }
            }
        }

    };


}
