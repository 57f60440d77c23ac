/*
 * Turns raw touch events into numeric gesture codes: four-direction swipes, taps, double taps,
 * holds and single-finger swipes that turn a corner, for up to three fingers. handleTouch is the
 * entry point; it tracks pointers in slots by pointer id, lets trackSwipe record a single finger's
 * furthest point per direction, and has detectSwipe flag each lifted finger. On the final lift it
 * tries pickSwipeGesture first and otherwise sums all pointer flags. Holds and tap codes are
 * broadcast from the timers built by startTimers, whose length loadSettings sets.
 */
package app.core2;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;

import app.settings.SettingsStore;

public class SwipeGestureDetector implements ToneSequences {

    /**
     * Both sensitivities are kept in 0..5 by loadSettings; higher values widen the swipe distance
     * threshold and the tap time window.
     */
    public int swipeSensitivity = 0;
    public int touchSensitivity = 0;
    /**
     * Seconds a press must last before holdTimer fires; it is also the delay before a tap code is
     * broadcast.
     */
    public int holdSeconds = 0;
    public int cellWidth = 0;
    public int cellHeight = 0;
    /**
     * Where the last tap, double tap or hold happened; zeroed by resetPointers.
     */
    public float[] holdPosition = {0.0f, 0.0f};
    public boolean pressed = false;
    public CountDownTimer holdTimer = null;
    public CountDownTimer pendingHoldTimer = null;
    public TouchPoint[] screenEdges = new TouchPoint[4];
    /**
     * One slot per pointer id 0..5; a slot is free while its pointerId is -1, and ids beyond the
     * array are ignored when fingers move, go down or lift.
     */
    public TouchPoint[] pointers = new TouchPoint[6];
    /**
     * Furthest point reached in each direction during a single-finger drag: index 0 up, 1 right, 2
     * down, 3 left. Flags hold the matching swipe code, and time becomes nonzero once that
     * direction has been recorded.
     */
    public TouchPoint[] swipeStarts = new TouchPoint[4];
    /**
     * Moving reference point for trackSwipe; its time stays nonzero only while a single finger has
     * been down since the touch began.
     */
    public TouchPoint anchor = new TouchPoint();
    /**
     * Later segment of a two-segment swipe found by pickSwipeGesture; cleared at each new touch.
     */
    public int secondaryGesture = 0;
    /**
     * Event time of the first tap in the current tap window, or 0 when none; double taps and
     * tap-then-hold are measured from it.
     */
    public long lastTapTime;

    public SwipeGestureDetector() {
        for (int i = 0; i < pointers.length; i++) {
            pointers[i] = new TouchPoint();
            if (i < screenEdges.length) {
                screenEdges[i] = new TouchPoint();
                swipeStarts[i] = new TouchPoint();
            }
        }
        // Both cell sizes end up as one twentieth of the shorter screen side; for a 1080 by 2400
        // screen, 54 and 120 both become 54. Swipe thresholds are whole multiples of this square
        // cell.
        cellWidth = (int) (AppContext.instance.context.getResources().getDisplayMetrics().widthPixels / 20.0);
        cellHeight = (int) (AppContext.instance.context.getResources().getDisplayMetrics().heightPixels / 20.0);
        if (cellWidth < cellHeight) {
            cellHeight = cellWidth;
        } else {
            cellWidth = cellHeight;
        }
        screenEdges[0].startY = screenEdges[3].startX = 0;
        screenEdges[1].startX = AppContext.instance.context.getResources().getDisplayMetrics().widthPixels;
        screenEdges[2].startY = AppContext.instance.context.getResources().getDisplayMetrics().heightPixels;
        swipeStarts[0].flags = 64; // swipe up
        swipeStarts[1].flags = 8; // swipe right
        swipeStarts[2].flags = 512; // swipe down
        swipeStarts[3].flags = 1; // swipe left
        // Must run last: startTimers builds holdTimer, which handleTouch cancels and starts
        // without a null check.
        loadSettings();
    }

