/*
 * Holds a latitude/longitude point with an optional altitude, converts between text and decimal
 * degrees, and computes distances, bearings and box tests. Text comes in through parseCoordinate,
 * a strict D:MM:SS or D:MM.m parser, or through parseSexagesimal, a lenient float-based one. Text
 * goes out through formatCoordinate, which selects a layout by the integer codes that
 * parseFormatCode returns; those codes index formatNames and displayFormats one-based. The setters
 * enforce latitude within ±90 and longitude within ±180, and every constructor that assigns values
 * does so through them, while isValid applies a narrower test that the expandToInclude pair relies
 * on when growing box corners. distanceTo combines spherical great-circle metres with the altitude
 * difference, and vincentyBearing gives an ellipsoidal initial bearing.
 */
package app.geo;

import app.util.Mapper;
import app.util.MathUtil;
import app.util.TextUtils2;

public class Coordinate {
    
    /**
     * Code of the default layout; 1 is DD:MM:SS in both parseFormatCode and formatCoordinate.
     */
    public static int defaultFormat = 1;
    
    /**
     * Internal format names indexed by format code minus one, so code 1 is index 0 and code 8 is
     * index 7; keep the order in step with displayFormats and parseFormatCode.
     */
    public static String formatNames[] = {
        "DDMMSS",
        "DDMM.MMMMM",
        "DD.DDDD",
        "DDMMSS.SSS",
        "UTM",
        "CH1903",
        "UTMREF/MGRS",
        "DD.DDDDDD"
    };

    /**
     * User-facing patterns parallel to formatNames; parseFormatCode maps entry i back to code i+1.
     */
    public static String displayFormats[] = {
        "DD:MM:SS",
        "DD:MM.MMMMM",
        "DD.DDDD",
        "DD:MM:SS.SSS",
        "UTM",
        "CH1903",
        "UTMREF/MGRS",
        "DD.DDDDDD"
    };

    /**
     * Function form of toString for callers that take a Mapper: both axes in format 1 joined by a
     * comma with no space, e.g. 47.375, 8.0833333 gives 47:22:30,8:05:00.
     */
    public static Mapper<Coordinate, String> toStringFormatter = new Mapper<Coordinate, String>() {
        @Override
        public String map(Coordinate c) {
            return formatCoordinate(c.getLatitude(), 1)+","+formatCoordinate(c.getLongitude(), 1);
        }
    };
    
    public double latitude=0;
    public double longitude=0;
    /**
     * -1 marks an unset altitude; distance3d ignores altitude unless both points have one above
     * zero, and getAltitude reports NaN as 0.
     */
    public float altitude=-1;
    
    /**
     * Points at this instance only when construction passes through Coordinate(boolean); the copy
     * and no-argument constructors leave it null.
     */
    protected Coordinate self;

