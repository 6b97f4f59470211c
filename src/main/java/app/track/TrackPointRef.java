/*
 * Track points copied from another track that keep a reference to that source track, so the copies
 * can be found and removed later. copyPoints appends or prepends such references, all with one
 * shared timestamp, and can also copy the source's waypoints into dest's markers.
 * removeCopiedPoints removes the most recent consecutive run of references to a given source from
 * dest's points and markers.
 */
package app.track;

import app.util.ObjectList;

public class TrackPointRef extends TrackPoint {
	public Track track;

	/**
	 * A null label leaves fields unset, and the next line then shares the source point's
	 * PointFields object, not a copy.
	 */
	public TrackPointRef(Track source, TrackPoint pt) {
		super(pt, null, null);
		fields = pt.fields;
		track = source;
	}

	public static void copyPoints(Track dest, Track source, boolean append,
			boolean toMarkers) {
		int nSource = source.getPointCount();
		int nDest = dest.getPointCount();

		// The shared time is the last dest point's time when appending, the first one's when
		// inserting, or the current epoch second when dest is empty.
		long ts = nDest > 0 ? dest.getPoint(append ? dest.getPointCount() - 1
				: 0).time : System.currentTimeMillis() / 1000L;

		for (int i = 0; i < nSource; i++) {
			TrackPoint pt = new TrackPointRef(source, source.getPoint(i));
			pt.time = ts;
			if (append) {
				dest.addPointRaw(pt);
			} else {
				// Inserting each point at its source index keeps the source order in front of dest.
				dest.insertPoint(pt, i);
			}
		}

		if (toMarkers) {
			int nWaypoints = source.getWaypointCount();
			for (int i = 0; i < nWaypoints; i++) {
				TrackPoint pt = new TrackPointRef(source, source.getWaypoint(i));
				dest.data.markers.add(pt);
			}
		}
	}

	public static int removeCopiedPoints(Track dest, Track source) {
		if (dest.data.points.size() == 0) {
			return removeLastRun(dest.data.markers, source);
		}
		return removeLastRun(dest.data.points, source)
				+ removeLastRun(dest.data.markers, source);
	}

	/**
	 * Removes the last run of consecutive references to the given source track
	 * and returns the number of removed points.
	 */
	private static int removeLastRun(ObjectList<TrackPoint> points, Track source) {
		// Scans backward. The first match fixes last, and the next non-match ends the run with
		// index at its first element; reaching the front sets index to 0. With [A, R, R, B, R],
		// where R refers to source, only index 4 is removed and 1 is returned. Without any match,
		// nothing is removed and 0 is returned.
		int index = points.size();
		if (index == 0) {
			return 0;
		}
		index--;
		int last = -1;
		while (true) {
			if (index < 0) {
				index = 0;
				break;
			}
			Object pt = points.elementAt(index);
			if (pt instanceof TrackPointRef && ((TrackPointRef) pt).track == source) {
				if (last < 0) {
					last = index;
				}
			} else if (last >= 0) {
				index++;
				break;
			}
			index--;
		}
		if (last >= 0) {
			int count = last - index + 1;
			points.subList(index, index + count).clear();
			return count;
		}
		return 0;
	}

	/**
	 * Every instance returns the same hash code.
	 */
	public int hashCode() {
		return 0;
	}
}
