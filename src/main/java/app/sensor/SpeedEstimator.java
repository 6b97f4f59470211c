package app.sensor;

import app.util.MathUtil;

// Derives an estimate from distance changes over time.
public class SpeedEstimator {
	
	// last time the distance has been updated
	private long lastTime;
	
	// last distance reading
	private double lastDistance;
	
	// distance decrease per second
	private double rate;

	// the current estimate: distance divided by rate
	private double speed;
	
	public double getSpeed() {
		return speed;
	}	 
	
	// reset the estimation
	public void reset() {
		lastTime = 0;
		lastDistance = 0;
	}
	
	// add another measurement
	public void update(final double distance, long time) {
		// A non-positive timestamp means the caller has none, so the wall clock in milliseconds is
		// used instead.
		if (time <= 0)
			time = System.currentTimeMillis();
		// The first reading after construction or reset only seeds the baseline; rate keeps its
		// previous value because reset does not clear it.
		if (lastTime == 0) {
			lastTime = time;
			lastDistance = distance;
		} else {
			// if we have enough change, update the rate
			double delta = lastDistance - distance;
			// Changes of 50 or less are ignored and the baseline is kept, so slow drift is
			// measured over a longer interval.
			if (MathUtil.abs(delta) > 50) {
				if (delta > 0) 
					rate = delta / ((time - lastTime) / 1000.0);
				else
					rate = 0;
				lastTime = time;
				lastDistance = distance;
			}
		}
		
		// With rate 200 per second and distance 1000, the estimate is 5 seconds until the distance
		// reaches zero.
		if (rate > 0) {
			// the distance is decreasing: divide it by the rate
			speed = distance / rate;
		} else {
			// otherwise speed is zero
			speed = 0;
		}
	}

}
