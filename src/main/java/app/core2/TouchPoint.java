/*
 * Holds one pointer's or one swipe direction's start point, largest movement, id, gesture flags
 * and time for the gesture detector.
 */
package app.core2;

public class TouchPoint {
    public float startX;
    public float startY;
    public float maxDeltaX;
    public float maxDeltaY;
    public int pointerId;
    public int flags;
    public long time;

    public TouchPoint() {
        reset();
    }

    /**
     * startX and startY keep their old values; pointerId -1 and time 0 mark the record as unused.
     */
    public void reset() {
        pointerId = -1;
        flags = 0;
        time = 0L;
        maxDeltaX = maxDeltaY = 0.0f;
    }

}
