/*
 * Derives speed and distance from wheel revolution events. Each event adds one circumference,
 * divided by 1000 to metres, to the distance and goal, while speed is sampled over stretches of
 * travel.
 */
package app.hrm;

public class SpeedSensor extends TrackStats {
	public long revolutionCount = 0;
	public long wheelCircumference = 2194;
	public long distanceSinceUpdate = 0;
	
	public float getSpeed() {
		// With no revolution for 5 s the speed falls to 0, because a stopped wheel sends no
		// events.
		if (speed > 0&&System.currentTimeMillis() - lastTime > 5000) {
			speed = 0;
		}
		
		return super.getSpeed();
	}
	
	public void onRevolution() {
		revolutionCount++;
		distanceSinceUpdate+= wheelCircumference;
		
		long time = System.currentTimeMillis();
		boolean sampled = false;
		// A gap over 5 s restarts measurement: speed becomes 0 and the stretch travelled so far is
		// dropped.
		if (time - lastTime > 5000) {
			speed = 0;
			distanceSinceUpdate = 0;
			lastTime = time;
		}
		else if (distanceSinceUpdate >= 10000) {
			// Example: 5 revolutions of 2194 mm make 10970 mm in 4000 ms, about 2.74; millimetres
			// per millisecond equal metres per second.
			speed = (float) distanceSinceUpdate / (time - lastTime);
			
			lastTime = time;
			distanceSinceUpdate = 0;
			sampled = true;
		}
		
		if (!signalOk) {
			return;
		}
		
		distance+= (float) (wheelCircumference/1000f);
		
		if (goalRemaining>0)
        {
            goalRemaining-= wheelCircumference/1000f;
        }

		if (goalListener != null&&goalRemaining<=0)
		{
			GoalListener listener = goalListener;
			goalListener = null;
			listener.onGoalReached();
		}
        if (!sampled) {
            return;
        }
		
		sampleCount++;
		speedSum+= speed;
        if (speed > 0)
        {
            movingCount++;
            movingSpeedSum+= speed;
        }
	}
}
