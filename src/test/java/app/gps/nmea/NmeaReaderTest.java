package app.gps.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class NmeaReaderTest {
	static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";

	/** A receiver's stream: a sentence with a wrong checksum is dropped, the next good one is the fix. */
	@Test
	public void readsTheFirstFixWithAGoodChecksumFromAStream() throws Exception {
		// The latitude is changed but the "*47" checksum is kept, so this first line fails the
		// check and is dropped. The good GGA comes fourth, after three GSV lines.
		StringBuilder lines = new StringBuilder(GGA.replace("4807", "4907")).append("\r\n");
		for (int i = 0; i < 12; i++)
			lines.append(i == 3 ? GGA : "$GPGSV,3,1,11,03,03,111,00*74").append("\r\n");
		NmeaReader reader = new NmeaReader();
		reader.setStream(new ByteArrayInputStream(lines.toString().getBytes("US-ASCII")));
		NmeaSentence fix = (NmeaSentence) reader.open();
		// 4807.038 means 48° 7.038', that is 48 + 7.038 / 60 = 48.1173.
		assertEquals(48.1173, fix.getPosition().getLatitude(), 1e-4);
		assertEquals(8, fix.getSatelliteCount());

		// A wrong checksum gives no fix at all.
		assertNull(new NmeaReader().parseBatch(new String[] { GGA.replace("*47", "*48") }));
		// No '$' and no checksum are accepted here. RMC's position replaces GGA's, while GGA's
		// altitude stays.
		NmeaSentence merged = new NmeaReader().parseBatch(new String[] { GGA.substring(1),
			"GPRMC,123520,A,3351.000,S,07030.000,W,010.0,084.4,230394,003.1,W" });
		assertEquals(-33.85, merged.getPosition().getLatitude(), 1e-4);
		assertEquals(545.4, merged.getPosition().getAltitude(), 1e-3);
	}
}
