/*
 * Parses GPRMC fields: status, position, speed in knots, course and the mode indicator that
 * decides fix quality. Its setComplete sets the fresh flag, which isActive reports, instead of the
 * complete flag that GgaSentence sets.
 */
package app.gps.nmea;

import app.track.TrackState;

public class RmcSentence extends NmeaSentence {
    /**
     * Status letter from field 2, read when field 12 is parsed; neither copy nor mergeFrom carries
     * it over.
     */
    char status = ' ';

    @Override
    public boolean parseField(int index, String value) {
        if (value == null || value.length() == 0) {
            return false;
        }
        if (index == 0) {
            if (!value.equals("GPRMC")) {
                throw new RuntimeException("Invalid value 0 (typename): " + value);
            }
        } else if (index == 1) {
            // The result is discarded; the call only makes times shorter than six characters
            // throw, which drops the sentence.
            parseTime(value);
        } else if (index == 2) {
            this.status = value.charAt(0);
        } else if (index == 3) {
            this.position.setLatitude(NmeaSentence.parseCoordinate(value, 2));
        } else if (index == 4) {
            this.position.setLatitude(NmeaSentence.applyHemisphere((float) this.position.getLatitude(), value.charAt(0)));
        } else if (index == 5) {
            this.position.setLongitude(NmeaSentence.parseCoordinate(value, 3));
        } else if (index == 6) {
            this.position.setLongitude(NmeaSentence.applyHemisphere((float) this.position.getLongitude(), value.charAt(0)));
        } else if (index == 7) {
            // Converts knots to metres per second; e.g. 10 knots gives 5.144.
            this.speed = Float.parseFloat(value) * 0.5144F;
        } else if (index == 8) {
            this.altitude = Float.parseFloat(value);
        } else if (index != 9 && index != 10 && index != 11) {
            if (index != 12) {
                return true;
            }
            // Example: status 'A' with mode 'D' is neither void nor mode A, and the status is not
            // D, so quality becomes -1.
            char mode = value.charAt(0);
            // A void status ('V') gives quality 0; otherwise mode A gives quality 2, as does any
            // mode while status is 'D'.
            if (this.status == 'V') {
                this.quality = 0;
            } else if (mode != 'A' && this.status != 'D') {
                if (mode == 'N') {
                    this.quality = 0;
                } else if (mode == 'E') {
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

    @Override
    public TrackState copy() {
        NmeaSentence nmeaSentence = new RmcSentence();
        nmeaSentence.mergeFrom(this);
        nmeaSentence.complete = this.complete;
        nmeaSentence.fresh = this.fresh;
        return nmeaSentence;
    }

    @Override
    public void setComplete(boolean complete) {
        this.fresh = complete;
    }

    @Override
    public long getTime() {
        return -1;
    }

    @Override
    public float getDistance() {
        return 0.0f;
    }

    @Override
    public String getTypeName() {
        return "GPRMC";
    }
}