    /**
     * Returns signed decimal degrees from "[-]D:MM.m" (decimal minutes) or "[-]D:MM[:SS[.s]]"
     * text, after character-by-character checks; hemisphere letters are not accepted.
     */
    public static double parseCoordinate(String coord) {
        if (coord == null) {
            // A null string surfaces as NullPointerException rather than IllegalArgumentException.
            throw null;
        }

        coord = coord.trim();

        // The shortest accepted text is four characters, such as 1:30.
        if (coord.length() < 4) {
            throw new IllegalArgumentException("Coordinate should have 3 parts, actual: "+coord.length()+" : "+coord); //NOI18N
        }

        // Rejects trailing units or hemisphere letters such as N or E; a southern or western value
        // needs a leading minus.
        char lastChar = coord.charAt(coord.length() - 1);
        if (lastChar < '0' || lastChar > '9') {
            throw new IllegalArgumentException("Last character is not between 0-9! "+lastChar); //NOI18N
        }

        int firstColon = coord.indexOf(':');
        // At least one degree character must come before the first colon; text with a leading
        // colon or no colon at all fails with S1.
        if (firstColon < 1) {
            throw new IllegalArgumentException("S1");
        }
        int secondColon;
        
        // Leading zeros in degrees are refused, so 07:30 and -07:30 fail while 0:30 and -0:30
        // pass.
        if (
                (firstColon > 1 && coord.charAt(0) == '0')
                ||
                (firstColon > 2 && coord.charAt(0) == '-' && coord.charAt(1) == '0')
                ) {
                    throw new IllegalArgumentException("S2");
                }
        
        // Every IllegalArgumentException raised inside this block is caught below and rethrown as
        // S17 plus the original exception's text; only NumberFormatException, caught first,
        // becomes a plain S16.
        try {
            int degrees = Integer.parseInt(coord.substring(0, firstColon));

            if (degrees > 180 || degrees < -180) {
                throw new IllegalArgumentException("Value should be between -180 and 180! "+": "+degrees); //NOI18N
            }

            // The sign comes from the text rather than the parsed integer, so -0:30 still yields
            // -0.5; degrees is made non-negative here and the sign is applied at the end.
            float sign = 1;
            if (coord.startsWith("-")) {
                sign = -1;
                degrees = -degrees;
            }
            
            int minutesStart = firstColon + 1;
            int minutes = 0;
            double seconds = 0;
            int minutesEnd;
            
            secondColon = coord.indexOf(':', minutesStart);
            int jcase;
            // Without a second colon the rest is read as decimal minutes (case 2); with one, it is
            // read as whole minutes followed by seconds (case 1).
            if (secondColon < 1) {
                minutesEnd = coord.length();
                jcase = 2;
            } else {
                minutesEnd = secondColon;
                jcase = 1;
            }
            
            switch (jcase) {
                case 1: {
                    // Case 1 needs exactly two minute digits before the second colon. A third
                    // character must be a dot, and Integer.parseInt then fails on it, so decimal
                    // minutes combined with seconds end in S16.
                    if (
                            minutesEnd - minutesStart < 2) {
                        throw new IllegalArgumentException("S4");
                    }

                    String minutesText = coord.substring(minutesStart, minutesEnd);
                    if (minutesText.length() > 2 &&
                            minutesText.charAt(2) != '.') {
                        throw new IllegalArgumentException("S5");
                    }
                    char digit1 = minutesText.charAt(0);
                    if (digit1 < '0' || digit1 > '9') {
                        throw new IllegalArgumentException("S6");
                    }
                    char digit2 = minutesText.charAt(1);
                    if (digit2 < '0' || digit2 > '9') {
                        throw new IllegalArgumentException("S7");
                    }
                    minutes = Integer.parseInt(minutesText);
                    if (minutes > 59 || minutes < 0) {
                        throw new IllegalArgumentException("S8");
                    }
                    // Seconds are the text after the second colon and are optional; they need two
                    // leading digits and may carry a fraction, e.g. 15 or 15.25.
                    if (minutesEnd != coord.length()) {
                        String secondsText = coord.substring(minutesEnd + 1, coord.length());
                        if (secondsText.length() < 2) {
                            throw new IllegalArgumentException("S9");
                        }
                        if (secondsText.length() > 2 && secondsText.charAt(2) != '.') {
                            throw new IllegalArgumentException();
                        }
                        char digit3 = secondsText.charAt(0);
                        if (digit3 < '0' || digit3 > '9') {
                            throw new IllegalArgumentException("S10");
                        }
                        char digit4 = secondsText.charAt(1);
                        if (digit4 < '0' || digit4 > '9') {
                            throw new IllegalArgumentException("S11");
                        }
                        seconds = Double.parseDouble(secondsText);
                        // Seconds must be below 60, so 59.999 passes and 60 fails.
                        if (seconds >= 60d || seconds < 0d) {
                            throw new IllegalArgumentException("S13");
                        }
                    }
                    break;
                }
                
                // Decimal minutes need two integer digits and an optional fraction, eight
                // characters at most, e.g. 22.5 or 22.12345.
                case 2: {
                    String minutesText = coord.substring(minutesStart,
                            coord.length());

                    if (minutesText.length() < 2) {
                        throw new IllegalArgumentException("Length < 2 \"" + minutesText + "\"");
                    }
                    if (
                            minutesText.length() > 2
                            &&
                            minutesText.charAt(2) != '.') {
                        throw new IllegalArgumentException("Missing . at 2 "+minutesText);
                    }
                    char digit1 = minutesText.charAt(0);
                    if (digit1 < '0' || digit1 > '9') {
                        throw new IllegalArgumentException("minIntChar1 character is not between 0-9! "+digit1);
                    }
                    char digit2 = minutesText.charAt(1);
                    if (digit2 < '0' || digit2 > '9') {
                        throw new IllegalArgumentException("minIntChar2 character is not between 0-9! "+digit2);
                    }
                    
                    if (minutesText.length() > 8) {
                        throw new IllegalArgumentException("Length>8 "+minutesText.length());
                    }
                    
                    double decimalMinutes = Double.parseDouble(minutesText);
                    if (decimalMinutes >= 60d || decimalMinutes < 0d) {
                        throw new IllegalArgumentException("Minutes and seconds must be 0-59!");
                    }
                    // Example: 47:22.5 gives 1 × (47 + 22.5 / 60) = 47.375. This path keeps both
                    // -180 and 180.
                    double result = (double)sign * ((double)degrees + decimalMinutes / 60d);
                    if (result > 180d || result < -180d) {
                        throw new IllegalArgumentException("S3");
                    }
                    return result;
                }

                default:
                    throw new IllegalArgumentException("S15");
            }

            // Example: -12:30:15 gives -1 × (12 + 30/60 + 15/3600) = -12.504167. Here 180 itself
            // is refused while -180 is kept.
            double result = (double)sign * ((double)degrees + (double)minutes / 60d + seconds / 3600d);
            if (result >= 180d || result < -180d) {
                throw new IllegalArgumentException("S14");
            }
            return result;
        }
        catch (NumberFormatException e) {
            throw new IllegalArgumentException("S16");
        }
        catch (Exception ex) {
            throw new IllegalArgumentException("S17"+ex);
        }
    }

