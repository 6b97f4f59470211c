package app.gps.nmea;

import app.geo.Coordinate;
import app.geo.Label;
import app.track.TrackState;
import app.util.TextUtils2;

import shared.onyx.lang.StringTable;

/**
 * Common state of a parsed NMEA sentence; -1 marks a value not yet reported.
 */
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

    public abstract boolean parseField(int i, String str);

    public abstract void setComplete(boolean z);

    public String getTypeName() {
        return "NOT";
    }

    @Override // app.track.TrackState
    public Label getLabel() {
        return null;
    }

    @Override // app.track.TrackState
    public int getSequence() {
        return 0;
    }

    @Override // app.track.TrackState
    public Integer getRouteId() {
        return null;
    }

    public static final int digitValue(char c) {
        return c - '0';
    }

    public static final int[] parseTime(String str) {
        int[] iArr = new int[3];
        if (str.length() >= 6) {
            iArr[0] = digitValue(str.charAt(0)) * 10;
            iArr[0] = iArr[0] + digitValue(str.charAt(1));
            iArr[1] = digitValue(str.charAt(2)) * 10;
            iArr[1] = iArr[1] + digitValue(str.charAt(3));
            iArr[2] = digitValue(str.charAt(4)) * 10;
            iArr[2] = iArr[2] + digitValue(str.charAt(5));
            return iArr;
        }
        throw new IllegalArgumentException(TextUtils2.substitute(StringTable.invalidTimeFormat, new String[]{str}));
    }

    public static final float parseCoordinate(String str, int i) {
        // NMEA gives degrees then minutes; e.g. "4807.038" with 2 degree digits gives 48 +
        // 7.038/60 = 48.1173.
        return Integer.parseInt(str.substring(0, i)) + (Float.parseFloat(str.substring(i)) / 60.0f);
    }

    public static final float applyHemisphere(float f, char c) {
        if (c != 'E' && c != 'N') {
            if (c == 'S' || c == 'W') {
                return -1.0f * f;
            }
            throw new IllegalArgumentException(TextUtils2.substitute(StringTable.invalidHemisphere, new String[]{"" + c}));
        }
        return f;
    }

    public void mergeFrom(NmeaSentence nmeaSentence) {
        if (nmeaSentence.position.isValid()) {
            this.position.setLatitude(nmeaSentence.position.getLatitude());
            this.position.setLongitude(nmeaSentence.position.getLongitude());
        }
        // The -1 marker is compared exactly, so only genuinely reported altitudes overwrite.
        if (nmeaSentence.position.getAltitude() != -1.0f) {
            this.position.setAltitude(nmeaSentence.getPosition().getAltitude());
        }
        int i = nmeaSentence.quality;
        if (i <= -1) {
            i = this.quality;
        }
        this.quality = i;
        int i2 = nmeaSentence.satellites;
        if (i2 <= -1) {
            i2 = this.satellites;
        }
        this.satellites = i2;
        float f = nmeaSentence.hdop;
        // The negated comparison also keeps the old value when the new one is NaN.
        if (!(f > -1.0f)) {
            f = this.hdop;
        }
        this.hdop = f;
        float f2 = nmeaSentence.speed;
        if (!(f2 > -1.0f)) {
            f2 = this.speed;
        }
        this.speed = f2;
        float f3 = nmeaSentence.altitude;
        if (!(f3 > -1.0f)) {
            f3 = this.altitude;
        }
        this.altitude = f3;
    }

    @Override // app.track.TrackState
    public boolean isActive() {
        return this.fresh;
    }

    @Override // app.track.TrackState
    public boolean isPaused() {
        return this.complete;
    }

    @Override // app.track.TrackState
    public final Coordinate getPosition() {
        return this.position;
    }

    @Override // app.track.TrackState
    public float getSpeed() {
        // Fix's getSpeed is the hdop: stored divided by 100 by setHdop, so the getter scales it back.
        return this.hdop * 100.0f;
    }

    @Override // app.track.TrackState
    public int getSatelliteCount() {
        return this.satellites;
    }

    @Override // app.track.TrackState
    public float getBearing() {
        // The altitude field holds the course (RMC field 8).
        return this.altitude;
    }

    @Override // app.track.TrackState
    public int getQuality() {
        boolean z = this.hdop > 0.0f;
        // Either a good hdop or enough satellites qualifies a level; e.g. 6 satellites give 4
        // whatever the hdop.
        if (z && this.hdop < 2.0f || this.satellites > 5) {
            return 4;
        }
        if (z && this.hdop < 3.0f || this.satellites > 4) {
            return 3;
        }
        if (z && this.hdop < 6.0f || this.satellites > 3) {
            return 2;
        }
        return ((z && this.hdop < 20.0f) || this.satellites > 2) ? 1 : 0;
    }

    @Override // app.track.TrackState
    public float getAccuracy() {
        // Fix's getAccuracy is the speed.
        return this.speed;
    }

    @Override // app.track.TrackState
    public boolean isFixed() {
        double latitude = this.position.getLatitude();
        double longitude = this.position.getLongitude();
        // A position within 0.1 degrees of 0,0 counts as no fix, since the initial position is
        // 0,0.
        return latitude > 0.1d || longitude > 0.1d || latitude < -0.1d || longitude < -0.1d;
    }

    public int getQuality2() {
        return this.quality;
    }

    @Override
    public String toString() {
        return getTypeName() + " loc(" + getPosition() + ") Qy(" + getQuality2() + ") Pr(" + getSpeed() + ") Sat(" + getSatelliteCount() + ")";
    }

    public void reset() {
        this.fresh = false;
        this.complete = false;
    }

    public void setAltitude(float f) {
        this.altitude = f;
    }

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
