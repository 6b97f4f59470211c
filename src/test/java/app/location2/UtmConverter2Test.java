package app.location2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtmConverter2Test {
	/** WGS84 to UTM (zone 32, Krüger series values) and back to the same point. */
	@Test
	public void wgs84PointToUtmAndBack() {
		double[] utm = UtmConverter2.latLonToUtm(47.5, 8.25);
		assertEquals(32, (int) utm[2]);
		assertEquals(443515.07, utm[0], 1.0);
		assertEquals(5261002.31, utm[1], 1.0);
		double[] back = UtmConverter2.zoneToLatLon(utm[0], utm[1], 32);
		assertEquals(47.5, back[0], 1e-5);
		assertEquals(8.25, back[1], 1e-5);
		assertEquals("32T 443515E 5261002N", UtmConverter2.formatUtm(47.5, 8.25, ' '));
	}

	/** MGRS of a southern point, and of a point in band P (8 to 16 degrees north), which reads back. */
	@Test
	public void mgrsOfASouthernPointAndOfBandP() throws Exception {
		assertEquals("34H  BH 59583 45888", UtmConverter2.formatMgrs(-33.9, 18.4, true, ' '));
		String mgrs = UtmConverter2.formatMgrs(12.0, 4.0, true, ' ');
		assertTrue(mgrs, mgrs.startsWith("31P"));
		double[] back = UtmConverter2.parseUtm(mgrs);
		assertEquals(12.0, back[0], 1e-4);
		assertEquals(4.0, back[1], 1e-4);
	}
}
