package app.location2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtmConverterTest {
	// Expected values from the Krüger series for WGS84, zone 32 (central meridian 9° E).
	@Test
	public void wgs84PointToUtm() {
		// 47.5 and 8.25 are exact in float, so only the conversion's own error counts against the
		// 1 m tolerance.
		UtmCoordinate utm = UtmConverter.toUtm(0, 47.5f, 8.25f);
		assertEquals(32, utm.zone);
		assertEquals('T', utm.band);
		assertEquals(443515.07, utm.easting, 1.0);
		assertEquals(5261002.31, utm.northing, 1.0);
	}
}
