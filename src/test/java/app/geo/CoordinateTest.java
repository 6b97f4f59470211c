package app.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CoordinateTest {
	/** Each text format the app writes reads back to the same value. */
	@Test
	public void formattedCoordinatesParseBack() {
		for (int format : new int[] { 1, 2, 4 }) {
			String text = Coordinate.formatCoordinate(-12.508333, format);
			// The 3e-4° tolerance absorbs the rounding of each format.
			assertEquals(text, -12.508333, Coordinate.parseCoordinate(text), 3e-4);
		}
		// 0.508333° = 30.49998' = 30' 29.9988", shown as 29.999. The sign goes before the degrees.
		assertEquals("-12:30:29.999", Coordinate.formatCoordinate(-12.508333, 4));
		// Each of these must throw IllegalArgumentException.
		for (String bad : new String[] { "12:3", "05:30", "12:60", "181:00", "12:30:5x" })
			try {
				Coordinate.parseCoordinate(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
	}

	/** Zurich to Bern is about 95 km, bearing about 240°. */
	@Test
	public void distanceAndBearingBetweenTwoPlaces() {
		Coordinate zurich = new Coordinate(47.3769, 8.5417, 0), bern = new Coordinate(46.9480, 7.4474, 0);
		// Distance in metres within 1.5 km. Bearing in degrees within 2.
		assertEquals(95500, zurich.distanceTo(bern), 1500);
		assertEquals(241, zurich.bearingTo(bern), 2);
		// The box is given by its north-west (48, 7) and south-east (46, 9) corners.
		assertTrue(new Coordinate(47, 8, 0).isInsideBox(new Coordinate(48, 7, 0), new Coordinate(46, 9, 0)));
		assertFalse(new Coordinate(45, 8, 0).isInsideBox(new Coordinate(48, 7, 0), new Coordinate(46, 9, 0)));
	}
}
