package k.a.f0.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.geo.Coordinate;
import app.track.TrackPoint;
import app.util.IntSpan;
import app.util.ObjectList;

public class SegmentIndexTest {

	private static boolean has(ObjectList<IntSpan> spans, int index) {
		for (IntSpan s : spans) {
			if (s.start <= index && index <= s.end) return true;
		}
		return false;
	}

	/** The grid finds the track points near a position, the long step that crosses cells
	 * without a point in them, and, far from the track, the nearest indexed cell. */
	@Test
	public void gridFindsNearbyPointsCrossedCellsAndTheNearestCell() {
		ObjectList<TrackPoint> points = new ObjectList<TrackPoint>();
		for (int i = 0; i <= 20; i++) {
			// Points 0 to 20 run north along 11° E, 0.005° apart, from 47.0 to 47.1.
			points.add(new TrackPoint(new Coordinate(47.0 + 0.005 * i, 11.0, 0f), null, null));
		}
		// Point 21 lies 0.2° east of point 20: the long step that crosses empty cells.
		points.add(new TrackPoint(new Coordinate(47.1025, 11.2, 0f), null, null));
		points.add(new TrackPoint(new Coordinate(47.1025, 11.215, 0f), null, null));
		SegmentIndex index = new SegmentIndex(points);

		ObjectList<IntSpan> near = index.findNearby(47.055, 11.005, null);
		assertTrue(has(near, 10) && has(near, 11));
		assertFalse(has(near, 0) || has(near, 20) || has(near, 21));

		// Midway along the step from point 20 to 21 the only match is that step.
		ObjectList<IntSpan> crossed = index.findNearby(47.1025, 11.105, null);
		assertEquals(1, crossed.size());
		assertTrue(has(crossed, 21));

		// Far from the track, point 22, the most easterly, lies in the nearest indexed cell.
		ObjectList<IntSpan> far = index.findNearby(48.0, 12.0, null);
		assertTrue(has(far, 22));
		assertFalse(has(far, 10));
	}
}
