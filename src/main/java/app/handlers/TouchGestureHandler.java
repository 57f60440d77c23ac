/*
 * Intercepts raw touches on the default display through the platform touch interaction controller.
 * Per gesture, it either hands the touch back to the system for touch exploration or two-finger
 * dragging, or passes it to the app's own gesture recognizer. It also receives hold broadcasts and
 * maps their codes to service actions. It drives a SpeakingEditor scroll controller that enable
 * and the volume keys switch through onProgress, and it registers itself as the callback of an
 * OrientationListener. Most ReaderHost methods are empty stubs; highlightRange and showMessage
 * turn codes and keys into service commands.
 */
package app.handlers;

import android.accessibilityservice.TouchInteractionController;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.editor.OrientationListener;
import app.editor.ReaderHost;
import app.editor.TextNavigator;
import app.gesture.GestureMapper;

import sk.rentario.corvus.screenreader.MyAccessibilityService;

public class TouchGestureHandler extends BroadcastReceiver implements TouchInteractionController.Callback, ReaderHost {

    public static TouchGestureHandler instance = null;
    public MyAccessibilityService service = null;
    public TouchInteractionController touchController = null;/* controller dotykovych udalosti*/

    public boolean exploring = false;/* ci sme odovzdali dotyk systemu (touch explore alebo tahanie) */
    /**
     * Position of the last sampled pointer, updated on every counted move so movedDistance adds
     * step by step.
     */
    public float startX;
    public float startY;
    public long downTime = 0L;
    /**
     * Sum of the larger axis delta over the move steps since the last down.
     */
    public long movedDistance = 0L;
    /**
     * Set on down when the service reports a focus state above zero or a hold ended under 300 ms
     * ago, and on any move with more than two fingers; it blocks handing the touch to the system
     * until the next down.
     */
    public boolean inputSuspended = false;
    public long lastHoldTime = 0;/* cas poslednej hold udalosti*/

    /**
     * Screen y beyond which the hold delay before touch exploration shrinks from 200 to 100 ms; 0
     * disables this.
     */
    public int threshold = 0;
    public OrientationListener shakeListener = null;
    public SpeakingEditor scrollController = null;
    public boolean scrollForward = false;

    /**
     * Replaces the shared instance when the service is a different object by reference.
     */
    public static TouchGestureHandler getInstance(MyAccessibilityService service) {
        if (instance != null && instance.service != service) instance = null;
        if (instance == null) instance = new TouchGestureHandler(service);
        return instance;
    }

    /**
     * Clearing the scroll controller makes the next onProgress build a fresh one.
     */
    public static void reset() {
        if (instance == null) return;
        instance.shakeListener = null;
        instance.scrollController = null;
    }

    public static void setThreshold(int threshold) {
        if (instance == null) return;
        instance.threshold = threshold;
    }

