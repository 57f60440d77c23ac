/*
 * Measures elapsed time that can be paused and resumed, moving startTime forward by each paused
 * span.
 */
package app.hrm;

public class Stopwatch implements Chronometer {
    public long startTime = 0;
    public long stopTime = 0;
    public boolean running = false;

    public void toggle() {
        if (!running) {
            // Example: started at 1000, stopped at 4000 and resumed at 9000 gives startTime 6000,
            // so elapsed time continues from 3000.
            startTime = System.currentTimeMillis() - (stopTime>0?stopTime-startTime:0);
            stopTime = 0;
        }
        else {
            stopTime = System.currentTimeMillis();
        }

        running = !running;
    }

    public long getTime() {
        long now = running?System.currentTimeMillis():stopTime;
        return now - startTime;
    }

    public String getName() {
        return "title_stopwatch";
    }

    public boolean isRunning() {
        return running;
    }
}
