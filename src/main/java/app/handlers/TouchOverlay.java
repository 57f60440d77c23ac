/*
 * Covers the whole display with an opaque black, dimmed window that turns touches into key presses
 * for the accessibility service it is created with. addOverlay must run first, because it sets the
 * window manager and layout parameters that removeOverlay, refreshOverlay and updateOverlaySize
 * use. Each touch goes to dispatchTouchAsKey, which looks up a button at the touch point and sends
 * that button's key down and key up to the service. The view also stops accessibility events from
 * itself and its children.
 */
package app.handlers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import app.core2.AppContext;
import app.core2.ToneSequences;

import sk.rentario.corvus.screenreader.MyAccessibilityService;

/**
 * Fullscreen layer which reports touch events, which are then mapped to keyboard as touchscreen gestures.
 *
 */
public class TouchOverlay extends LinearLayout implements ToneSequences{
    public static final boolean isApi18OrLater = Build.VERSION.SDK_INT >= 18;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public int deviceOrientation;
    public Context context;

    public TouchOverlay(Context context) {
        super(context);
        this.context = context;
    }

    public int getLastDeviceOrientation() {
        return deviceOrientation;
    }

    /**
     * Sends a key down and key up for the key mapped to the touch point if the event is down or pointer down
     */
    public boolean dispatchTouchAsKey(MotionEvent event, int screenGestureId) {
        AppContext app = AppContext.instance;
        // Returns false when touch is disabled; from here on every event counts as handled, even
        // one that maps to no button.
        if (!app.deviceProfile.isTouchEnabled()) {
            return false;
        }
        int act = event.getActionMasked();
        // Only the first finger down and each further finger down trigger a key; moves and lifts
        // are swallowed.
        if (act != MotionEvent.ACTION_DOWN && act != MotionEvent.ACTION_POINTER_DOWN)
            return true;
        int index = event.getActionIndex();
        float x = event.getX(index), y = event.getY(index);
        // Uses the coordinates of the pointer that caused this action, so a second finger is
        // looked up at its own position.
        int touchId = app.deviceProfile.findButtonAt(x, y, screenGestureId);
        // A touchId of 0 sends nothing. Otherwise the context is cast to MyAccessibilityService to
        // receive the key pair, so it must be that service.
        if (touchId == 0)
            return true; //just cancel if not supported
        ((MyAccessibilityService) context).onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, touchId));
        ((MyAccessibilityService) context).onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, touchId));
        return true;

    }

    public synchronized void removeOverlay() {
        windowManager.removeViewImmediate(this);
    }

    public void updateOverlaySize() {
        Point size = new Point();
        // getRealSize, from API 17, includes the system bars; older versions fall back to getSize.
        // Only layoutParams change here, so the new size takes effect on the next addView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            windowManager.getDefaultDisplay().getRealSize(size);
        else
            windowManager.getDefaultDisplay().getSize(size);
        //resize overlay to the full display size
        layoutParams.width = size.x;
        layoutParams.height = size.y;

    }

    public synchronized void addOverlay() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With touch disabled, the window lets touches pass through to whatever is below it.
        if (!AppContext.instance.deviceProfile.isTouchEnabled())
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.flags &= ~(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        layoutParams.format = PixelFormat.OPAQUE;
        layoutParams.dimAmount = 0.9f;
        layoutParams.screenBrightness=0.1f;
        layoutParams.buttonBrightness=0.1f;

        this.setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);


        setBackgroundColor(Color.BLACK);
        updateOverlaySize();
        windowManager.addView(this, layoutParams);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        dispatchTouchAsKey(event, 4);
        return true;

    }

    /**
     * Removing and re-adding the view applies the size just computed by updateOverlaySize.
     */
    public synchronized void refreshOverlay() {
        updateOverlaySize();
        windowManager.removeViewImmediate(this);
        windowManager.addView(this, layoutParams);
    }

    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
    }

    public void setLastDeviceOrientation(int deviceOrientation) {
        this.deviceOrientation = deviceOrientation;
    }

    @Override
    public boolean requestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        return false;
    }
}
