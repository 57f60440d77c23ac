/*
 * Maps taps and touch events in window coordinates onto up to five labelled tab buttons and an
 * optional icon button. The caller assigns the Button fields and labels, and refreshLabels then
 * styles them. dispatchTap picks the button that was hit and calls the matching TabBarListener
 * method. onTouchEvent only switches each button's activated look and reapplies its style when
 * that look changes. Buttons two to five are handled as a group: once secondButton is non-null,
 * thirdButton to fifthButton are dereferenced with no null check.
 */
package app.tabs;

import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import app.core.KioskActivity;
import app.core2.AppContext;

public class TabBarController
{
    /**
     * Receives the tap callbacks; the boolean each callback returns becomes dispatchTap's result.
     */
    public TabBarListener listener = null;
    public Button firstButton = null;
    public Button secondButton = null;
    public Button thirdButton = null;
    public Button fourthButton = null;
    public Button fifthButton = null;

    /**
     * An empty firstLabel makes dispatchTap and refreshLabels skip firstButton, but onTouchEvent
     * still highlights it whenever the button is set.
     */
    public String firstLabel = "";
    public String secondLabel = "";
    public String thirdLabel = "";
    public String fourthLabel = "";
    public String fifthLabel = "";
    public Button iconButton = null;

    public TabBarController(final TabBarListener listener) {
        this.listener = listener;
    }

    /**
     * Only setting values 1 and 2 enable the bar; the default 0 and any other value disable it.
     */
    public static boolean isTabBarEnabled() {
        int mode = AppContext.instance.settings.getInt("S_10097", 0);
        if ((mode == 1) || (mode == 2))
            return true;
        return false;
    }

    /**
     * pos[0] is x and pos[1] is y, compared against getLocationInWindow, so both must be window
     * coordinates. Hits are tested in this order: first button, icon button, then the row of
     * buttons two to five. The first hit returns the listener's result.
     */
    public boolean dispatchTap(final float[] pos)
    {
        int[] location = new int[2];

        if (firstButton != null && firstLabel.length() > 0)
        {
            firstButton.getLocationInWindow(location);

            // Both edges are inclusive: a button at (100, 50) sized 80x40 accepts x from 100 to
            // 180 and y from 50 to 90, so a tap at (180, 90) still counts.
            if ((pos[0] >= location[0]) && (pos[0] <= (location[0] + firstButton.getWidth())))
            if ((pos[1] >= location[1]) && (pos[1] <= (location[1] + firstButton.getHeight())))
                return listener.onFirstButton();
        }

        if (iconButton != null)
        {
            // A hidden icon button never takes a tap, even one inside its bounds.
            if (iconButton.getVisibility() == View.VISIBLE)
            {
                iconButton.getLocationInWindow(location);

                if ((pos[0] >= location[0]) && (pos[0] <= (location[0] + iconButton.getWidth())))
                if ((pos[1] >= location[1]) && (pos[1] <= (location[1] + iconButton.getHeight())))
                    return listener.onIconButton();
            }
        }

        if (secondButton != null)
        {
            secondButton.getLocationInWindow(location);

            // A single vertical test, against the second button's top edge only, covers the whole
            // row; there is no bottom bound, and a tap above that edge returns false without
            // checking the other buttons.
            if (pos[1] < location[1])
                return false;

            if ((pos[0] >= location[0]) && (pos[0] <= (location[0] + secondButton.getWidth())))
                return listener.onSecondButton();

            // The remaining buttons are matched on x alone, and the earlier button wins where x
            // ranges overlap.
            thirdButton.getLocationInWindow(location);

            if ((pos[0] >= location[0]) && (pos[0] <= (location[0] + thirdButton.getWidth())))
                return listener.onThirdButton();

            fourthButton.getLocationInWindow(location);

            if ((pos[0] >= location[0]) && (pos[0] <= (location[0] + fourthButton.getWidth())))
                return listener.onFourthButton();

            fifthButton.getLocationInWindow(location);

            if ((pos[0] >= location[0]) && (pos[0] <= (location[0] + fifthButton.getWidth())))
                return listener.onFifthButton();
        }

        // Reached when no button matched, or when only the first button or icon button is set and
        // the tap missed it.
        return false;
    }

