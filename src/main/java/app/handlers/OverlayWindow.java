/*
 * Shows a BaseActivity controller's layout as a floating system window and hands the result back
 * to an OverlayHost. createOverlay instantiates the controller and inflates its layout into a new
 * OverlayWindow. It then adds the window and attaches the host and controller. After that, key and
 * touch events go to the controller. setResult stores the outcome, and release removes the window
 * and delivers that outcome to the host.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.core.BaseActivity;
import app.core.ListDialogActivity;
import app.core2.ToneSequences;
import app.editor.EditorActivity;

import sk.rentario.corvus.R;

/**
 * Dialog presented as a floating overlay window.
 *
 */
public class OverlayWindow extends FrameLayout implements ToneSequences {
    /**
     * Static, taken from each new overlay's host context, so an overlay is never added through the
     * window manager of a host that is gone.
     */
    public static WindowManager windowManager;
    public int requestCode;
    public OverlayHost host = null;
    public Intent resultIntent = null;
    public int resultCode = 0;

    public BaseActivity controller = null;

    public OverlayWindow(Context context) {
        super(context);
    }

    public static OverlayWindow createOverlay(OverlayHost host, Intent intent, int requestCode, boolean focusable) {
        BaseActivity act = null;
        String className = intent.getStringExtra("uiclassname");
        try {
            // The uiclassname extra names the controller class, with ListDialogActivity as the
            // default; any failure to load, instantiate or cast it makes createOverlay return
            // null.
            act = (BaseActivity) (className != null ? Class.forName(className) : ListDialogActivity.class).newInstance();
        } catch (Exception e) {
            return null;
        }
        OverlayWindow v;
        windowManager = (WindowManager) host.getCallersContext().getSystemService(Context.WINDOW_SERVICE);
        v = new OverlayWindow(host.getCallersContext());
        LayoutInflater inflater = (LayoutInflater) host.getCallersContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        // Uses the accessibility overlay type from API 22 on, and the older system error type
        // before that.
        p.type = Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1?WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY:WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // A non-focusable overlay does not take key input focus, which stays with other windows.
        if(!focusable)p.flags|=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        p.flags|=WindowManager.LayoutParams.FLAG_FULLSCREEN;
        p.flags&=~(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        p.flags&=~WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        act.setHostView(v);
        int layout=act instanceof EditorActivity?R.layout.activity_editor : R.layout.activity_list;
        inflater.inflate(layout, v);
        // The layout is inflated before this check, but the window is added only when the
        // controller accepts the intent; otherwise null is returned and nothing is shown.
        if(!act.canHandleIntent(intent))
            return null;
        windowManager.addView(v, p);
        v.attach(host, requestCode, intent, act);

        act.onPauseHost();

        return v;
    }


    public void dismiss() {
        release();
    }

    public void release() {
        // Each step is guarded on its own, so a failure in one still lets the window be removed
        // and the result be delivered.
        try {
            controller.closePendingLaunch();
        } catch (Exception e) {
        }

        controller = null;
        try {
            windowManager.removeViewImmediate(this);
        } catch (Exception e) {
        }
        try {
            // Delivers whatever setResult last stored, or result code 0 and a null intent if
            // setResult was never called.
            host.deliverResult(requestCode, resultCode, resultIntent);
        } catch (Exception e) {
        }
        host = null;
    }

    public void attach(OverlayHost host, int vid, Intent intent, BaseActivity act) {

        requestCode = vid;
        this.host = host;
        controller = act;
    }

    public void setResult(int status, Intent i) {
        resultCode = status;
        resultIntent = i;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return controller.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return controller.onGenericMotionHost(event);
    }
}