    /**
     * Formats decimal degrees by code: 2 as D:MM.m with up to five minute decimals, 3 and 8 as
     * truncated decimal degrees, 1 as D:MM:SS, and 4 as D:MM:SS.s with up to three second
     * decimals. Any other code throws, and the input must lie in [-180, 180).
     */
    public static String formatCoordinate(double value, int outputType) {
        if (value >= 180d || value < -180d) {
            throw new IllegalArgumentException();
        }
        
        // Needed because NaN fails both comparisons above and would otherwise pass the range
        // check.
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException();
        }
        
        StringBuffer stringbuffer = new StringBuffer(16);
        // The digit arithmetic below works on the absolute value; the minus is prepended as text.
        int negative;
        if (value < 0d) {
            negative = 1;
        } else {
            negative = 0;
        }
        double abs = Math.abs(value);
        if (outputType == 2) {
            // Scales to hundred-thousandths of a minute (60 × 100000 per degree), rounded half up.
            // For 47.375: scaled 284250000, degrees 47, totalMinutes 2842, minutes 22, fraction
            // 50000.
            int scaled = (int)Math.floor((double)6000000 * abs + 0.5D);
            int degrees = scaled / 6000000;
            int totalMinutes = scaled / 100000;
            int degreeMinutes = degrees * 60;
            int minutes = totalMinutes - degreeMinutes;
            int fraction = scaled - (minutes + degreeMinutes) * 100000;
            stringbuffer.append(negative != 0 ? "-" : "");
            stringbuffer.append(degrees);
            stringbuffer.append(":");
            stringbuffer.append(minutes >= 10 ? "" : "0");
            stringbuffer.append(minutes);
            stringbuffer.append(".");
            // The fraction is left-padded to five digits and its trailing zeros are stripped, so
            // 50000 prints as 5 and 250 as 0025. A zero fraction skips this block and prints as 0,
            // e.g. 47:22.0, which also keeps the stripping loop from spinning forever.
            if (fraction != 0) {
                if (fraction < 10) {
                    stringbuffer.append("0000");
                } else if (fraction < 100) {
                    stringbuffer.append("000");
                } else if (fraction < 1000) {
                    stringbuffer.append("00");
                } else if (fraction < 10000) {
                    stringbuffer.append("0");
                }
                for (; fraction % 10 == 0; fraction /= 10);
            }
            stringbuffer.append(fraction);
            return stringbuffer.toString();
        }
        if (outputType != 1 && outputType != 4) {
            if (outputType == 3) {
                // Truncates toward zero instead of rounding, keeping four decimals: 12.34567 gives
                // 12.3456 and -12.34567 gives -12.3456. Double.toString may print fewer digits,
                // e.g. 12.5.
                int truncated = (int)(value * 10000D);
                return Double.toString((double)truncated / 10000D);
            }
            else if(outputType == 8) {
                // Same truncation with six decimals; 180 × 1000000 still fits in an int.
                int truncated = (int)(value * 1000000D);
                return Double.toString((double) truncated / 1000000d);
            }
            else {
                throw new IllegalArgumentException("OutputType "+outputType);
            }
        }
        // 0x36ee80 is 3,600,000, thousandths of an arc-second per degree, rounded half up. For
        // 12.5041675: millis 45015003 gives degrees 12, minutes 30, seconds 15 and millisPart 3.
        int millis = (int)Math.floor((double)0x36ee80 * abs + 0.5D);
        int degrees = millis / 0x36ee80;
        int totalMinutes = millis / 60000;
        int degreeMinutes = degrees * 60;
        int minutes = totalMinutes - degreeMinutes;
        int totalSeconds = millis / 1000;
        int minuteSeconds = degrees * 3600 + minutes * 60;
        int seconds = totalSeconds - minuteSeconds;
        int millisPart = millis - (minuteSeconds + seconds) * 1000;
        stringbuffer.append(negative != 0 ? "-" : "");
        stringbuffer.append(degrees);
        stringbuffer.append(":");
        stringbuffer.append(minutes >= 10 ? "" : "0");
        stringbuffer.append(minutes);
        stringbuffer.append(":");
        stringbuffer.append(seconds >= 10 ? "" : "0");
        stringbuffer.append(seconds);
        // Code 4 always appends the dot. Code 1 drops millisPart entirely, so 15.999 seconds
        // prints as 15.
        stringbuffer.append(outputType != 4 ? "" : ".");

