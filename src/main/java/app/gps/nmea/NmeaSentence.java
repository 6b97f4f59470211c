/*
 * Holds the state of one NMEA fix, shared by the GGA and RMC parsers and exposed through
 * TrackState. Numeric fields use -1 for unknown, and mergeFrom copies only known values, which
 * lets NmeaReader build each fix by layering a new sentence over the previous one. The static
 * helpers turn NMEA time, coordinate and hemisphere text into numbers and throw
 * IllegalArgumentException on bad input.
 */
package app.gps.nmea;

import app.geo.Coordinate;
import app.geo.Label;
import app.track.TrackState;
import app.util.TextUtils2;

import shared.onyx.lang.StringTable;

public abstract class NmeaSentence implements TrackState {
    protected float altitude = -1.0f;
    protected boolean complete = false;
    protected float hdop = -1.0f;
    protected boolean fresh = false;
    protected Coordinate position = new Coordinate(0.0d, 0.0d, -1.0f);
    protected int quality = -1;
    protected int satellites = -1;
    protected float speed = -1.0f;

    public abstract TrackState copy();

    public abstract boolean parseField(int index, String value);

    public abstract void setComplete(boolean complete);

    public String getTypeName() {
        return "NOT";
    }

    @Override
    public Label getLabel() {
        return null;
    }

    @Override
    public int getSequence() {
        return 0;
    }

    @Override
    public Integer getRouteId() {
        return null;
    }

    /**
     * There is no range check, so a non-digit gives a value outside 0 to 9.
     */
    public static final int digitValue(char c) {
        return c - '0';
    }

    /**
     * Splits hhmmss into hours, minutes and seconds; e.g. "123519" gives [12, 35, 19]. Characters
     * after the sixth are ignored, and strings shorter than six characters throw.
     */
    public static final int[] parseTime(String time) {
        int[] iArr = new int[3];
        if (time.length() >= 6) {
            iArr[0] = digitValue(time.charAt(0)) * 10;
            iArr[0] = iArr[0] + digitValue(time.charAt(1));
            iArr[1] = digitValue(time.charAt(2)) * 10;
            iArr[1] = iArr[1] + digitValue(time.charAt(3));
            iArr[2] = digitValue(time.charAt(4)) * 10;
            iArr[2] = iArr[2] + digitValue(time.charAt(5));
            return iArr;
        }
        throw new IllegalArgumentException(TextUtils2.substitute(StringTable.invalidTimeFormat, new String[]{time}));
    }

    /**
     * The first degreeDigits characters are whole degrees and the rest are minutes; e.g.
     * "4807.038" with 2 gives 48 + 7.038/60 = 48.1173, and "01131.000" with 3 gives 11.5167.
     */
    public static final float parseCoordinate(String value, int degreeDigits) {
        return Integer.parseInt(value.substring(0, degreeDigits)) + (Float.parseFloat(value.substring(degreeDigits)) / 60.0f);
    }

    /**
     * N and E keep the sign, S and W negate it, and any other letter throws.
     */
    public static final float applyHemisphere(float value, char hemisphere) {
        if (hemisphere != 'E' && hemisphere != 'N') {
            if (hemisphere == 'S' || hemisphere == 'W') {
                return -1.0f * value;
            }
            throw new IllegalArgumentException(TextUtils2.substitute(StringTable.invalidHemisphere, new String[]{"" + hemisphere}));
        }
        return value;
    }

