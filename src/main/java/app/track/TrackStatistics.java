/*
 * Derives distance, ascent and descent with their durations, speed values, cadence and duration
 * for one Track from its point and marker lists. Callers feed it step by step. updateRate
 * estimates a pending horizontal distance and the recent rise or fall, update folds a running
 * altitude total into ascent or descent, and addDistance commits distance to the base total. Max
 * speed and duration are computed on first request and cached in fields. Altitude and time lookups
 * go through nearestPoint, which stores the chosen point and coordinate in the track's
 * pendingStart and point fields.
 */
package app.track;

import app.util.MathUtil;
import app.util.ObjectList;
import filter.ScaledFilter;

import app.geo.Coordinate;

/**
 * Centralizes the distance calculation for a given track.
 * 
 */
public class TrackStatistics {
	/**
	 * Holds the last total passed to update; updateRate measures new altitudes against it, and
	 * setStartDistance fills it only while it is 0.
	 */
	public float lastDistance;
	/** The base distance */
	public float totalDistance;
	/** Estimated distance of most recent point */
	public float pendingDistance;
	public float recentRise; 
	public float recentFall;
	/** Accumulated ascent and descent */
	public float ascent, descent;
	/**
	 * The ascent or descent start point whose pending time is currently being measured.
	 */
	private TrackPoint referencePoint;
	private TrackPoint ascentPoint = null;
	private TrackPoint descentPoint = null;
	public long ascentTimeMs;
	public long descentTimeMs;
	/**
	 * Time from the current segment start to the latest point, added to the committed totals once
	 * the next segment starts.
	 */
	private long pendingAscentMs;
	private long pendingDescentMs;
	
	/**
	 * -1 means not yet computed; the value is in seconds.
	 */
	private int cachedDuration = -1;
	private Track track;
	/**
	 * In seconds, like point times; getDuration measures a stopped track's open time from here.
	 */
	private long lastTimestamp;
	/**
	 * 0 means not yet computed, so a track whose maximum is 0 recomputes on every call.
	 */
	private float cachedMaxSpeed;
	
	public TrackStatistics(Track track) {
		this.track = track;
		// Divided by 1000 to match the seconds used by point times.
		this.lastTimestamp = track.getCreatedTime() / 1000;
	}
	
	/**
	 * Sums the positive altitude steps of a profile ordered by distance up to maxDistance,
	 * prorating the step that crosses it. For (0 m, 100), (1000 m, 150) and (2000 m, 250) with
	 * limit 1500, the sum is 50 plus 100/1000*500 = 50, so it returns 100. The result is truncated
	 * to int.
	 */
	public static int ascentUpTo(ObjectList<ProfilePoint> profile, float maxDistance) {
		float goodAscent, totalAscent;
		int size, i;
		ProfilePoint prev, now;
		float deltaAlt, distance, distanceDiff;
		
		goodAscent = 0;
		totalAscent = 0;
		size = profile.size();
		Object[] data = profile.getArray();
		if(size > 0) {
			prev = (ProfilePoint) data[0];
			i=0;
			while(i < size) {							
				now = (ProfilePoint)data[i];
				deltaAlt = now.altitude - prev.altitude;
				distance = now.distance;
				distanceDiff = distance - prev.distance;
				
				if(distance >= maxDistance) {
					if(deltaAlt > 0) {
						deltaAlt = (deltaAlt / distanceDiff) * (maxDistance - prev.distance);					
					}
					if(deltaAlt > 0) {
						return (int) (totalAscent + deltaAlt);
					}
					return (int) totalAscent; 
				} else {
					if(deltaAlt > 0) {
						totalAscent += deltaAlt;
					} else {
						// Deferred last good ascent
						if(i == (size-1)) {
							goodAscent = totalAscent;
						}
					}
				}						
				prev = now;
				++i;
			}		
			prev = profile.elementAt(size - 1);
		}
		
		// If the profile ends before maxDistance, the whole accumulated ascent is returned.
		return (int) totalAscent;
	}
	
