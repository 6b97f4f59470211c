/*
 * Estimates the approach speed toward a POI and flags when the POI is too close for that speed.
 * check measures the distance, along a track trend for track waypoints or in a straight line
 * otherwise. update compares it with the previous sample, keeping the last distance, time, speed
 * and an approach counter between calls.
 */
package app.navigation.speed;

import app.geo.Coordinate;
import app.nav.NavSnapshot;
import app.poi.Poi;
import app.track.IdSequence;
import app.track.TrackWaypoint;
import app.route.trend.TrackMath;
import app.route.trend.TrendSet;

/** 
 * The speed tracker determines the speed of the GPS users based on a tracked Waypoint 
 * or on a POI.
 */
public class SpeedTracker {

	private TrendSet route;
	private double lastDistance = -1;
	private long lastTime = -1;
	
	/**
	 * min displacement before speed <b>rises</b>
	 */
	private int minDelta;
	
	/**
	 * Number of approach samples required before speeding can be reported; count moves between 0
	 * and this value.
	 */
	private int maxCount;
	private int count;
	
	private double speed;

	private SpeedScaler limiter;
	
	public SpeedTracker (SpeedScaler limiter)
	{
		this (10, 3, limiter);
	}
	
	public SpeedTracker (int minMovePerSample, int minCount, SpeedScaler limiter)
	{
		this.minDelta = minMovePerSample;
		this.maxCount = minCount;
		this.limiter = limiter;
	}
	
	private boolean ensureRoute (TrackWaypoint poi)
	{
		if (route == null || route.getOrigin() != poi.getLocation().getPoint().copy())
		{
			TrendSet set2 = TrackMath.computeTrend(poi.getLocation().getPoint().copy(), poi.getSource().findSamples(poi.getLocation().getPoint().copy()));
			route = set2;
		}
		return route != null;
	}

	/**
	 * @param distance	the current distance
	 * @param time		in millis
	 * @return the snapshot with the limit violation, distance and speed
	 */
	private NavSnapshot update (long time, double distance, boolean reliable)
	{
		NavSnapshot ret = null;	
		
		boolean speedUpdated = false;
		// A negative lastDistance marks that no sample exists yet, so the first call only stores
		// the baseline.
		if (lastDistance >= 0)
		{
			double delta = lastDistance - distance;
			double absDelta = delta;
			// ignore direction
			if (absDelta < 0) { absDelta *= -1; }
			
			// 	ignore small 
			if (absDelta > minDelta) 
			{
				if (delta > 0)
				{
					speedUpdated = true;
					if (count < maxCount) {
						count++;
					}
					
					absDelta *= 1000; // time is in millis
					long dT = time - lastTime;
					speed = absDelta / dT;
				}
				else
				{
					// Moving away lowers the counter and leaves speedUpdated false, so this sample
					// cannot report speeding.
					if (count > 0) {
						count--;
					}
				}
				lastDistance = distance;
				lastTime = time;
			}
			else
			{
				speedUpdated = true;
			}
		}
		else // init
		{			
			lastDistance = distance;
			lastTime = time;
			speedUpdated = true;
		}
		
		boolean speeding = speedUpdated && (count >= maxCount) && !reliable;
		boolean violation = speeding;
		if (speeding && (limiter != null))
		{
			// With a limiter, speeding becomes a violation only when the distance is under the
			// scaled speed. For example, factor 10 and minimum 50 give 150 for speed 15.
			violation = (distance < limiter.scale(speed));
		}
		
		ret = new NavSnapshot(violation, distance, speed, speeding);

		return ret;
	}
	
	public NavSnapshot check (long now, Coordinate gpsNow, Poi poi)
	{
		NavSnapshot ret = null;
		
		if (poi instanceof TrackWaypoint)
		{
			TrackWaypoint twp = (TrackWaypoint)poi;
			if (ensureRoute(twp))
			{
				TrendSet novom = twp.getSource().getNearestCache().nearestPosition(gpsNow, IdSequence.first);
				if (novom != null)
				{
					// Only positions whose preferred index lies before the waypoint's are
					// measured, using the offset difference; otherwise null is returned.
					if (novom.getPreferred().getIndex() < route.getPreferred().getIndex())
					{
						ret = update(now, Math.abs(novom.getPreferred().getOffset() - route.getPreferred().getOffset()), novom.isReliable());
					}
				}
			}
		}
		else 
		{
			ret = update(now, poi.getLocation().getPoint().copy().distanceTo(gpsNow), false);
		}
		return ret;
	}
}