    /**
     * Values at or below -1 count as missing and leave this object's value, as do NaN floats,
     * because the comparison is negated. For example, merging satellites -1 over 7 keeps 7, while
     * merging 9 sets 9. Latitude and longitude are taken only when the source Coordinate reports
     * itself valid.
     */
    public void mergeFrom(NmeaSentence nmeaSentence) {
        if (nmeaSentence.position.isValid()) {
            this.position.setLatitude(nmeaSentence.position.getLatitude());
            this.position.setLongitude(nmeaSentence.position.getLongitude());
        }
        if (nmeaSentence.position.getAltitude() != -1.0f) {
            this.position.setAltitude(nmeaSentence.getPosition().getAltitude());
        }
        int newQuality = nmeaSentence.quality;
        if (newQuality <= -1) {
            newQuality = this.quality;
        }
        this.quality = newQuality;
        int newSatellites = nmeaSentence.satellites;
        if (newSatellites <= -1) {
            newSatellites = this.satellites;
        }
        this.satellites = newSatellites;
        float newHdop = nmeaSentence.hdop;
        if (!(newHdop > -1.0f)) {
            newHdop = this.hdop;
        }
        this.hdop = newHdop;
        float newSpeed = nmeaSentence.speed;
        if (!(newSpeed > -1.0f)) {
            newSpeed = this.speed;
        }
        this.speed = newSpeed;
        float newAltitude = nmeaSentence.altitude;
        if (!(newAltitude > -1.0f)) {
            newAltitude = this.altitude;
        }
        this.altitude = newAltitude;
    }

    @Override
    public boolean isActive() {
        return this.fresh;
    }

    @Override
    public boolean isPaused() {
        return this.complete;
    }

    @Override
    public final Coordinate getPosition() {
        return this.position;
    }

    @Override
    public float getSpeed() {
        // Fix's getSpeed is the hdop: stored divided by 100 by setHdop, so the getter scales it back.
        return this.hdop * 100.0f;
    }

    @Override
    public int getSatelliteCount() {
        return this.satellites;
    }

    @Override
    public float getBearing() {
        // The altitude field holds the course (RMC field 8).
        return this.altitude;
    }

    @Override
    public int getQuality() {
        // A non-positive HDOP is treated as absent, so the grade then comes from the satellite
        // count alone.
        boolean hasHdop = this.hdop > 0.0f;
        // Either a low HDOP or enough satellites raises the grade; e.g. HDOP 2.5 with 3 satellites
        // fails this test and passes the next one, giving 3.
        if (hasHdop && this.hdop < 2.0f || this.satellites > 5) {
            return 4;
        }
        if (hasHdop && this.hdop < 3.0f || this.satellites > 4) {
            return 3;
        }
        if (hasHdop && this.hdop < 6.0f || this.satellites > 3) {
            return 2;
        }
        return ((hasHdop && this.hdop < 20.0f) || this.satellites > 2) ? 1 : 0;
    }

    @Override
    public float getAccuracy() {
        // Fix's getAccuracy is the speed.
        return this.speed;
    }

    @Override
    public boolean isFixed() {
        double latitude = this.position.getLatitude();
        double longitude = this.position.getLongitude();
        // Any coordinate more than 0.1 degrees from zero counts as fixed, so the initial (0, 0)
        // position and points near it read as unfixed.
        return latitude > 0.1d || longitude > 0.1d || latitude < -0.1d || longitude < -0.1d;
    }

    /**
     * Raw fix-type value set by the parsers (-1 to 3), unlike the grade that getQuality derives.
     */
    public int getQuality2() {
        return this.quality;
    }

    @Override
    public String toString() {
        return getTypeName() + " loc(" + getPosition() + ") Qy(" + getQuality2() + ") Pr(" + getSpeed() + ") Sat(" + getSatelliteCount() + ")";
    }

    /**
     * Clears only the flags; position and measurements stay for the next merge.
     */
    public void reset() {
        this.fresh = false;
        this.complete = false;
    }

    public void setAltitude(float f) {
        this.altitude = f;
    }

    /**
     * Replaces the Coordinate reference, so later parsing writes into the object passed in.
     */
    public final void setPosition(Coordinate coordinate) {
        this.position = coordinate;
    }

    public void setHdop(float f) {
        this.hdop = f / 100.0f;
    }

    public void setSpeed(float f) {
        this.speed = f;
    }
}
