package app.location2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SwissGridConverterTest {
	/** swisstopo's worked example: 46°2'38.87" N, 8°43'49.79" E is E 699999.76, N 99999.97. */
	@Test
	public void wgs84PointToSwissGridAndBack() {
		double lat = 46 + 2 / 60d + 38.87 / 3600, lon = 8 + 43 / 60d + 49.79 / 3600;
		double[] ch = SwissGridConverter.toSwissCoords(lat, lon);
		assertEquals(699999.76, ch[0], 1.0);
		assertEquals(99999.97, ch[1], 1.0);
		// The inverse starts from the rounded grid point, 0.24 m and 0.03 m off the example, hence
		// a 2e-5 degree tolerance.
		double[] back = SwissGridConverter.toLatLon(700000, 100000);
		assertEquals(lat, back[0], 2e-5);
		assertEquals(lon, back[1], 2e-5);
		// The digits are cut, not rounded: 699999.76 gives 699999.
		assertEquals("E 699999 N 99999", SwissGridConverter.toSwissString(lat, lon, ' '));
	}
}
