package app.gps.nmea;

import app.track.TrackState;

/**
 * RMC sentence: position, speed and mode; setComplete marks it fresh rather than complete.
 */
public class RmcSentence extends NmeaSentence {
    char status = ' ';

    @Override // app.gps.nmea.NmeaSentence
    public boolean parseField(int i, String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        if (i == 0) {
            if (!str.equals("GPRMC")) {
                throw new RuntimeException("Invalid value 0 (typename): " + str);
            }
        } else if (i == 1) {
            // Only validates the time; the value is discarded.
            parseTime(str);
        } else if (i == 2) {
            this.status = str.charAt(0);
        } else if (i == 3) {
            this.position.setLatitude(NmeaSentence.parseCoordinate(str, 2));
        } else if (i == 4) {
            this.position.setLatitude(NmeaSentence.applyHemisphere((float) this.position.getLatitude(), str.charAt(0)));
        } else if (i == 5) {
            this.position.setLongitude(NmeaSentence.parseCoordinate(str, 3));
        } else if (i == 6) {
            this.position.setLongitude(NmeaSentence.applyHemisphere((float) this.position.getLongitude(), str.charAt(0)));
        } else if (i == 7) {
            // Knots converted to metres per second.
            this.speed = Float.parseFloat(str) * 0.5144F;
        } else if (i == 8) {
            // This field is written into altitude, as the code stands.
            this.altitude = Float.parseFloat(str);
        } else if (i != 9 && i != 10 && i != 11) {
            if (i != 12) {
                return true;
            }
            char charAt = str.charAt(0);
            // A void status ('V') gives quality 0; otherwise mode A gives quality 2, as does any
            // mode while status is 'D'.
            if (this.status == 'V') {
                this.quality = 0;
            } else if (charAt != 'A' && this.status != 'D') {
                if (charAt == 'N') {
                    this.quality = 0;
                } else if (charAt == 'E') {
                    this.quality = 1;
                } else {
                    this.quality = -1;
                }
            } else {
                this.quality = 2;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override // app.gps.nmea.NmeaSentence
    public TrackState copy() {
        NmeaSentence nmeaSentence = new RmcSentence();
        nmeaSentence.mergeFrom(this);
        nmeaSentence.complete = this.complete;
        nmeaSentence.fresh = this.fresh;
        return nmeaSentence;
    }

    @Override // app.gps.nmea.NmeaSentence
    public void setComplete(boolean z) {
        this.fresh = z;
    }

    @Override // app.track.TrackState
    public long getTime() {
        return -1;
    }

    @Override // app.track.TrackState
    public float getDistance() {
        return 0.0f;
    }

    @Override // app.gps.nmea.NmeaSentence
    public String getTypeName() {
        return "GPRMC";
    }
}