    public TouchGestureHandler(MyAccessibilityService service) {
        this.service = service;
        // May be null; enable checks for that before using it.
        touchController = service.getTouchInteractionController(Display.DEFAULT_DISPLAY);
        service.registerReceiver(this, new IntentFilter("sk.rentario.corvus.holdevent"), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Only end is used: -1 switches the controller off with cell 0, and any other value sets it as
     * the direction and selects cell 1.
     */
    @Override
    public void onProgress(int start, int end) {
        if (scrollController == null) {
            scrollController = new SpeakingEditor(this, new int[]{-1, 0, 1, 2, 3});
        }
        // While speech is suspended, only switching off an active controller gets through; for
        // example, end 1 is dropped.
        if (AppContext.instance.speech.isSuspended() && (!scrollController.isActive() || end != -1)) return;
        if (end != -1) scrollController.setDirection(end);
        scrollController.setCell(end == -1 ? 0 : 1);
        scrollController.moveCell(0);
    }

    /**
     * Switches the Braille touch layer: on in the given direction, or off when it is already on.
     * False when the platform gives no touch interaction controller.
     */
    public boolean enable(int direction) {
        if (touchController == null) return false;
        onProgress(0, scrollController != null && scrollController.isActive() ? -1 : direction);
        return true;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public String getSelectedText() {
        return null;
    }

    @Override
    public TextView getTextView() {
        return null;
    }

    @Override
    public View getOverlayView() {
        return null;
    }

    @Override
    public boolean hasText() {
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isReading() {
        return false;
    }

    @Override
    public boolean isSpeaking() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public boolean isScrolling() {
        return false;
    }

    @Override
    public boolean readCurrent() {
        return false;
    }

    @Override
    public boolean readAll() {
        return false;
    }

    @Override
    public void repeatLast() {
    }

    @Override
    public void setAutoScroll(boolean shouldResume) {
    }

    @Override
    public void onStartReading() {
    }

    @Override
    public void pauseReading() {
    }

    @Override
    public void resumeReading() {
    }

    @Override
    public void stopReading() {
    }

    @Override
    public void speak(String text) {
    }

    @Override
    public void speakText(String str, boolean lb) {
    }

    /**
     * start is treated as a gesture code mapped to a service command; len is unused.
     */
    @Override
    public void highlightRange(int start, int len) {
        int key = start;
        service.handleCommand(GestureMapper.getInstance(service).getCommandForCode(key));
    }

    @Override
    public void showMessage(String text) {
        // In help mode the command id is spoken instead of performing the action.
        if (scrollController != null && scrollController.isHelpMode())
            scrollController.speakMessage(GestureMapper.getInstance(service).getCommandIdForKey(text));
        else
            service.performActionByKey(GestureMapper.keyWithSuffix(text, 0));
    }

    @Override
    public View getChildView(int index) {
        return null;
    }

    @Override
    public void updateUi() {
    }

    @Override
    public void hideMessage() {
    }

    @Override
    public String translate(String key) {
        return AppUtils.getLocalizedString(key);
    }

    @Override
    public TextNavigator getNavigator() {
        return null;
    }

    @Override
    public synchronized void onMotionEvent(MotionEvent event) {
        // While delegating, the system owns the gesture.
        if (touchController.getState() == TouchInteractionController.STATE_DELEGATING) return;
        AppContext appContext = AppContext.instance;
        if (appContext.settings != null && !appContext.settings.getBoolean("S_10035", true)) return;

        // In navigation mode 0, an active scroll controller consumes the events it handles before
        // any gesture logic.
        if (service != null && service.navigationMode == 0 && scrollController != null && scrollController.isActive() && scrollController.onTouchEvent(event))
            return;

        int actionMasked = event.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                downTime = System.currentTimeMillis();
                inputSuspended = service.getFocusState() > 0 || downTime - lastHoldTime < 300;
                startX = event.getX();
                startY = event.getY();
                movedDistance = 0;
                break;
            }
            case MotionEvent.ACTION_UP:
                exploring = false;
                break;
            default:
                if (!inputSuspended && actionMasked == MotionEvent.ACTION_MOVE && event.getPointerCount() > 2)
                    inputSuspended = true;
                else if (!inputSuspended && !exploring && actionMasked == MotionEvent.ACTION_MOVE && appContext.settings.getBoolean("S_10233", true) && event.getPointerCount() == 1) {
                    float currentX = event.getX();
                    float currentY = event.getY();
                    float deltaX = Math.abs(startX - currentX);
                    float deltaY = Math.abs(startY - currentY);
                    if (deltaX > deltaY)//pretiahnuta dlzka cesty
                        movedDistance += deltaX;
                    else
                        movedDistance += deltaY;
                    startX = event.getX();
                    startY = event.getY();
                    // A finger held long enough with under 100 px of travel starts touch
                    // exploration. For example, with threshold 1500 and y 1600, this happens after
                    // 100 ms. exploring stays true even if the request throws.
                    if (System.currentTimeMillis() - downTime > (threshold > 0 && startY > threshold ? 100 : 200)
                            && movedDistance < 100)
                    { //zapnutie touch explore
                        exploring = true;
                        try {
                            touchController.requestTouchExploration();
                        } catch (Exception ignored) {
                        }
                    }
                }
                else if (!inputSuspended && !exploring && event.getPointerCount() == 2 && System.currentTimeMillis() - downTime > 100) {
                    exploring = true;
                    try {
                        touchController.requestDragging(0);
                    } catch (Exception ignored) {
                    }
                }
                break;
        }

        // The recognizer sees every event, even while exploring, but its codes are dropped then.
        int code = appContext.touchHelper.onTouchEvent(event);
        if (exploring) return;
        if (code != 0) service.onTouch(code, appContext.touchHelper.getSecondaryGesture());
        // These codes record a hold time, which suspends hand-off on a down within the next 300
        // ms.
        if (code == 4096 || code == 8192 || code == 12288)
            lastHoldTime = System.currentTimeMillis();
    }

    @Override
    public void onStateChanged(int newState) {
        if (newState == TouchInteractionController.STATE_CLEAR)
            exploring = false;
    }

    public boolean onVolumeKey(int eventAction) {
        AppContext appContext = AppContext.instance;
        // The key is handled only when S_10232 and S_10234 are on and S_10268 is off.
        // setSensorEnabled registers the accelerometer only when S_10268 is on, so the two paths
        // exclude each other.
        if (!appContext.settings.getBoolean("S_10232", true) || !appContext.settings.getBoolean("S_10234", false))
            return false;
        if (appContext.settings.getBoolean("S_10268", true))
            return false;
        // Action 0 toggles the direction, and a positive action sets it to forward. A false value
        // calls onProgress with -1, which switches the controller off.
        scrollForward = eventAction == 0 ? !scrollForward : eventAction > 0;
        if (scrollForward)
            onProgress(0, 1);
        else
            onProgress(0, -1);
        return true;
    }

    /* Zapne alebo vypne snimac pohybu a nastavi cas drzania pre gesta. */
    public void setSensorEnabled(boolean b) {
        SensorManager sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = null;
        if (b) {
            AppContext appContext = AppContext.instance;
            appContext.touchHelper.startTimers(1000);
            if (!appContext.settings.getBoolean("S_10232", true) || !appContext.settings.getBoolean("S_10234", false))
                return;
            if (shakeListener == null) {
                shakeListener = new OrientationListener();
                shakeListener.setCallback(this);
            }
            if (appContext.settings.getBoolean("S_10268", true))
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null)
                sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            AppContext appContext = AppContext.instance;
            // S_10120 is in seconds; the default 3 gives 3000 ms.
            appContext.touchHelper.startTimers(appContext.settings.getInt("S_10120", 3) * 1000);
            sensorManager.unregisterListener(shakeListener);
            // The listener is dropped only when the controller is active, and the controller is
            // then switched off.
            if (scrollController != null && scrollController.isActive())
                shakeListener = null;
            if (scrollController != null && scrollController.isActive())
                onProgress(0, -1);
            scrollForward = false;
        }
    }

//****** receiver udalosti Hold2 ******

    @Override
    public void onReceive(Context context, Intent data) {
        // Holds are ignored while the scroll controller is active or the screen reader is off.
        if ((scrollController == null || !scrollController.isActive()) && service.isScreenReaderOn()) {
            int key = data.getIntExtra("holdtype", 0);
            // Codes above 12288 act only while the controller is in touch-interacting state.
            if (key > 12288
                    && touchController.getState() != TouchInteractionController.STATE_TOUCH_INTERACTING)
                return;
            // The action for this code depends on navigation mode: long click and drag in mode 0,
            // otherwise quick settings.
            if (key == 266240)
                if (service.navigationMode == 0)
                    touchController.performLongClickAndStartDrag();
                else service.performGlobalAction(MyAccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
            else if (key == 528384)
                service.dispatchShortcutGlobal();
            else if (key == 790528)
                service.performLongPress();
            else if (key == 4096)
                service.sendScrollForward();
            else if (key == 8192)
                service.sendScrollBackward();
            else if (key == 12288)
                service.performSwipeRight();
        }
    }

}
