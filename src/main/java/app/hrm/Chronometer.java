/*
 * Common contract for timers that can be started, paused, read and named.
 */
package app.hrm;

public interface Chronometer {
    public void toggle();
    public long getTime();
    public String getName();
    public boolean isRunning();
}
