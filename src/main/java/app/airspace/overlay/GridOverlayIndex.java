/*
 * Builds a spatial index of overlays as one hash table per grid level, mapping tile cell ids to
 * buckets of overlays. The constructor collects every overlay from the sources, can drop equal
 * duplicates, and fills each level the options allow. indexShape walks each outline cell by cell
 * and samples across long segments, and polygons also get the cells TileMath adds. query gathers
 * the non-empty buckets for a latitude/longitude box, and touchedCells and extraCells are scratch
 * lists shared by every indexShape call.
 */
package app.airspace.overlay;

import app.overlay.loader.FeatureCollector;
import app.overlay.loader.FeatureSource;
import app.geo.Placemark;
import app.geo.TileMath;
import app.geo.TileSpan;
import app.util.ObjectList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class GridOverlayIndex implements OverlayIndex {
    /**
     * One slot per TileMath level; a level that is not built stays null until query puts an empty
     * table there.
     */
    private Hashtable[] cells = new Hashtable[TileMath.degreesPerTile.length];
    final ObjectList<Long> touchedCells = new ObjectList();
    final ObjectList<Long> extraCells = new ObjectList();

    public GridOverlayIndex(FeatureSource[] sources, IndexOptions opts) throws Exception {
        ObjectList<Overlay> items = FeatureCollector.collectAll(sources, null);
        // Null options skip duplicate removal and build every level.
        if (opts != null && opts.enabled) {
            items = removeDuplicates(items);
        }

        long startTime = System.currentTimeMillis();

        for (int level = 0; level < this.cells.length; ++level) {
            if ((opts == null || opts.span == null || opts.span.contains(level))) {
                buildIndex(level, items);
            }
        }

        long stopTime = System.currentTimeMillis();
    }

    private static void addToCell(Hashtable levelHash, long cellId, Overlay item, boolean forceAdd) {
        // A new bucket starts with the item, while an existing one takes it only when forced or
        // not already present.
        OverlayBucket bucket = (OverlayBucket) levelHash.get(cellId);
        if (bucket == null) {
            bucket = new OverlayBucket();
            levelHash.put(cellId, bucket);
            bucket.items.append(item);
        } else if (forceAdd || !bucket.items.contains(item)) {
            bucket.items.append(item);
        }

    }

    // Adds the item to every cell its outline passes through; polygons also get the enclosed cells.
    private void indexShape(Hashtable levelHash, int level, Overlay item, Placemark[] points) {
        boolean isPolygon = item instanceof Polygon;
        if (isPolygon) {
            this.touchedCells.clear();
        }

        double minCellSize = TileMath.degreesPerTile[level];
        double lastLat = 0.0D;
        double lastLon = 0.0D;
        long lastCellId = -1L;
        boolean isFirst = false;

        for (int pointIndex = 0; pointIndex < points.length; ++pointIndex) {
            Placemark p = points[pointIndex];
            double lat = p.coordinate.getLatitude();
            double lon = p.coordinate.getLongitude();
            long cellId = TileMath.tileIndex(level, lat, lon);
            if (cellId != lastCellId) {
                // Only the first point of a shape forces the add, so an equal overlay already in
                // that cell does not keep this shape out of it.
                isFirst = pointIndex == 0;
                if (isPolygon) {
                    this.touchedCells.add(cellId);
                }

                addToCell(levelHash, cellId, item, isFirst);
                if (pointIndex > 0) {
                    double dLat = lat - lastLat;
                    double dLon = lon - lastLon;
                    double dist = Math.sqrt(dLat * dLat + dLon * dLon);
                    // Segments longer than one cell are sampled every cell size in degrees, so
                    // cells crossed between vertices are also recorded.
                    if (dist > minCellSize) {
                        double ndLat = dLat / dist;
                        double ndLon = dLon / dist;

                        // Sampling stops half a cell before the end point: with cell size 1 and
                        // segment length 3.5, samples fall at 1 and 2.
                        for (double testStep = minCellSize; testStep < dist - minCellSize / 2.0D; testStep += minCellSize) {
                            double testLat = lastLat + ndLat * testStep;
                            double testLon = lastLon + ndLon * testStep;
                            long testCellId = TileMath.tileIndex(level, testLat, testLon);
                            if (testCellId != cellId) {
                                if (isPolygon) {
                                    this.touchedCells.add(testCellId);
                                }

                                addToCell(levelHash, testCellId, item, false);
                                cellId = testCellId;
                            }
                        }
                    }
                }

                lastCellId = cellId;
            }

            lastLat = lat;
            lastLon = lon;
        }

        // Only Polygon subclasses such as AirspaceItem get this step; Airspace and Sector extend
        // ShapeOverlay directly and keep outline cells only.
        if (isPolygon) {
            TileMath.fillGaps(this.touchedCells, level, this.extraCells);
            Iterator itr = this.extraCells.iterator();

            while (itr.hasNext()) {
                long cellId = ((Long) itr.next()).longValue();
                addToCell(levelHash, cellId, item, false);
            }
        }

    }

    /**
     * Relies on the overlays' equals and hashCode and keeps the first of each equal group; with no
     * duplicates the original list comes back in order, otherwise order follows the HashSet.
     */
    private static ObjectList<Overlay> removeDuplicates(ObjectList<Overlay> items) {
        Set<Overlay> set = new HashSet<Overlay>();
        int dups = 0;
        Iterator iterator = items.iterator();

        while (iterator.hasNext()) {
            Overlay o = (Overlay) iterator.next();
            if (!set.contains(o)) {
                set.add(o);
            } else {
                ++dups;
            }
        }

        if (dups == 0) {
            return items;
        } else {
            items = new ObjectList();
            items.addAll(set);
            return items;
        }
    }

    public OverlayBucket[] query(int level, double minLat, double maxLat, double minLon, double maxLon) {
        Hashtable levelHash = this.cells[level];
        // An unbuilt level gets an empty table, so queries there return only null slots.
        if (levelHash == null) {
            levelHash = new Hashtable();
            this.cells[level] = levelHash;
        }

        TileSpan span = new TileSpan();
        TileMath.fillSpan(level, minLat, maxLat, minLon, maxLon, span);
        int rows = span.tileIndices.length;
        // Each row in span.tileIndices covers count+1 consecutive ids, so 2 rows with count 1 give
        // 4 slots; found buckets fill the front and the rest stay null.
        OverlayBucket[] result = new OverlayBucket[(span.count + 1) * rows];
        int resultCount = 0;

        for (int i = 0; i < rows; ++i) {
            long startCell = span.tileIndices[i];
            long endCell = startCell + span.count;

            for (long index = startCell; index <= endCell; ++index) {
                OverlayBucket e = (OverlayBucket) levelHash.get(index);
                if (e != null) {
                    result[resultCount++] = e;
                }
            }
        }

        return result;
    }

    protected void buildIndex(int level, ObjectList<Overlay> items) throws Exception {
        Hashtable levelHash = new Hashtable();
        this.cells[level] = levelHash;
        int count = items.size();
        Object[] list = items.getArray();

        for (int i = 0; i < count; ++i) {
            Overlay item = (Overlay) list[i];
            // Waypoints are indexed only at level 0 and below; other overlays at every built
            // level.
            if (level <= 0 || !(item instanceof Waypoint)) {
                Placemark[] points = item.getPoints();
                if (points == null) {
                    // An overlay without points stops the whole build.
                    throw new Exception("No Points? " + item);
                }

                this.indexShape(levelHash, level, item, points);
            }
        }

    }

    public static class IndexOptions {
        private boolean enabled;
        private LevelSpan span;

        public IndexOptions(boolean enabled, LevelSpan span) {
            this.enabled = enabled;
            this.span = span;
        }

        public LevelSpan getSpan() {
            return span;
        }
    }

    public static class LevelSpan {
        private int min;
        private int max;

        public LevelSpan(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public int getMin() {
            return this.min;
        }

        public boolean contains(int level) {
            // Both ends are inclusive, so LevelSpan(3, 3) admits only level 3.
            return this.min <= level && level <= this.max;
        }
    }
}
