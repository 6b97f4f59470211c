/*
 * Keeps the best candidate position on a track for one origin. The tryUpdate methods replace the
 * stored index, distance and altitude (held in offset) only for a strictly smaller non-negative
 * distance, so ties keep the earlier candidate. update then derives bearing and position from the
 * final index and advances the trend counter against a reference tracker's index.
 */
package app.route.trend;

import app.geo.Coordinate;
import app.track.TrackPoint;
import app.util.MathUtil;
import app.util.ObjectList;

public final class TrendTracker {
    private TrendCounter counter;
    private double index;
    private double minDistance = Double.MAX_VALUE;
    private double offset;
    private Coordinate position;
    private int segment;

    public TrendTracker(TrendTracker copyFrom) {
        // Only the counter is carried over, as a copy, so trend counts continue while the search
        // restarts from MAX_VALUE. Without a source, the threshold is 3.
        this.counter = copyFrom != null ? new TrendCounter(copyFrom.counter) : new TrendCounter(3);
    }

    public void copyFrom(TrendTracker src) {
        this.index = src.getIndex();
        // position is assigned, not cloned, so both trackers share the same Coordinate.
        this.minDistance = src.minDistance;
        this.offset = src.getOffset();
        this.segment = src.getSegment();
        this.position = src.getPosition();
        this.counter = new TrendCounter(src.counter);
    }

    public void update(ObjectList<TrackPoint> points, TrendTracker ref) {
        this.segment = TrackMath.segmentDistance(this.index, points.toArray(), points.size());
        this.position = TrackMath.interpolatePoint(this.index, points);
        // Without a reference, only the count is zeroed and the previous trend value stays.
        if (ref != null) {
            this.counter.update(ref.getIndex(), getIndex());
        } else {
            this.counter.reset();
        }
    }

    public Trend getTrend() {
        return this.counter.getTrend();
    }

    public final double getOffset() {
        return this.offset;
    }

    public int getSegment() {
        return this.segment;
    }

    public Coordinate getPosition() {
        return this.position;
    }

    public final double getIndex() {
        return this.index;
    }

    public boolean tryUpdate(double distance, double index, double altitude) {
        if (distance >= 0.0d && distance < this.minDistance) {
            this.index = index;
            this.minDistance = distance;
            this.offset = altitude;
            return true;
        }
        return false;
    }

    public boolean tryUpdateWith(double distance, double index, double altitude, TrendTracker counter, Gap gap) {
        if (gap != null) {
            double refIndex = 0.0d;
            double refAltitude = 0.0d;
            if (counter != null) {
                refIndex = counter.getIndex();
                refAltitude = counter.getOffset();
            }
            // For example, with DEFAULT scaled by 1, a raw distance of 5 behind refIndex with its
            // altitude inside the threshold becomes 27. Without a reference tracker, refIndex and
            // refAltitude are both 0.
            distance = gap.addGap(distance, index < refIndex, MathUtil.abs(altitude - refAltitude) > gap.getOffset());
        }
        return tryUpdate(distance, index, altitude);
    }

    public boolean tryInherit(TrendTracker counter, double distance) {
        if (counter != null) {
            return tryUpdate(distance, counter.index, counter.offset);
        }
        return false;
    }

    @Override
    public String toString() {
        return "Index: " + this.index + " | minDistanceToPos" + this.minDistance + " | " + this.counter.toString();
    }
}