    /**
     * Under the same lock as handleTouch, copies the pointers that ended with a flag into the
     * caller's array; slots whose flags are 0 stay freshly reset, so a reader sees only pointers
     * that produced a gesture.
     */
    public synchronized void copyPointersTo(TouchPoint[] target) {
        if ((target == null) || (target.length < pointers.length)) {
            target = new TouchPoint[pointers.length];
        }
        for (int i = 0; i < pointers.length; i++) {
            if (target[i] == null) {
                target[i] = new TouchPoint();
            }
            target[i].reset();
            if (pointers[i].flags != 0) {
                target[i].startX = pointers[i].startX;
                target[i].startY = pointers[i].startY;
                target[i].maxDeltaX = pointers[i].maxDeltaX;
                target[i].maxDeltaY = pointers[i].maxDeltaY;
                target[i].pointerId = pointers[i].pointerId;
                target[i].flags = pointers[i].flags;
                target[i].time = pointers[i].time;
            }
        }
    }

    /**
     * Both timers run for the full hold time, with a tick interval equal to it. holdTimer restarts
     * on each first touch and is cancelled on lift, so it finishes only while a finger is still
     * down. pendingHoldTimer delays a tap code: handleTouch stores the code through onTick and
     * starts the timer on lift, and the next touch event cancels it. The code is therefore
     * broadcast only if no touch follows within the hold time, 3000 ms with the default 3 seconds.
     */
    public void startTimers(int millis) {
        holdTimer = new CountDownTimer(millis, millis) {
            @Override
            public void onTick(long param1) {
            }

            @Override
            public void onFinish() {
                sendHoldEvent();
            }
        };
        pendingHoldTimer = new CountDownTimer(millis, millis) {
            public int lastRemaining;

            @Override
            public void onTick(long param1) {
                // Only the tap codes 4096, 8192 and 12288 are kept, not the timer's own ticks.
                if ((param1 == 4096) || (param1 == 8192) || (param1 == 12288)) {
                    lastRemaining = (int) param1;
                }
            }

            @Override
            public void onFinish() {
                broadcastHold(lastRemaining);
            }
        };
    }

