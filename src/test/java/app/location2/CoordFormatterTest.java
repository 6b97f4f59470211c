package app.location2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.geo.Coordinate;

public class CoordFormatterTest {
	/** The same point as degrees-minutes-seconds, as decimal minutes and in the Swiss grid. */
	@Test
	public void formatsAPointInSeveralFormats() {
		Coordinate p = new Coordinate(47.123456, 8.25125, 0);
		// DMS seconds are cut to whole: 0.123456 deg = 7.40736' = 7' 24.4" shows as 24, and
		// 0.25125 deg = 15.075' = 15' 4.5" shows as 04.
		assertEquals("47:07:24,8:15:04", CoordFormatter.formatCoords(1, p));
		assertEquals("47:07.40736,8:15.075", CoordFormatter.formatCoords(2, p));
		assertEquals("47.1234,8.2512", CoordFormatter.formatCoords(3, p));
		double[] ch = SwissGridConverter.toSwissCoords(47.123456, 8.25125);
		assertEquals((int) ch[1] + "," + (int) ch[0], CoordFormatter.formatCoords(6, p));
		// A latitude of 0 reads as undefined even with a longitude.
		assertEquals("Undefined", CoordFormatter.describe(new Coordinate(0, 8, 0)));
	}
}
