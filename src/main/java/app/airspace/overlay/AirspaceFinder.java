/*
 * Finds the airspace polygons containing a coordinate by querying an overlay index at the level
 * from defaultOptions, then testing each candidate's exact polygon and ordering the hits by lower
 * limit. Because defaultOptions names only level 3, a GridOverlayIndex passed in must have level 3
 * built, or nothing is found.
 */
package app.airspace.overlay;

import app.geo.Coordinate;
import geom.Point2d;
import app.util.ObjectList;
import app.util.ValueComparator;
import java.util.Iterator;

public class AirspaceFinder {
    /**
     * Turns on duplicate removal and limits both index building and findAt lookups to level 3.
     */
    public static GridOverlayIndex.IndexOptions defaultOptions = new GridOverlayIndex.IndexOptions(true,
            new GridOverlayIndex.LevelSpan(3, 3));
    private OverlayIndex index;

    public AirspaceFinder(OverlayIndex index) {
        this.index = index;
    }

    // Collects the airspaces containing the coordinate, sorted by lower limit.
    public void findAt(Coordinate coordinate, final ObjectList<AirspaceItem> result) {
        int level = defaultOptions.getSpan().getMin();
        result.clear();
        double lat = coordinate.getLatitude();
        double lon = coordinate.getLongitude();
        // A zero-size box at the point selects the buckets whose cells cover it.
        OverlayBucket[] buckets = this.index.query(level, lat, lat, lon, lon);
        if (buckets != null) {
            // Longitude is x and latitude is y, matching how setSource reads polygon vertices.
            Point2d p = new Point2d(coordinate.getLongitude(), coordinate.getLatitude());
            OverlayBucket[] bucketArray = buckets;
            int bucketLength = buckets.length;

            for (int bucketIndex = 0; bucketIndex < bucketLength; ++bucketIndex) {
                OverlayBucket bucket = bucketArray[bucketIndex];
                // Query results can hold null slots after the filled buckets, so each slot is
                // checked.
                if (bucket != null) {
                    Iterator itr = bucket.items.iterator();

                    while (itr.hasNext()) {
                        Overlay item = (Overlay) itr.next();
                        if (item instanceof AirspaceItem) {
                            AirspaceItem poly = (AirspaceItem) item;
                            if (poly.containsPoint(p)) {
                                result.add(poly);
                            }
                        }
                    }
                }
            }

            result.sort(new ValueComparator() {
                @Override
                public int compare(Object airspace1, Object airspace2) {
                    AirspaceItem a1 = (AirspaceItem) airspace1;
                    AirspaceItem a2 = (AirspaceItem) airspace2;
                    // Subtraction gives ascending order by lower limit in meters.
                    return a1.getLowerMeters() - a2.getLowerMeters();
                }
            });
        }

    }
}
