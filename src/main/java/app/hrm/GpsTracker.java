/*
 * Feeds location fixes into the shared track statistics. Each fix updates the current speed and
 * satellite count. Once signalOk is set, a fix also adds distance, reduces the goal and adds to
 * the speed sums used for averages. The goal listener is cleared before it is called, so it fires
 * only once per setGoal.
 */
package app.hrm;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import app.core2.AppUtils;

public class GpsTracker extends TrackStats implements LocationListener {
	public Location lastLocation = null;
	public double distanceCoefficient = 0;
	
	public void onLocationChanged(Location location) {
		if (distanceCoefficient == 0)
		{
			try {
				// The coefficient is read on the first fix. A missing, unparsable or non-positive
				// value falls back to 1, which leaves distances unscaled.
				distanceCoefficient = Double.valueOf(AppUtils.readFirstLine("cf_gpsdistancecoefficient"));
				if (distanceCoefficient <= 0)
				{
					distanceCoefficient = 1;
				}
			}
			catch (Exception e) {
				distanceCoefficient = 1;
			}
		}

        if (location.hasSpeed()) {
            speed = location.getSpeed();
        }
        // Speeds below 0.5 m/s count as standing still, so they are not counted as moving samples.
        if (speed < 0.5) {
            speed = 0;
        }

        lastTime = location.getTime();
        Bundle p = location.getExtras();
        int sat = p==null?-1:p.getInt("satellites", -1);
		usable = sat>-1&&sat<3;
		satellites = (sat == -1?satellites:sat);

		if (!signalOk) {
			return;
		}
		
		// The first fix only sets lastLocation; distance starts counting from the second fix.
		if (lastLocation != null)
		{
			double deltadist = location.distanceTo(lastLocation);
			distance+= deltadist*distanceCoefficient;

            if (goalRemaining>0)
            {
                goalRemaining-= deltadist*distanceCoefficient;
            }

			if (goalListener != null&&goalRemaining<=0)
			{
				GoalListener listener = goalListener;
				goalListener = null;
				listener.onGoalReached();
			}
		}
		
		lastLocation = location;
		sampleCount++;
		speedSum+= speed;
        if (speed > 0)
        {
            movingCount++;
            movingSpeedSum+= speed;
        }
	}

	public void onProviderDisabled(String arg0) {
	}

	public void onProviderEnabled(String arg0) {
	}

	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	} 
}
