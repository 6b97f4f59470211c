/*
 * Compares two height series over windows of samples and returns true when their averages differ
 * by at least the square root of minVariance; BarometerCalibrator uses a true result to start
 * recalibration. Checks are throttled to one window per minInterval, and fixes below minAccuracy
 * are skipped.
 */
package app.location2;

import filter.WeightedAverageFilter;

public class StabilityChecker
{
	private int windowSize;
	private long minInterval;
	private int minVariance;
	private WeightedAverageFilter firstSeries;
	private WeightedAverageFilter secondSeries;
	private int counter;
	private long lastCheck;
	private int minAccuracy;
	
	public StabilityChecker(int windowSize, long minInterval, int minVariance, int minAccuracy)
	{
		this.windowSize = windowSize;
		this.minInterval = minInterval;
		this.minVariance = minVariance;
		// Backdated by one interval so the first call is not throttled.
		this.lastCheck = System.currentTimeMillis() - minInterval;
		this.firstSeries = new WeightedAverageFilter(windowSize);
		this.secondSeries = new WeightedAverageFilter(windowSize);
		this.minAccuracy = minAccuracy;
		this.counter = 0;
	}
	
	public boolean isStable(int a, int b, int quality, BaroCalibration calibration)
	{
		long now = System.currentTimeMillis();
		if (now - this.lastCheck < this.minInterval)
		{
			return false;
		}
		
		if (quality < this.minAccuracy)
		{
			return false;
		}
		
		int v1 = this.firstSeries.addSample(b, 1);
		int threshold = calibration.getThreshold();
		int v2 = this.secondSeries.addSample(a+threshold, 1);
		
		this.counter++;
		if (this.counter == this.windowSize)
		{
			this.counter = 0;
			this.lastCheck = System.currentTimeMillis();
			int delta = v1 - v2;
			// Example: with minVariance 2500, averages 120 and 60 give delta 60, squared 3600, so
			// true; a delta under 50 gives false. Only the sample that completes a window can
			// return true, and lastCheck then makes the next window wait a full interval.
			return (delta * delta >= this.minVariance);
		}
		
		return false;
	}
}