    public void onTouchEvent(MotionEvent ev) {
        // Multi-touch gestures are ignored entirely, so highlights stay as they were until a
        // single-pointer event arrives.
        if (ev.getPointerCount() > 1)
            return;

        if ((firstButton != null) || (secondButton != null)) {
            final int action = androidx.core.view.MotionEventCompat.getActionMasked(ev);
            // Coordinates come from the pointer at the action index; with one pointer this is
            // pointer 0.
            final int index = ev.getActionIndex();
            final float x = ev.getX(index);
            final float y = ev.getY(index);

            int[] location = new int[2];

            if (firstButton != null) {
                firstButton.getLocationInWindow(location);

                // The state before this event is kept so that the style is reapplied only when
                // activation actually changes.
                boolean hadFocus = firstButton.isActivated();

                // Inside the bounds, DOWN activates the button and UP deactivates it, while MOVE
                // leaves it as it is. Outside the bounds, any action clears it, so dragging off a
                // pressed button drops its highlight.
                if ((x >= location[0]) && (x <= (location[0] + firstButton.getWidth()))
                        && (y >= location[1]) && (y <= (location[1] + firstButton.getHeight()))) {
                    if (action == MotionEvent.ACTION_DOWN)
                        firstButton.setActivated(true);
                    else if (action == MotionEvent.ACTION_UP)
                        firstButton.setActivated(false);
                } else {
                    if (firstButton.isActivated())
                        firstButton.setActivated(false);
                }

                if (hadFocus != firstButton.isActivated())
                    KioskActivity.colors.applyButtonStyle(firstButton);
            }

            // Each row button repeats the first button's inside and outside logic, using the same
            // x and y.
            if (secondButton != null)
            {
                secondButton.getLocationInWindow(location);

                boolean hadFocus = secondButton.isActivated();

                if ((x >= location[0]) && (x <= (location[0] + secondButton.getWidth()))
                        && (y >= location[1]) && (y <= (location[1] + secondButton.getHeight())))
                {
                    if (action == MotionEvent.ACTION_DOWN)
                        secondButton.setActivated(true);
                    else if (action == MotionEvent.ACTION_UP)
                        secondButton.setActivated(false);
                } else {
                    if (secondButton.isActivated())
                        secondButton.setActivated(false);
                }

                if (hadFocus != secondButton.isActivated())
                    KioskActivity.colors.applyButtonStyle(secondButton);

                thirdButton.getLocationInWindow(location);

                hadFocus = thirdButton.isActivated();

                if ((x >= location[0]) && (x <= (location[0] + thirdButton.getWidth()))
                        && (y >= location[1]) && (y <= (location[1] + thirdButton.getHeight())))
                {
                    if (action == MotionEvent.ACTION_DOWN)
                        thirdButton.setActivated(true);
                    else if (action == MotionEvent.ACTION_UP)
                        thirdButton.setActivated(false);
                } else {
                    if (thirdButton.isActivated())
                        thirdButton.setActivated(false);
                }

                if (hadFocus != thirdButton.isActivated())
                    KioskActivity.colors.applyButtonStyle(thirdButton);

                fourthButton.getLocationInWindow(location);

                hadFocus = fourthButton.isActivated();

                if ((x >= location[0]) && (x <= (location[0] + fourthButton.getWidth()))
                        && (y >= location[1]) && (y <= (location[1] + fourthButton.getHeight())))
                {
                    if (action == MotionEvent.ACTION_DOWN)
                        fourthButton.setActivated(true);
                    else if (action == MotionEvent.ACTION_UP)
                        fourthButton.setActivated(false);
                } else {
                    if (fourthButton.isActivated())
                        fourthButton.setActivated(false);
                }

                if (hadFocus != fourthButton.isActivated())
                    KioskActivity.colors.applyButtonStyle(fourthButton);

                fifthButton.getLocationInWindow(location);

                hadFocus = fifthButton.isActivated();

                if ((x >= location[0]) && (x <= (location[0] + fifthButton.getWidth()))
                        && (y >= location[1]) && (y <= (location[1] + fifthButton.getHeight())))
                {
                    if (action == MotionEvent.ACTION_DOWN)
                        fifthButton.setActivated(true);
                    else if (action == MotionEvent.ACTION_UP)
                        fifthButton.setActivated(false);
                } else {
                    if (fifthButton.isActivated())
                        fifthButton.setActivated(false);
                }

                if (hadFocus != fifthButton.isActivated())
                    KioskActivity.colors.applyButtonStyle(fifthButton);
            }

            // Unlike dispatchTap, the icon button is highlighted here only when secondButton is
            // also set, and its visibility is not checked.
            if ((secondButton != null) && (iconButton != null)) {
                iconButton.getLocationInWindow(location);

                boolean hadFocus = iconButton.isActivated();

                if ((x >= location[0]) && (x <= (location[0] + iconButton.getWidth()))
                        && (y >= location[1]) && (y <= (location[1] + iconButton.getHeight()))) {
                    if (action == MotionEvent.ACTION_DOWN)
                        iconButton.setActivated(true);
                    else if (action == MotionEvent.ACTION_UP)
                        iconButton.setActivated(false);
                } else {
                    if (iconButton.isActivated())
                        iconButton.setActivated(false);
                }

                if (hadFocus != iconButton.isActivated())
                    KioskActivity.colors.applyButtonStyle(iconButton);
            }
        }
    }

