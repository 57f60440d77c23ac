/*
 * Shared state for a tracked activity, filled by GpsTracker or SpeedSensor: current speed, sums
 * for both average speeds, total distance and a single distance goal with its listener.
 */
package app.hrm;

public class TrackStats {
	public GoalListener goalListener = null;
    public boolean signalOk = false;
	public boolean usable = true;
	
	public float speed = 0;
	public float speedSum = 0;
	public float movingSpeedSum = 0;
	public double distance = 0;
	public double goalRemaining = 0;
	public int sampleCount = 0;
	public int movingCount = 0;
	public long lastTime = 0;
	public int satellites = 0;

    public double getAvgSpeed() {
        if (sampleCount == 0) {
            return 0;
        }

        // Speeds are summed in metres per second; multiplying by 3.6 gives km/h.
        return (speedSum / sampleCount)*3.6;
    }

    public double getAvgMovingSpeed() {
        if (movingCount == 0) {
            return 0;
        }

        return (movingSpeedSum / movingCount)*3.6;
    }

    public String formatPace(double pace) {
        if (pace == 0) {
            return "00:00";
        }

        // Seconds per km are 1000/pace, e.g. pace 2.5 gives 400, shown as 06:40.
        int secFor1km = (int)(1000 / pace);
        return String.format("%1$02d:%2$02d", secFor1km/60, secFor1km%60);
    }
	
	public float getSpeed() {
		return speed;
	}
	
	public boolean setGoal(float meters, GoalListener listener) {
		if (meters == 0) {
			return false;
		}
			
		goalRemaining = meters;
		goalListener = listener;
		return true;
	}
}
