/*
 * Parses the comma-separated fields of a GPGGA line into the shared NmeaSentence state: position,
 * fix-type quality, satellite count, HDOP and altitude. NmeaReader first merges the previous fix
 * into a new GgaSentence, then calls parseField once per field in ascending index order, then
 * calls setComplete, which here sets the complete flag that isPaused reports.
 */
package app.gps.nmea;

import app.track.TrackState;

public class GgaSentence extends NmeaSentence {
    /**
     * Returns false for a null or empty field and for the ignored fields 1, 11 and 12, and true
     * otherwise. A malformed number throws NumberFormatException, which NmeaReader catches as an
     * IllegalArgumentException, and the whole line is then dropped.
     */
    @Override
    public boolean parseField(int index, String value) {
        if (value == null || value.length() == 0) {
            return false;
        }
        switch (index) {
            case 0:
                if (!value.equals("GPGGA")) {
                    throw new IllegalArgumentException("Invalid value 0 (typename): " + value);
                }
                break;
            case 1:
                return false;
            case 2:
                this.position.setLatitude(NmeaSentence.parseCoordinate(value, 2));
                break;
            case 3:
                // The hemisphere letter only flips the sign of the latitude that field 2 set, so
                // this depends on fields arriving in index order; e.g. "4807.038" then "S" gives
                // -48.1173.
                this.position.setLatitude(NmeaSentence.applyHemisphere((float) this.position.getLatitude(), value.charAt(0)));
                break;
            case 4:
                this.position.setLongitude(NmeaSentence.parseCoordinate(value, 3));
                break;
            case 5:
                this.position.setLongitude(NmeaSentence.applyHemisphere((float) this.position.getLongitude(), value.charAt(0)));
                break;
            case 6:
                // Maps the GGA fix indicator onto the quality scale that RmcSentence also uses: 0
                // to 0, 6 to 1, 1 to 2, 2 to 3, and any other value to -1; e.g. "2" yields quality
                // 3.
                int fixType = Integer.parseInt(value);
                if (fixType != 0) {
                    if (fixType != 1) {
                        if (fixType != 2) {
                            if (fixType != 6) {
                                this.quality = -1;
                                break;
                            } else {
                                this.quality = 1;
                                break;
                            }
                        } else {
                            this.quality = 3;
                            break;
                        }
                    } else {
                        this.quality = 2;
                        break;
                    }
                } else {
                    this.quality = 0;
                    break;
                }
            case 7:
                this.satellites = Integer.parseInt(value);
                break;
            case 8:
                this.hdop = Float.parseFloat(value);
                break;
            case 9:
                this.position.setAltitude(Float.parseFloat(value));
                break;
            case 10:
                // A unit other than metres throws, which discards the whole sentence, including
                // the altitude already stored from field 9.
                if (value.charAt(0) != 'M') {
                    throw new IllegalArgumentException("Unexpected value: " + value);
                }
                break;
            case 11:
            case 12:
                return false;
            default:
                return true;
        }
        return true;
    }

    @Override
    public TrackState copy() {
        // Values reach the copy through mergeFrom, so only known values and a valid position carry
        // over; the two flags are copied explicitly.
        NmeaSentence nmeaSentence = new GgaSentence();
        nmeaSentence.mergeFrom(this);
        nmeaSentence.complete = this.complete;
        nmeaSentence.fresh = this.fresh;
        return nmeaSentence;
    }

    @Override
    public void setComplete(boolean complete) {
        this.complete = complete;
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
        return "GPGGA";
    }
}