    /**
     * Marks one lifted pointer with a swipe, tap or double-tap code in its flags, or leaves them
     * 0. Movement counts as a swipe once the largest distance on either axis exceeds
     * (swipeSensitivity + 1) cells; with 54-pixel cells and sensitivity 2 that is 162 pixels. The
     * axis with the larger maximum decides horizontal or vertical, and the lift position relative
     * to the start decides the direction.
     */
    public final void detectSwipe(MotionEvent motionEvent, TouchPoint pointer, int swipeSensitivity, int touchSensitivity, boolean immediateOnly) {
        if ((pointer.maxDeltaX > cellWidth * (swipeSensitivity + 1)) || (pointer.maxDeltaY > cellHeight * (swipeSensitivity + 1))) {
            if (motionEvent.getEventTime() - pointer.time < 5000) { // 5 sec.
                // Any swipe ends the tap sequence, so the next tap cannot pair with an earlier one
                // as a double tap. A swipe slower than 5 seconds skips this and sets no flag, and
                // the return below keeps it from counting as a tap.
                lastTapTime = 0;
                int type = 0;
                if (pointer.maxDeltaX >= pointer.maxDeltaY) { // horizontal direction
                    if (motionEvent.getX(motionEvent.getActionIndex()) > pointer.startX) { // right
                        type = 8;
                    } else {
                        if (motionEvent.getX(motionEvent.getActionIndex()) < pointer.startX) { // left
                            pointer.flags = 1;
                        }
                        // Left sets its flag directly; a horizontal swipe lifted exactly at its
                        // start X leaves the flags at 0.
                        return;
                    }
                } else { // vertical
                    if ((pointer.maxDeltaY > pointer.maxDeltaX)) { // up/down
                        if (motionEvent.getY(motionEvent.getActionIndex()) > pointer.startY) { // down
                            type = 512;
                        } else {
                            if (motionEvent.getY(motionEvent.getActionIndex()) < pointer.startY) { // up
                                type = 64;
                            } else {
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                }
                pointer.flags = type;
            }
            return;
        }
        // detect tap
        if (!immediateOnly) {
            long delta = motionEvent.getEventTime() - lastTapTime;
            // The tap window is 200 ms plus 100 ms per sensitivity step, so 200 ms at 0 and 700 ms
            // at 5. A double tap needs both the gap since lastTapTime and this press to be shorter
            // than the window; with lastTapTime at 0 the gap is the whole event time, which is far
            // larger.
            long maxTime = 200 + (touchSensitivity * 100);
            if ((delta < maxTime) && (motionEvent.getEventTime() - pointer.time < maxTime)) { //double tap
                pointer.flags = 32768;
                return;
            }
        }
        // single tap
        if (motionEvent.getEventTime() - pointer.time >= 200 + (touchSensitivity * 100)) {
            lastTapTime = 0;
            return;
        }
        // Only a lift that leaves no other finger down opens a tap window, and an open window is
        // not restarted, so a second quick tap is measured from the first.
        if (motionEvent.getPointerCount() == 1) {
            if ((lastTapTime == 0) ||
                    (motionEvent.getEventTime() - lastTapTime >= 200 + (touchSensitivity * 100))) {
                lastTapTime = motionEvent.getEventTime();
            }
        }
        pointer.flags = 4096;
    }

    public synchronized boolean isPressed() {
        return pressed;
    }

    public float[] getHoldPosition() {
        return holdPosition;
    }

    public int getSecondaryGesture() {
        return (secondaryGesture);
    }

    /**
     * It adds 262144 for each of slots 0, 1 and 2 in use, so one, two and three fingers give
     * 262144, 524288 and 786432. It adds 4096 when the first finger went down within the tap
     * window after a tap. resetPointers clears every slot before the broadcast, so the later lift
     * sums no flags and is not also reported as a tap.
     */
    public void sendHoldEvent() {
        if (pointers[0].pointerId == -1) return;
        if ((pointers[0].maxDeltaX >= 20) || (pointers[0].maxDeltaY >= 20)) {
            return;  // if main finger moves around (20,20) points, it is considered as "not holding"
        }
        int type = 262144;
        if (pointers[1].pointerId != -1) {
            type += 262144;
        }
        if (pointers[2].pointerId != -1) {
            type += 262144;
        }
        long delta = pointers[0].time - lastTapTime;
        long maxTime = 200 + (touchSensitivity * 100);
        if (delta < maxTime) {
            type += 4096;
        }
        holdPosition[0] = pointers[0].startX;
        holdPosition[1] = pointers[0].startY;
        resetPointers();
        Intent broadcast = new Intent("sk.rentario.corvus.holdevent");
        broadcast.putExtra("holdtype", type);
        AppContext.instance.context.sendBroadcast(broadcast);
    }

    /**
     * Called from pendingHoldTimer with the tap code it stored; the code goes out under the same
     * action and extra as holds, and receivers tell them apart by value.
     */
    public void broadcastHold(int type) {
        Intent broadcast = new Intent("sk.rentario.corvus.holdevent");
        broadcast.putExtra("holdtype", type);
        AppContext.instance.context.sendBroadcast(broadcast);
    }

    /**
     * Replaces an out-of-range stored sensitivity with 2, then rebuilds both timers for the new
     * hold time.
     */
    public void loadSettings() {
        SettingsStore settings = AppContext.instance.settings;
        swipeSensitivity= settings.getInt("swipe_sensitivity",2);
        if ((swipeSensitivity < 0) || (swipeSensitivity > 5)) swipeSensitivity = 2;
        touchSensitivity = settings.getInt("touch_sensitivity",0);
        if ((touchSensitivity < 0) || (touchSensitivity > 5)) touchSensitivity = 2;
        holdSeconds = settings.getInt("S_10120",3);
        startTimers(holdSeconds * 1000);
    }

    /**
     * Detects a swipe of a single finger that changes its direction, from the recorded swipe segments
     *
     * @return gesture ID or 0 if none was gesture detected
     */
    public int pickSwipeGesture() {
        // A zero anchor time means a second finger joined or nothing was tracked, so only
        // single-finger drags can form a two-segment swipe.
        if (anchor.time == 0) return (0); // no gesture found
        int detected = 0;
        int swipeOption = 0;
        TouchPoint[] gestures = new TouchPoint[2];
        // Keeps the two segments with the latest times: a segment not older than the current
        // newest pushes it to second place, and an older one takes second place only if it is
        // newer than what is there. For example, up at 10, right at 20 and left at 30 end with
        // left first and right second.
        for (int i = 0; i < 4; i++) {
            if (swipeStarts[i].time == 0) {
                continue; // no data for the edge
            }
            if (gestures[0] == null) {
                gestures[0] = swipeStarts[i];
                continue;
            }
            if (gestures[0].time <= swipeStarts[i].time) { // not earlier than first recorded gesture
                if (gestures[1] != null) { // does we have something in secondary container
                    if (gestures[1].time >= gestures[0].time) {
                        gestures[0] = gestures[1]; // keep the later of the two recorded swipes
                    }
                }
                // current gesture becomes primary, the previous one moves to secondary
                gestures[1] = gestures[0];
                gestures[0] = swipeStarts[i];
                continue;
            }
            // we now know, that current gesture is earlier than first gesture
            // put it into secondary container only if it is later than the one already there
            if ((gestures[1] == null) || (gestures[1].time < swipeStarts[i].time)) {
                gestures[1] = swipeStarts[i];
            }
        }
        // Fewer than two recorded directions, as in a straight drag, gives 0, and the caller then
        // uses the per-pointer flags. Otherwise the earlier segment is returned and the later one
        // goes to secondaryGesture, so a drag right then up returns 8 with 64 as secondary.
        if ((gestures[0] != null) && (gestures[1] != null) && (gestures[0].time != 0) && (gestures[1].time != 0)) {
            if (gestures[0].time < gestures[1].time) {
                swipeOption = gestures[1].flags;
                detected = gestures[0].flags;
            } else {
                swipeOption = gestures[0].flags;
                detected = gestures[1].flags;
            }
        } else {
            return 0;
        }
        secondaryGesture = swipeOption;
        return (detected);
    }

    /**
     * Also clears lastTapTime, ending any open double-tap or tap-then-hold window; the swipe
     * segments and anchor are left as they are.
     */
    public void resetPointers() {
        lastTapTime = 0;
        for (int i = 0; i < pointers.length; i++)
            pointers[i].reset();
        holdPosition[1] = 0;
        holdPosition[0] = 0;
    }

    /**
     * Uses the configured sensitivities with double-tap detection enabled; a gesture code comes
     * back only on the final lift, and every other action returns 0.
     */
    public int onTouchEvent(MotionEvent motionEvent) {
        return (handleTouch(motionEvent, swipeSensitivity, touchSensitivity, false));
    }

    public synchronized int handleTouch(MotionEvent motionEvent, int swipeSensitivity, int touchSensitivity, boolean immediateOnly) {
        int type = 0;
        TouchPoint pointer;
        // Cancelling here means any touch within the hold time suppresses the broadcast of the
        // previous tap.
        if (pendingHoldTimer != null) pendingHoldTimer.cancel();
        int motionEventType = MotionEventCompat.getActionMasked(motionEvent);
        int actionIndex = motionEvent.getActionIndex();
        int pointerHash = motionEvent.getPointerId(actionIndex);
        switch (motionEventType) {

            case MotionEvent.ACTION_DOWN:
                pressed = true;
                secondaryGesture = 0;
                // Recorded segments from the previous touch are cleared. Their flags are restored
                // below.
                for (int i = 0; i < pointers.length; i++) {
                    pointers[i].reset();
                    if (i < 4) {
                        swipeStarts[i].reset();  /// clear recorded swipe segments
                    }
                }
                swipeStarts[0].flags = 64; // swipe up
                swipeStarts[1].flags = 8; // swipe right
                swipeStarts[2].flags = 512; // swipe down
                swipeStarts[3].flags = 1; // swipe left
                // The first finger's slot is picked by its pointer id, and its position seeds the
                // anchor, so trackSwipe measures from the touch-down point.
                pointer = pointers[pointerHash];
                pointer.startX = anchor.startX = screenEdges[0].startX = screenEdges[2].startX = motionEvent.getX(actionIndex);
                pointer.startY = anchor.startY = screenEdges[1].startY = screenEdges[3].startY = motionEvent.getY(actionIndex);
                pointers[pointerHash].pointerId = pointerHash;
                pointers[pointerHash].time = anchor.time = motionEvent.getEventTime();
                // Cancelling before starting restarts the hold countdown at full length for each
                // new touch.
                holdTimer.cancel();
                holdTimer.start(); // start the hold timer
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                anchor.time = 0;  //cancel anchor point, as it was supposed only for finger first touch
                if ((pointerHash < pointers.length) && (pointers[pointerHash].pointerId == -1)) { // initialize pointer on first touch by the pointer
                    pointers[pointerHash].reset();
                    pointers[pointerHash].startX = motionEvent.getX(actionIndex);
                    pointers[pointerHash].startY = motionEvent.getY(actionIndex);
                    pointers[pointerHash].pointerId = pointerHash;
                    pointers[pointerHash].time = motionEvent.getEventTime();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float x, y;
                float dx, dy;
                // A second finger seen during a move ends segment tracking for the rest of the
                // touch.
                if ((anchor.time > 0) && (motionEvent.getPointerCount() > 1)) {
                    anchor.time = 0;
                }
                for (int i = 0; i < motionEvent.getPointerCount(); i++) {
                    pointerHash = motionEvent.getPointerId(i);
                    if ((pointerHash < 0) || (pointerHash >= pointers.length)) {
                        continue;
                    }
                    pointer = pointers[pointerHash];
                    x = motionEvent.getX(i);
                    y = motionEvent.getY(i);
                    if (anchor.time > 0) {
                        trackSwipe(x, y, motionEvent.getEventTime());
                    }
                    // Distances are measured from the touch-down point, not the previous sample,
                    // so the maxima keep the furthest excursion that detectSwipe compares with the
                    // threshold.
                    dx = Math.abs(pointer.startX - x);
                    dy = Math.abs(pointer.startY - y);
                    if (dx > pointer.maxDeltaX) {
                        pointer.maxDeltaX = dx;
                    }
                    if (dy > pointer.maxDeltaY) {
                        pointer.maxDeltaY = dy;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                pressed = false;
                // Lifting before the hold time stops holdTimer, so no hold is sent.
                holdTimer.cancel();
                if (pointerHash < pointers.length) {
                    detectSwipe(motionEvent, pointers[pointerHash], swipeSensitivity, touchSensitivity, immediateOnly);
                }
                type = pickSwipeGesture();
                if (type != 0) {
                    break;  // if gesture found, we do not need to scan fingers for tap and hold gestures
                }
                // Flags of all tracked pointers are added, so finger counts become sums: two
                // fingers tapping give 8192, three give 12288, two double-tapping give 65536 and
                // two swiping right give 16.
                for (int i = 0; i < pointers.length; i++) {
                    if (pointers[i].pointerId != -1) {
                        type += pointers[i].flags;
                    }
                }
                // A sum containing a double-tap bit closes the tap window, so a third quick tap
                // starts a new sequence.
                if (((type & 32768) == 32768) ||
                        (type == 65536)) {
                    lastTapTime = 0;
                }
                if ((type == 4096) || (type == 32768)) {
                    holdPosition[0] = motionEvent.getX();
                    holdPosition[1] = motionEvent.getY();
                }
                // Besides being returned, a tap code is stored in pendingHoldTimer through a
                // direct onTick call and broadcast when the timer finishes.
                if ((type == 4096) ||
                        (type == 8192) ||
                        (type == 12288)) {
                    pendingHoldTimer.onTick(type);
                    pendingHoldTimer.start();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (pointerHash >= pointers.length) {
                    break;
                }
                // The lifted finger gets its flags now; they are summed when the last finger
                // lifts.
                detectSwipe(motionEvent, pointers[pointerHash], swipeSensitivity, touchSensitivity, immediateOnly);
                break;

            case MotionEvent.ACTION_OUTSIDE:
                pressed = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                // A cancelled touch drops all pointer state and the open tap window without
                // reporting any gesture.
                resetPointers();
                break;
        }
        return (type);
    }

    /**
     * Records a direction segment when the finger has moved from the anchor more than 50 pixels
     * further along one axis than the other, and only if it goes beyond the point already recorded
     * for that direction. The anchor then moves to the new point, so a turn is measured from where
     * the last segment ended. Example: anchor (100,100) and a move to (200,120) records right; a
     * later (210,40) has dx 10 and dy 80 and records up.
     */
    public synchronized void trackSwipe(float x, float y, long time) {
        TouchPoint swipePoint = null;
        float deltaX = Math.abs(anchor.startX - x);
        float deltaY = Math.abs(anchor.startY - y);
        if (deltaX > deltaY + 50.0f) {
            if (x < anchor.startX) {   /// left
                if ((swipeStarts[3].time == 0) || (swipeStarts[3].startX > x)) {
                    swipePoint = swipeStarts[3];
                }
            } else {
                if ((swipeStarts[1].time == 0) || (swipeStarts[1].startX < x)) {
                    swipePoint = swipeStarts[1];
                }
            }
        } else if (deltaX < deltaY - 50.0f) {
            if (y < anchor.startY) {  /// up
                if ((swipeStarts[0].time == 0) || (swipeStarts[0].startY > y)) {
                    swipePoint = swipeStarts[0];
                }
            } else {
                if ((swipeStarts[2].time == 0) || (swipeStarts[2].startY < y)) {
                    swipePoint = swipeStarts[2];
                }
            }
        }
        if (swipePoint == null) return;
        anchor.startX = x;
        anchor.startY = y;
        swipePoint.startX = x;
        swipePoint.startY = y;
        swipePoint.time = time;
    }

}
