/*
 * Holds the latest heart-rate reading. While recording, it keeps a running min and max and sums
 * for two averages: one over all positive readings and one over readings taken with speed above
 * zero.
 */
package app.hrm;

public class HeartRateStats {
    public int auxValue = 0;
    public int heartRate = 0;
    public int minHeartRate = 0;
    public int maxHeartRate = 0;
    public int heartRateSum = 0;
    public int validSum = 0;
    public int sampleCount = 0;
    public int validCount = 0;
    public boolean recording = false;

	public HeartRateStats() {
		reset();
	}
	
	public double getValidAverage() {
		if (validCount == 0) {
			return 0;
		}
		
		return (double) validSum / validCount;
	}
	
	public double getAverage() {
		if (sampleCount == 0) {
			return 0;
		}
		
		return (double) heartRateSum / sampleCount;
	}
	
	public void addSample(int heartRate, int auxValue, double speed) {
		this.heartRate = heartRate;
		this.auxValue = auxValue;
		
		// heartRate and auxValue are stored on every call, even when nothing is accumulated.
		if (!recording || heartRate <= 0) {
			return;
		}
		
		// A zero minimum means no sample yet, so the first positive reading sets it.
		if (minHeartRate == 0 || (minHeartRate > 0&&minHeartRate>heartRate)) {
			minHeartRate = heartRate;
		}
		if (maxHeartRate < heartRate) {
			maxHeartRate = heartRate;
		}

		sampleCount++;
		heartRateSum+= heartRate;
		
		if (speed > 0) {
			validCount++;
			validSum+= heartRate;
		}
	}
	
	public void reset() {
		heartRateSum = 0;
		validSum = 0;
		minHeartRate = 0;
		maxHeartRate = 0;
		validCount = 0;
		sampleCount = 0;
		recording = false;
	}
}