	private static void computeSpeeds(
			ObjectList<TrackPoint> points, float[] speeds, int[] maxSpeed) {
		// Each point i is compared with point i+step, so with step 3 point 5 is paired with point
		// 8.
		int step = sampleInterval(points);
		// How long to bridge gaps
		final int MAXTIME = 100 * step;		

		int i0, i1;
		float maxSpeed10;

		final Object[] trkData = points.getArray();
		int size, averageSize;

		averageSize = MathUtil.max(5, step);
		ScaledFilter filter = new ScaledFilter(averageSize, 3);
		maxSpeed10 = 0;
		size = points.size();
		i0 = -1;
		// Once i+step passes the end, or p1 is a new-segment command, i0 pins the partner index
		// there until i reaches it. At that point p0 == p1, which resets the filter and unpins the
		// partner. The first entry of speeds is never written.
		for (int i = 1; i < size; i++) {
			i1 = i + step;
			if (i1 >= size) {
				i0 = size - 1;
			}
			if (i0 >= 0) {
				i1 = i0;
			}

			TrackPoint p0 = (TrackPoint) trkData[i];
			TrackPoint p1 = (TrackPoint) trkData[i1];

			if (p0 == p1) {
				// Reset filter on vertex point 
				filter = new ScaledFilter(averageSize, 3);
				i0 = -1;
			} else {
				if ((i0 == -1) && p1.isNewSegment()) {
					i0 = i1;
				}
				long dt = (p1.getTimeMillis() - p0.getTimeMillis()) / 1000L;

				// use the next point if gap is too big 
				if((i0 == -1) && (dt > MAXTIME)) {
					p1 = (TrackPoint) trkData[i+1];
					dt = (p1.getTimeMillis() - p0.getTimeMillis()) / 1000L;
				}

				int dx = (p1.altitude2 - p0.altitude2);
				// The altitude2 difference per second times 3.6 is smoothed by the filter; a dt
				// under one second feeds 0.
				float value = filter.filterValue(dt >= 1 ? ((float) dx / dt) * 3.6f : 0, 1);
				if (value > maxSpeed10) {
					maxSpeed10 = value;
				}
				if (speeds != null) {
					speeds[i] = value;
				}
			}			
		}
		// Stored as ten times the largest filtered value, truncated; 12.34 becomes 123.
		maxSpeed[0] = (int) (maxSpeed10 * 10.0f);
	}
	
	/**
	 * Determine sampling interval for speed calculation utility.
	 */	
	private static int sampleInterval(ObjectList<TrackPoint> tpts) {
		int step, size;
		
		size = tpts.size();
		step = MathUtil.min(20, size);
		if(tpts.size() >=3) {
			TrackPoint startPoint = tpts.elementAt(1);
			// Returns i-1 for the first point among indices 2 to min(20, size)-1 whose altitude2
			// is at least 100 above point 1's. For example, reaching +100 at index 3 gives 2;
			// otherwise the result is 3.
			for(int i=2; i < step; i++ ){
				TrackPoint pt2 = tpts.elementAt(i);
				if((pt2.altitude2 - startPoint.altitude2) >= 100) {
					return i-1; 
				}
			}			
		}
		return 3;		
	}
		
	/**
	 * A highlighted point wins. Otherwise the cached match index is used, and -1 triggers a
	 * nearest-point search. An index outside the list gives null.
	 */
	private TrackPoint resolvePoint(Coordinate coord) {
		TrackPoint hilite = this.track.getHighlight();
		if(hilite != null) {
			return hilite;
		}
		
		int currentMatch;
		TrackPoint result;
		ObjectList<TrackPoint> tpoints;
		
		tpoints = this.track.getPointList();
		currentMatch = this.track.getMatchIndex();
		if(currentMatch == -1) {
			currentMatch = TrackTools.findNearestIndex(coord, tpoints);
			// The nearest index is cached as selectedIndex, so later lookups can skip the search.
			this.track.data.selectedIndex = currentMatch;
		}
		
		// hilite is null here, so the default result is null.
		result = hilite;
		if((currentMatch != -1) && (tpoints != null) && tpoints.size() > currentMatch) {
			result = tpoints.elementAt(currentMatch);
		}			
		
		return result;
	}
	
	public static float[] cadenceArray(ObjectList<TrackPoint> points) {
		float[] result = new float[points.size()];
		if (points != null) {
			int nPoint = 0;
			// One entry per point, in list order.
			for (TrackPoint tpt : points) {
				result[nPoint++] = tpt.cadence;
			}
		}
		return result;
	}
	
