package app.gps.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NmeaSentenceTest {

    /** Feeds the fields after the type tag, as NmeaReader does. */
    private static NmeaSentence parse(NmeaSentence sentence, String line) {
        String[] fields = line.substring(1).split(",", -1);
        for (int i = 1; i < fields.length; i++)
            sentence.parseField(i, fields[i]);
        sentence.setComplete(true);
        return sentence;
    }

    /** GGA gives position, altitude, quality, satellites and hdop; RMC, merged over it, position, speed and course. */
    @Test
    public void ggaThenRmcMakeOneFix() {
        NmeaSentence gga = parse(new GgaSentence(), "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47");
        assertEquals(48.1173, gga.getPosition().getLatitude(), 1e-4);
        assertEquals(11.516667, gga.getPosition().getLongitude(), 1e-4);
        assertEquals(545.4, gga.getPosition().getAltitude(), 1e-3);
        assertEquals(2, gga.getQuality2());
        assertEquals(8, gga.getSatelliteCount());
        assertEquals(4, gga.getQuality());
        assertTrue(gga.isPaused());

        NmeaSentence rmc = new RmcSentence();
        rmc.mergeFrom(gga);
        parse(rmc, "$GPRMC,123520,A,3351.000,S,07030.000,W,010.0,084.4,230394,003.1,W");
        assertEquals(-33.85, rmc.getPosition().getLatitude(), 1e-4);
        assertEquals(-70.5, rmc.getPosition().getLongitude(), 1e-4);
        assertEquals(5.144, rmc.getAccuracy(), 1e-3);
        assertEquals(84.4, rmc.getBearing(), 1e-3);
        assertEquals(545.4, rmc.getPosition().getAltitude(), 1e-3);
        assertEquals(8, rmc.getSatelliteCount());
        assertEquals(2, rmc.getQuality2());
        assertTrue(rmc.isActive() && rmc.isFixed());
    }

    /** A void RMC (status V, as NMEA 2.3 sends with dead-reckoning mode E) has no fix quality. */
    @Test
    public void aVoidRmcHasQualityZero() {
        NmeaSentence rmc = parse(new RmcSentence(), "$GPRMC,123520,V,3351.000,S,07030.000,W,010.0,084.4,230394,003.1,W,E");
        assertEquals(0, rmc.getQuality2());
    }
}
