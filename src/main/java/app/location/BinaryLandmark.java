/*
 * A landmark that keeps its position as raw bytes and parses them again on every getLocation call.
 * The text is split on the characters (, ; and ). The first two tokens are read as latitude and
 * longitude, and -1 stands for any value that is missing or unparsable.
 */
package app.location;

import java.util.StringTokenizer;

import app.geo.Coordinate;
import app.poi.Poi;
import app.util.Logger2;

public class BinaryLandmark implements Landmark {

    private byte data[];
    private String key;

    public BinaryLandmark(String key, byte[] data) {
        this(key, data, null);
    }

    public BinaryLandmark(String key, byte data[], String source) {
        this.data = data;
        this.key  = key;
    }

    private Coordinate parseLocation(byte[] dat) {

        // Parse location data in a readable format
        String str = new String(dat);
        // The delimiters are single characters, so "(48.1;11.5)" yields the tokens 48.1 and 11.5.
        StringTokenizer tokens = new StringTokenizer(str,"(;)");
        double lat = -1;
        double lng = -1;
        try {
            lat = tokens.hasMoreTokens() ? Double.parseDouble(tokens.nextToken()) : -1;
            lng = tokens.hasMoreTokens() ? Double.parseDouble(tokens.nextToken()) : -1;
        }
        catch (Exception ex) {
            Logger2.errorLine("Location DB Error " + ex);
        }
        if ((lat == -1) || (lng == -1)) {
            Logger2.errorLine("Location DB Error");
        }
        // Altitude is always -1. A failed parse still returns a coordinate, with -1 for each field
        // that was not read.
        return new Coordinate(lat, lng, -1);
    }

    @Override
    public Coordinate getLocation() {
        return parseLocation(data);
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Poi getImage() {
        return null;
    }

    @Override
    public String getIconName() {
        return "poi_wp.svg";
    }
}
