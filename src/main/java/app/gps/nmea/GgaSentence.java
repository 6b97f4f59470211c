package app.gps.nmea;

import app.track.TrackState;

/**
 * GGA sentence: position, fix quality, satellite count, hdop and altitude.
 */
public class GgaSentence extends NmeaSentence {
    @Override // app.gps.nmea.NmeaSentence
    public boolean parseField(int i, String str) {
        boolean z = true;
        // Empty fields are skipped so earlier values are left unchanged.
        if (str == null || str.length() == 0) {
            return false;
        }
        switch (i) {
            case 0:
                if (!str.equals("GPGGA")) {
                    throw new IllegalArgumentException("Invalid value 0 (typename): " + str);
                }
                break;
            case 1:
                return false;
            case 2:
                this.position.setLatitude(NmeaSentence.parseCoordinate(str, 2));
                break;
            case 3:
                // Hemisphere fields follow their value field and only flip the sign already
                // stored.
                this.position.setLatitude(NmeaSentence.applyHemisphere((float) this.position.getLatitude(), str.charAt(0)));
                break;
            case 4:
                this.position.setLongitude(NmeaSentence.parseCoordinate(str, 3));
                break;
            case 5:
                this.position.setLongitude(NmeaSentence.applyHemisphere((float) this.position.getLongitude(), str.charAt(0)));
                break;
            case 6:
                // GGA fix type maps to internal quality: 0 to 0, 1 to 2, 2 to 3, 6 to 1, anything
                // else to -1.
                int parseInt = Integer.parseInt(str);
                if (parseInt != 0) {
                    if (parseInt != 1) {
                        if (parseInt != 2) {
                            if (parseInt != 6) {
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
                this.satellites = Integer.parseInt(str);
                break;
            case 8:
                // Stored raw, without the division setHdop applies.
                this.hdop = Float.parseFloat(str);
                break;
            case 9:
                this.position.setAltitude(Float.parseFloat(str));
                break;
            case 10:
                // Only metre altitudes are accepted; any other unit aborts the whole sentence.
                if (str.charAt(0) != 'M') {
                    throw new IllegalArgumentException("Unexpected value: " + str);
                }
                break;
            case 11:
            case 12:
                return false;
            default:
                return z;
        }
        return z;
    }

    @Override // app.gps.nmea.NmeaSentence
    public TrackState copy() {
        NmeaSentence nmeaSentence = new GgaSentence();
        nmeaSentence.mergeFrom(this);
        nmeaSentence.complete = this.complete;
        nmeaSentence.fresh = this.fresh;
        return nmeaSentence;
    }

    @Override // app.gps.nmea.NmeaSentence
    public void setComplete(boolean z) {
        this.complete = z;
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
        return "GPGGA";
    }
}
