package app.airspace;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.geo.Coordinate;
import app.track.TrackPoint;

public class GeoUtilsTest {

	private static TrackPoint point(double latitude, double longitude) {
		return new TrackPoint(new Coordinate(latitude, longitude, 0f), null, null);
	}

	/** A point one degree beside the middle of a two-degree segment is one degree away from it. */
	@Test
	public void pointDistanceMeasuresThePointToTheSegment() {
		assertEquals(1.0, GeoUtils.pointDistance(point(0, 0), point(0, 2), point(1, 1)), 1e-9);
	}
}