    /**
     * Requires buttons two to five to be set. Each is reset to not activated and sized from
     * fontSizes[0][4] in dip. Labels pass through Html.fromHtml, so "A&amp;B" shows as "A&B".
     */
    public void refreshLabels()
    {
        AppContext ctx = AppContext.instance;

        // Uses the same condition as dispatchTap, so a first button without a label keeps whatever
        // text and style it already has.
        if (firstButton != null && firstLabel.length() > 0)
        {
            firstButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ctx.fontSizes[0][4]);
            firstButton.setActivated(false);
            firstButton.setText(Html.fromHtml("<b>" + firstLabel + "</b>"));
            KioskActivity.colors.applyButtonStyle(firstButton);
        }

        // Throws if secondButton or any of the later row buttons is null.
        secondButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ctx.fontSizes[0][4]);
        secondButton.setActivated(false);
        secondButton.setText(Html.fromHtml("<b>" + secondLabel + "</b>"));
        KioskActivity.colors.applyButtonStyle(secondButton);

        thirdButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ctx.fontSizes[0][4]);
        thirdButton.setActivated(false);
        thirdButton.setText(Html.fromHtml("<b>" + thirdLabel + "</b>"));
        KioskActivity.colors.applyButtonStyle(thirdButton);

        fourthButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ctx.fontSizes[0][4]);
        fourthButton.setActivated(false);
        fourthButton.setText(Html.fromHtml("<b>" + fourthLabel + "</b>"));
        KioskActivity.colors.applyButtonStyle(fourthButton);

        fifthButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ctx.fontSizes[0][4]);
        fifthButton.setActivated(false);
        fifthButton.setText(Html.fromHtml("<b>" + fifthLabel + "</b>"));
        KioskActivity.colors.applyButtonStyle(fifthButton);

        // The icon button's text and style are refreshed, but unlike the tab buttons its activated
        // state is not reset.
        if (iconButton != null)
        {
            iconButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ctx.fontSizes[0][4]);
            iconButton.setText(Html.fromHtml("<b>\uf11c</b>"));
            KioskActivity.colors.applyButtonStyle(iconButton);
        }
    }
}