	/**
	 * Looks up the track point for the given coordinate and caches it in the track.
	 */
	private TrackPoint nearestPoint(Coordinate coord) {
		TrackPoint result;
		
		// While a pending start exists and the stored coordinate is not near coord, the previous
		// result is returned; otherwise, including when no coordinate is stored, the point is
		// resolved again.
		if(this.track.pendingStart != null) {				
			if((this.track.point != null) && !this.track.point.isNear(coord)) {
				return this.track.pendingStart;
			}
		} 

		result = resolvePoint(coord);		
		
		this.track.pendingStart = result;
		this.track.point = coord;
		
		return result;
	}	
		
	public static float[] speedArray(ObjectList<TrackPoint> tpoints) {
		float[] values = new float[tpoints.size()];
		// The max-speed slot is discarded; only the per-point values are returned.
		computeSpeeds(tpoints, values, new int[1]);
		return values;
	}
		
	public void addDistance(float d) {
		// The pending estimate is dropped because the committed distance now replaces it.
		pendingDistance = 0;
		totalDistance += d;
	}
	
	public void setStartDistance(float start) {
		// Takes a start value only once; after that, update owns lastDistance.
		if(lastDistance == 0) {
			lastDistance = start;
		}
	}
	
	public void update(float totalAscent, TrackPoint point) {
		// The recent estimates from updateRate are cleared because this total now includes them.
		recentRise	= recentFall = 0;
		// A zero or negative delta goes to descent, so an unchanged total adds 0 there.
		float deltaAscent = totalAscent - lastDistance;
		lastDistance = totalAscent;
		
		if(deltaAscent > 0) {
			ascent += deltaAscent;
			// Update ascent segments
			if(ascentPoint == null) {
				ascentPoint = this.track.data.points.lastElement();
				if(ascentPoint.isNewSegment()) {
					ascentPoint = null;
				}
				descentPoint = null;
			}
			if(ascentPoint != null) {
				if(point != null) {
					// On the first call after a new start, the previous segment's pending time is
					// committed. Later calls measure from the start, so a start at 100 s and a
					// point at 160 s leave 60000 ms pending.
					if(referencePoint == ascentPoint) {
						pendingAscentMs = point.getTimeMillis() - ascentPoint.getTimeMillis();
					} else {
						ascentTimeMs += pendingAscentMs;
						pendingAscentMs = 0;
						referencePoint = ascentPoint;
					}
				}
			} 
		} else {
			descent += deltaAscent * -1;
			// Unlike ascent, a descent start is taken only when a point is given.
			if(descentPoint == null) {
				if(point != null) {
					descentPoint = this.track.data.points.lastElement();
					if(descentPoint.isNewSegment()) {
						descentPoint = null;
					}
					ascentPoint	= null;
				}
			}
			if(descentPoint != null && point != null) {				
				if(referencePoint == descentPoint) {
					// point is non-null here.
					pendingDescentMs = point.getTimeMillis() - descentPoint.getTimeMillis();
				} else {
					descentTimeMs += pendingDescentMs;
					pendingDescentMs = 0;
					referencePoint = descentPoint;
				}
			}
		}		
	}
	
	/**
	 * Updates the statistics so that they feature current rising/falling pattern and
	 * current position.
	 * 	
	 * @param c
	 */
	public void updateRate(Coordinate c) {
		Coordinate cPrev = (Coordinate) this.track.data.points.lastElement();
		if(cPrev != null) {
			// There is no rise or fall while lastDistance is still 0; from 500 to an altitude of
			// 512, recentRise is 12.
			float deltaAltitude = this.lastDistance != 0 ? (c.getAltitude() - this.lastDistance) : 0;
			float deltaHoriz = (float) c.greatCircleDistance(cPrev);
			
			if(deltaAltitude > 0) {
				this.recentRise = deltaAltitude;
				this.recentFall = 0;
			} else {
				this.recentFall = deltaAltitude * -1;
				this.recentRise = 0;
			}			
			// getDistance reports this on top of totalDistance until addDistance commits it.
			this.pendingDistance = deltaHoriz;
		}
	}	
	
	public float getMaxSpeed() {
		if (cachedMaxSpeed != 0) {
			return cachedMaxSpeed;
		}
		int[] maxSpeed = new int[1];
		computeSpeeds(this.track.data.points, null, maxSpeed);
		cachedMaxSpeed = maxSpeed[0];

		return maxSpeed[0];
	}

	/**
	 * Gets the current total ascent
	 */
	public float getCurrentAscent() {
		return this.recentRise + ascent;
	}

