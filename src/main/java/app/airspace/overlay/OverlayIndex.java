/*
 * Interface for box lookups returning overlay buckets at a given grid level.
 */
package app.airspace.overlay;

public interface OverlayIndex {
    public OverlayBucket[] query(int level, double x1, double x2, double y1, double y2);
}
