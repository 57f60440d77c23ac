/*
 * Counts a fixed span down and runs a callback at zero. toggle starts or pauses it: while running,
 * the end moment is kept as an absolute time and a Handler posts this object to fire then; while
 * paused, only the remaining span is kept.
 */
package app.hrm;

import android.os.Handler;

public class CountdownTimer implements Chronometer, Runnable {
    public Runnable onFinish;
    public long remaining = 0;
    public long endTime;
    public boolean running = false;
    public Handler handler;

    public CountdownTimer(Runnable onFinish, long remaining) {
        this.onFinish = onFinish;
        this.remaining = remaining;
        handler = new Handler();
    }

    public void toggle() {
        if (!running) {
            endTime = System.currentTimeMillis() + remaining;
            handler.postDelayed(this, remaining);
        }
        else {
            // Pausing recomputes the leftover span, e.g. end set 10000 ms ahead and paused after
            // 4000 ms leaves 6000.
            remaining = endTime - System.currentTimeMillis();
            handler.removeCallbacks(this);
        }

        running = !running;
    }

    public long getTime() {
        return running?endTime - System.currentTimeMillis():remaining;
    }

    public String getName() {
        return "title_countdown";
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        running = false;
        remaining = 0;
        onFinish.run();
    }
}