	/**
	 * The average counts only positive cadences, so 0, 80 and 90 give 85; with none it returns 0.
	 */
	public float getCadence(boolean max) {
		float result = 0;
		int count = 0;
		if (max) {
			for (TrackPoint tpt : track.data.points) {
				result = Math.max(tpt.cadence, result);
			}			
		} else {
			for (TrackPoint tpt : track.data.points) {
				if (tpt.cadence >0) {
					result += tpt.cadence;
					count++;
				}
			}			
			if (count > 0) {
				result /= count;
			}
		}
		return result;
	}
	
	public float getDistance() {
		return totalDistance + pendingDistance;
	}
	
	/**
	 * Gets the current total descent
	 */
	public float getCurrentDescent() {
		return this.recentFall + descent;
	}
	
	public float getAscent() {
		return this.ascent;
	}
	
	/**
	 * Points that are null or have time 0 are skipped; the sink's own index is returned.
	 */
	public int collect(TrackSink sink) {
		for(int i=0; i < track.getPointCount(); i++) {
			TrackPoint pt = track.getPoint(i);
			if(pt != null) {
				long millis = pt.getTimeMillis();
				if(millis != 0) {
					sink.addSample(millis, pt);
				}				
			}
		}
		return sink.getIndex();
	}
	
	public long getDuration() {	
		if (this.cachedDuration < 0) {
			long result = 0;
			Track t = this.track;			
			// With fewer than two points the cached duration is 0.
			if (this.track.getPointCount() > 1) {				
				if (this.track.data.stage >= 1) {
					// Sum up the time between marker pairs
					int nMarker = 0, count = this.track.data.markers.size();
					long timeStart, timeStop;
					Object[] data = this.track.data.markers.getArray();
						
					while(++nMarker < count) {
						TrackPoint pt = (TrackPoint) data[nMarker - 1];
						timeStart = pt.time;
						timeStop = ( (TrackPoint) data[nMarker] ).time;
						if(timeStop > timeStart && timeStop > 0 && timeStart > 0) {
							result += (timeStop - timeStart);
							lastTimestamp = timeStop;
						}
						++nMarker;
					}					
				} else {
					// Time between first and last point
					TrackPoint pt2 = t.getPoint(t.getPointCount() - 1);
					TrackPoint pt1 = t.getPoint(0);
					result = ( pt2.time - pt1.time ) ;
					result = result < 0 ? 0 : result;
					lastTimestamp = pt2.time;
				}
			}
			// Once computed, this value is reused by every later call.
			this.cachedDuration = (int) result;									
		}
		if (this.track.isStopped()) {
			long timeNow;
			// The open interval ends at the pause start, or at the current second when there is
			// none; the track's own duration is then subtracted.
			timeNow = this.track.getPauseStart() / 1000L;
			timeNow = timeNow <= 0 ? System.currentTimeMillis() / 1000L : timeNow; 
			return (timeNow - lastTimestamp) 
								+ this.cachedDuration - this.track.getDuration();			
		}		
		return this.cachedDuration;
	}
	
	public long getAscentTime() {
		long result;
		// Committed plus pending milliseconds, truncated to whole seconds.
		result = (ascentTimeMs + pendingAscentMs) / 1000;
		return result;
	}
	
	public long getDescentTime() {
		long result;
		result = (descentTimeMs + pendingDescentMs) / 1000;
		return result;
	}
	
	public float getBaseDistance() {
		return totalDistance;
	}
	
	public int getAltitude(Coordinate target) {
		TrackPoint point = nearestPoint(target);
		
		return point != null ? point.altitude2 : 0;
	}
	
	public int [] getAltitudeAndTime(Coordinate target) {
		int [] statsd = null;
		TrackPoint point = null;
		TrackPoint start = null;
		
		point = nearestPoint(target);
		if (point != null) {
			start = this.track.getPointList().elementAt(0);
			if (start != null) {
				statsd = new int[2];
				statsd[0] = point.altitude2;
				// The seconds since the track's first point; the array is null when no point was
				// found.
				statsd[1] = (int) ((point.getTimeMillis() - start.getTimeMillis()) / 1000L);
			}
		}
		
		return statsd;
	}
	
	public float getAverageSpeed(boolean maximum) {
		if (maximum) {
			return getMaxSpeed();
		}		
		// 3600/100f is 36, which is 3.6 times 10, matching the ten-times scaling of getMaxSpeed;
		// distance 1000 over duration 100 gives 360. A zero duration returns 0.
		return getDuration() > 0 ? 3600 / 100f * (getBaseDistance() / getDuration()) : 0;			
	}	
}