        // Padded to three digits and then stripped of trailing zeros, so 3 prints as .003 and 500
        // as .5. A zero millisPart leaves the text ending in the dot.
        if (millisPart != 0 && outputType == 4) {
            if (millisPart < 10) {
                stringbuffer.append("00");
            } else if (millisPart < 100) {
                stringbuffer.append("0");
            }
            for (; millisPart % 10 == 0; millisPart /= 10);
            stringbuffer.append(millisPart);
        }
        return stringbuffer.toString();
    }

    /**
     * Lenient parser for D[:M[:S]] in float precision (about seven significant digits), with no
     * range or digit checks; missing parts count as 0. For example, -12:30:15 gives -12.504167.
     * The minus only acts through a negative degree value, so -0:30 yields +0.5. A malformed
     * number throws NumberFormatException from Float.valueOf.
     */
    public static double parseSexagesimal(String s) {
        String parts[] = TextUtils2.splitString(s, ':', 3);
        boolean sign = true;
        float hours = Float.valueOf(parts[0]).floatValue();
        if (hours < 0.0f) {
            sign = false;
            hours *= -1f;
        }
        float mins = 0.0f;
        if (parts.length >= 2)
            mins = Float.valueOf(parts[1]).floatValue();
        float secs = 0.0f;
        if (parts.length >= 3)
            secs = Float.valueOf(parts[2]).floatValue();
        double out = (double) ((hours + mins / 60f + secs / 3600f) * (sign ? 1 : -1));
        return out;
    }
    
    /**
     * Inverse of displayFormats, returning the one-based code of the matching pattern. CH1904 is
     * also accepted as 6, and any other string, including formatNames spellings such as DDMMSS,
     * falls back to 1. s must not be null.
     */
    public static int parseFormatCode(String s) {
        if(s.equals("DD:MM:SS"))
            return 1;
        if(s.equals("DD:MM.MMMMM"))
            return 2;
        if(s.equals("DD.DDDD"))
            return 3;
        if(s.equals("DD.DDDDDD"))
            return 8;
        if(s.equals("DD:MM:SS.SSS"))
            return 4;
        if(s.equals("UTM"))
            return 5;
        if(s.equals("CH1903") || s.equals("CH1904"))
            return 6;
        return !s.equals("UTMREF/MGRS") ? 1 : 7;
    }

    public float bearingTo(Coordinate c) {
        return vincentyBearing(c);
    }

    /**
     * Lowers latitude and raises longitude toward coord, growing a south-east corner in the
     * convention isInsideBox uses. Returns true if either value changed. Coords that fail isValid
     * are ignored; coord must not be null.
     */
    public boolean expandToInclude(Coordinate coord) {
        boolean flag = false;
        if(coord.isValid()) {
            if(coord.getLatitude() < getLatitude()) {
                setLatitude(coord.getLatitude());
                flag = true;
            }
            if(coord.getLongitude() > getLongitude()) {
                setLongitude(coord.getLongitude());
                flag = true;
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Adds altitude as a vertical leg by Pythagoras when both altitudes are above zero, e.g. 300
     * with altitudes 500 and 100 gives 500. Otherwise distance comes back unchanged, so unset
     * (-1), zero or NaN altitudes fall back to the flat value.
     */
    public double distance3d(double distance, Coordinate to) {
        float dA = this.getAltitude();
        float dB = to.getAltitude();

        if (dA > 0 && dB > 0) {
            float diff = dA - dB;
            return Math.sqrt((distance * distance)
                    + (diff * diff));
        } else {
            return distance;
        }
    }

    /**
     * Squared difference in plain degrees with no latitude correction, e.g. differences of 0.3 and
     * 0.4 give 0.25; a null other gives 0.
     */
    public double squaredDistance(Coordinate other) {
        if(other == null) {
            return 0;
        }
        double dLat = getLatitude() - other.getLatitude();
        double dLng = getLongitude() - other.getLongitude();
        return dLat * dLat + dLng * dLng;
    }
    
    /**
     * Works in millionths of a degree, truncated toward zero. The int sum wraps once it passes
     * 2^31−1, e.g. at 46341 units (about 0.046 degrees) on one axis; a wrapped negative result is
     * returned as 0.
     */
    public int squaredDistanceMicro(Coordinate c) {
        int result = 0;
        if(c == null) {
            return 0;
        }
        int dLat = (int) ((getLatitude() - c.getLatitude()) * 1000000);
        int dLng = (int) ((getLongitude() - c.getLongitude()) * 1000000);
        result = dLat * dLat + dLng * dLng;
        return result > 0 ? result : 0;
    }

    /**
     * Exact double comparison of latitude and longitude; altitude is ignored, so points differing
     * only in height are equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof Coordinate)) {
            return false;
        }
        Coordinate c = (Coordinate) o;
        return getLatitude() == c.getLatitude()
                && getLongitude() == c.getLongitude();
    }

    /**
     * Euclidean distance in degrees divided by a fixed constant; a null other gives 0.
     */
    public double scaledDistance(Coordinate other) {
        if(other == null) {
            return 0;
        }
        double dLat = (getLatitude() - other.getLatitude()) / 1.33e-05;
        double dLng = (getLongitude() - other.getLongitude()) / 1.33e-05;
        return Math.sqrt(dLat * dLat + dLng * dLng);
    }

    /**
     * Builds through the validating constructor and setters; a NaN altitude is copied as 0 through
     * getAltitude.
     */
    public Coordinate copy() {
        Coordinate copy = new Coordinate(0, 0, 0);
        copy.setLatitude(getLatitude());
        copy.setLongitude(getLongitude());
        copy.setAltitude(getAltitude());
        return copy;
    }
        
    /**
     * Initial bearing in degrees on the WGS-84 ellipsoid. 0.01745329252 is π/180, and
     * 0.9966471893352525 is 1 − f, used to turn each latitude into a reduced latitude (tanU).
     */
    public float vincentyBearing(Coordinate coord2) {
        Coordinate coord1 = this;
        double lat1 = coord1.getLatitude();
        double lon1 = coord1.getLongitude();
        double lat2 = coord2.getLatitude();
        double lon2 = coord2.getLongitude();

        // bearing between two points (Vincenty formulae), WGS-84 ellipsoid
        double f = 0.0033528106647474805, // flattening
                lon1Rad = lon1 * 0.01745329252,
                lat1Rad = lat1 * 0.01745329252,
                lon2Rad = lon2 * 0.01745329252,
                lat2Rad = lat2 * 0.01745329252,
                tanU1 = Math.sin(lat1Rad) * 0.9966471893352525 / Math.cos(lat1Rad),
                tanU2 = 0.9966471893352525 * Math.sin(lat2Rad) / Math.cos(lat2Rad),
                cosU1 = 1 / Math.sqrt(tanU1 * tanU1 + 1),
                sinU1 = cosU1 * tanU1,
                cosU2 = 1 / Math.sqrt(tanU2 * tanU2 + 1),
                cosU1cosU2 = cosU1 * cosU2,
                cosU1sinU2 = tanU2 * cosU1cosU2,
                sinU1sinU2 = tanU1 * cosU1sinU2,
                lamda = lon2Rad - lon1Rad, lamdaP;
        double sinSigma = 0, cosSigma = 0, cosSqAlpha = 0, cosLamda = 0, sinLamda = 0;
        double cos2SigmaM = 0, sigma = 0, sinAlpha = 0;

        while (true) {
            sinLamda = Math.sin(lamda);
            cosLamda = Math.cos(lamda);
            sinSigma = Math.sqrt((cosU2 * sinLamda) * (cosU2 * sinLamda) + (cosU1sinU2 - sinU1 * cosU2 * cosLamda) * (cosU1sinU2 - sinU1 * cosU2 * cosLamda));
            cosSigma = cosLamda * cosU1cosU2 + sinU1sinU2;
            sigma = MathUtil.atan2(sinSigma, cosSigma);
            sinAlpha = sinLamda * cosU1cosU2 / sinSigma;
            cosSqAlpha = -sinAlpha * sinAlpha + 1;
            cos2SigmaM = sinU1sinU2 + sinU1sinU2;
            if (cosSqAlpha > 0) {
                cos2SigmaM = -cos2SigmaM / cosSqAlpha + cosSigma;
            }
            double C = ((-3 * cosSqAlpha + 4) * f + 4) * cosSqAlpha * f / 16;
            lamdaP = lamda;
            lamda = (1 - C) * ((((cos2SigmaM * cos2SigmaM * 2 - 1) * cosSigma * C + cos2SigmaM) * sinSigma * C + sigma) * sinAlpha) * f + lon2Rad - lon1Rad;
            // the tolerance is negative, so the loop always ends after the first pass
            if (!(Math.abs(lamdaP - lamda) <= -12.5)) {
                break;
            }
        }

        // Forward azimuth from the longitude difference and the reduced latitudes, converted to
        // degrees; a negative angle is shifted up by 360.
        double fwdAz = MathUtil.atan2(cosU2 * sinLamda, cosU1sinU2 - sinU1 * cosU2 * cosLamda);

        double brng = fwdAz / 0.01745329252;
        if (brng < 0) brng += 360;
        if (lat1 == 90.0) { // at north pole, bearing always towards the south
            brng = 180;
        } else if (lat1 == -90.0) { // at south pole, bearing always towards the north
            brng = 0;
        }
        return (float) brng;
    }

    /**
     * XOR of the truncated degree values, e.g. 47.9, 8.5 gives 47 ^ 8 = 39. Equal coordinates
     * truncate alike, so this agrees with equals.
     */
    public int hashCode() {
        return (int) getLatitude() ^ (int) getLongitude();
    }

    /**
     * Strict containment: latitude must lie between se (south) and nw (north), and longitude
     * between nw (west) and se (east). Points on an edge, boxes whose nw longitude exceeds se, and
     * null corners all give false.
     */
    public boolean isInsideBox(Coordinate nw, Coordinate se) {
        double la = getLatitude();
        double lo = getLongitude();
        if(nw == null || se == null) {
            return false;
        } else {
            return  nw.getLatitude() > la && 
                    se.getLatitude() < la &&
                    nw.getLongitude() < lo &&
                    se.getLongitude() > lo;
        }
    }

    /**
     * Treats latitude as x and longitude as y. xm is la1, or, when c1 lies south of c2, la1 raised
     * along c1→c2 in proportion to this point's longitude distance from lo2. ym is lo3, or, when
     * lo3 < lo2, lo3 raised along c3→c2 in proportion to the latitude distance from la2. Returns
     * true when the point lies between la3 and xm in latitude and between lo1 and ym in longitude.
     */
    public boolean rayCrosses(Coordinate c1, Coordinate c2, Coordinate c3) {
        double tx = getLatitude();
        double ty = getLongitude();
        double la1 = c1.getLatitude();
        double lo1 = c1.getLongitude();
        double la2 = c2.getLatitude();
        double lo2 = c2.getLongitude();
        double la3 = c3.getLatitude();
        double lo3 = c3.getLongitude();
        double xm = la1;
        double ym = lo3;

        if(la1 < la2) {
            xm = la1 + (Math.abs(la1 - la2) / Math.abs(lo1 - lo2)) * Math.abs(lo2 - ty);
        }
        if(lo3 < lo2) {
            ym = lo3 + (Math.abs(lo3 - lo2) / Math.abs(la2 - la3)) * Math.abs(la2 - tx);
        }
        return xm > tx && la3 < tx && lo1 < ty && ym > ty;
    }

    /**
     * Spherical surface metres, extended by the altitude difference through distance3d.
     */
    public double distanceTo(Coordinate to) {
        return distance3d(greatCircleDistance(to), to);
    }

    public double greatCircleDistance(Coordinate to) {
        Coordinate from = this;
        double result = Math.sin(Math.toRadians(from.getLatitude()))
                * Math.sin(Math.toRadians(to.getLatitude()))
                + Math.cos(Math.toRadians(from.getLatitude()))
                * Math.cos(Math.toRadians(to.getLatitude()))
                * Math.cos(Math.toRadians(from.getLongitude() - to.getLongitude()));

        // Rounding can push the cosine just past ±1 for identical or antipodal points; either case
        // then returns 0 instead of reaching acos.
        if (result > 1 || result < -1) {
            return 0;
        }

        // A central angle in degrees × 60 gives nautical miles, × 1.1515 statute miles and ×
        // 1609.344 metres, so 1 degree becomes about 111,189.58 m.
        result = Math.toDegrees(MathUtil.acos(result)) * 60 * 1.1515;
        result *= 1609.344;
        return result;
    }

    public final float getAltitude() {
        return Float.isNaN(altitude) ? 0 : altitude;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    // true when c is missing or differs by more than 0.00003 degrees in either axis
    public boolean isNear(Coordinate c) {
        if(c == null) {
            return true;
        }
        return Math.abs(getLatitude() - c.getLatitude()) > 0.00003
                || Math.abs(getLongitude() - c.getLongitude()) > 0.00003;
    }
    
    /**
     * Narrower than the setters. It rejects NaN, exactly 0 on either axis, latitudes at or beyond
     * ±89.99999, longitudes at or beyond ±179.99999, and longitudes of exactly ±179. So (0, 10) is
     * invalid and (47.3, 8.5) is valid.
     */
    public boolean isValid() {
        double la = latitude;
        double lo = longitude;
        return !Double.isNaN(la) && !Double.isNaN(lo) &&
                lo != 0 && la != 0 &&
                lo > -179.99999 && lo < 179.99999 &&
                la > -89.99999 && la < 89.99999 &&
                lo != -179 && lo != 179;
    }
    
    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    /**
     * Accepts [-90, 90] inclusive and rejects NaN; the message is built by TextUtils2.substitute
     * from the template and the value's text.
     */
    public void setLatitude(double latitude) {
        if(Double.isNaN(latitude) || latitude < -90 || latitude > 90) {
            throw new IllegalArgumentException(TextUtils2.substitute("0052 Invalid latitude: @", new String[] {latitude+""}));//NOI18N
        }
        this.latitude = latitude;
    }

    /**
     * Accepts [-180, 180] inclusive; isValid is narrower, so a value that can be set may still be
     * reported invalid.
     */
    public void setLongitude(double longitude) {
        if(Double.isNaN(longitude) || longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException(TextUtils2.substitute("0053 Invalid longitude: @", new String[] {longitude+""}));//NOI18N
        }
        this.longitude = longitude;
    }

    /**
     * Raises latitude and lowers longitude toward coord, growing a north-west corner. A null or
     * invalid coord returns false without changing anything.
     */
    public boolean expandToIncludeMin(Coordinate coord) {
        boolean flag = false;
        if(coord == null || (coord.isValid() == false)) {
            flag = false;
        } else {
           if(coord.getLatitude() > getLatitude()) {
                setLatitude(coord.getLatitude());
                flag = true;
            }
            if(coord.getLongitude() < getLongitude()) {
                setLongitude(coord.getLongitude());
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Goes through the setters, so ranges are checked. A null source changes nothing, and altitude
     * arrives via getAltitude, so NaN becomes 0.
     */
    public void copyFrom(Coordinate source) {
        if(source != null) {
            setLatitude(source.getLatitude());
            setLongitude(source.getLongitude());
            setAltitude(source.getAltitude());
        }
    }

    /**
     * Leaves latitude 0, longitude 0 and altitude -1, with self null; being protected, it is
     * reachable only from subclasses and the package.
     */
    protected Coordinate() {}

    /**
     * A null argument leaves 0, 0, -1, which isValid rejects; self stays null.
     */
    public Coordinate(Coordinate copy) {
        copyFrom(copy);
    }

    /**
     * this(true) runs first so self is set before the setters validate; an out-of-range value
     * throws before the object is returned.
     */
    public Coordinate(double latitude, double longitude, float altitude) {
        this(true);
        setLatitude(latitude);
        setLongitude(longitude);
        setAltitude(altitude);
    }
    
    /**
     * Only sets self; the coordinates keep their field defaults.
     */
    public Coordinate(boolean value) {
        self = this;
    }

    /**
     * Both halves are parsed strictly with parseCoordinate, and altitude starts unset at -1. A
     * latitude text beyond ±90 passes the parser but fails in setLatitude.
     */
    public Coordinate(String latitude, String longitude) {
        this(parseCoordinate(latitude), parseCoordinate(longitude), -1);
    }

    /**
     * Lenient "lat,lon" form parsed with parseSexagesimal, e.g. 47:22:30,8:05. With no comma after
     * the first character the point stays at 0, 0, which isValid reports as invalid.
     */
    public Coordinate(String coordinate) {
        this(0, 0, -1);
        int position = coordinate.indexOf(",");
        if(position > 0) {
            String latitude = coordinate.substring(0, position);
            String longitude = coordinate.substring(position + 1);
            setLatitude(Coordinate.parseSexagesimal(latitude));
            setLongitude(Coordinate.parseSexagesimal(longitude));
        }
    }

    /**
     * Same output as toStringFormatter, format 1 on each axis; a longitude of exactly 180 throws,
     * because formatCoordinate refuses it.
     */
    public String toString() {
        return formatCoordinate(getLatitude(), 1)+","+formatCoordinate(getLongitude(), 1);
    }

}
