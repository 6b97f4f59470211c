/*
 * Airspace polygon that converts its lower and upper height texts to meters, keeps an exact
 * geometry for point tests, and copies its vertices into placemarks so the grid index can walk the
 * outline. Equality and hashing depend only on the description built from category, name and
 * height texts.
 */
package app.airspace.overlay;

import app.geo.Coordinate;
import app.geo.Placemark;
import geom.Point2d;
import app.util.ObjectList;

public class AirspaceItem extends Polygon {
    private geom.Polygon source;
    private String category;
    private String name;
    private String lowerText;
    private String upperText;
    private int lowerMeters;
    private int upperMeters;

    // Parses heights like "FL 100", "MSL", "3000 msl", "... agl" or "UNLTD" into meters.
    static int parseHeight(String text) {
        // "FL 100" and "FL100" give 10000 ft, 3000 m. Strings shorter than two characters throw.
        if (text.charAt(0) == 'F' && text.charAt(1) == 'L') {
            return feetToMeters(Integer.valueOf(text.substring(2).trim()) * 100);
        } else if (text.equalsIgnoreCase("msl")) {
            return 0;
        } else if (text.endsWith("msl")) {
            text = text.substring(0, text.length() - 3).trim();
            if (text.endsWith("fl")) {
                text = text.substring(0, text.length() - 2);
            }

            // Text that still is not an integer after the suffixes are removed yields 0 instead of
            // throwing.
            try {
                return feetToMeters(Integer.valueOf(text));
            } catch (Exception e) {
                return 0;
            }
        } else if (text.endsWith("agl")) {
            return 0;
        } else if (text.equals("UNLTD")) {
            return 1000000;
        } else {
            throw new RuntimeException("Unknown Height '" + text + "'");
        }
    }

    /**
     * Uses 0.3 m per foot with integer division, so 5 ft gives 1 and 3 ft gives 0.
     */
    static int feetToMeters(int alt) {
        return alt * 3 / 10;
    }

    public boolean containsPoint(Point2d p) {
        // setSource must have run first; the test uses the exact polygon, not the placemark copy.
        return this.source.contains(p);
    }

    public boolean coversAltitude(float value) {
        // Both limits are inclusive, so a value equal to either limit counts as covered.
        return this.lowerMeters <= value && value <= this.upperMeters;
    }

    public int getLowerMeters() {
        return this.lowerMeters;
    }

    public String describe() {
        return this.category + " " + this.name + " " + this.lowerText + "/" + this.upperText;
    }

    /**
     * Items with the same category, name and height texts are equal even with different shapes, so
     * grid-index duplicate removal keeps only one of them.
     */
    public boolean equals(Object obj) {
        if (obj instanceof AirspaceItem) {
            AirspaceItem item = (AirspaceItem) obj;
            return this.describe().equals(item.describe());
        } else {
            return false;
        }
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpperText(String text) {
        this.upperText = text;
        this.upperMeters = parseHeight(text);
    }

    public int hashCode() {
        return this.describe().hashCode();
    }

    public void setLowerText(String text) {
        // Parsing before assigning means a rejected text leaves both lower fields unchanged.
        this.lowerMeters = parseHeight(text);
        this.lowerText = text;
    }

    public void setSource(geom.Polygon source) {
        this.source = source;
        ObjectList list = new ObjectList();

        for (Point2d v : source.getVertices()) {
            // Vertex y is taken as latitude and x as longitude.
            Coordinate coordinate = new Coordinate(v.y, v.x, (float) 0);
            list.add(new Placemark(coordinate));
        }

        Placemark[] points = new Placemark[list.size()];
        list.toArray(points);
        this.points = points;
    }

    public String toString() {
        return this.describe();
    }
}
