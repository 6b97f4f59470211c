/*
 * Locates where an origin coordinate lies along a track and builds a TrendSet from the result.
 * compute projects the origin onto every segment inside the list's spans and turns each projection
 * into a fractional track index with an interpolated altitude. Each candidate goes to a base
 * tracker that keeps the plain nearest one and, in computeTrendWith, to upper and lower trackers
 * that add Gap penalties. Afterwards each tracker derives its bearing, position and trend against
 * the matching tracker of the reference set. The other helpers interpolate screen positions,
 * coordinates and altitude2 at fractional indices.
 */
package app.route.trend;

import app.airspace.GeoUtils;
import app.geo.Coordinate;
import app.track.TrackPoint;
import app.util.ChunkedList;
import app.util.IntSpan;
import app.util.ObjectList;
import geom.Point2d;

public final class TrackMath {
    /**
     * Walks forward from a fractional index, summing screen distances, and returns the fractional
     * index where the sum reaches maxDistance. For example, starting at 2.0 with 10-unit segments
     * and maxDistance 15, the sums are 10 and then 20, so the result is 4 - 5/10 = 3.5. A command
     * point stops the walk at the index before it, and running off the end gives the last index.
     */
    public static double distanceIndex(double index, ObjectList<TrackPoint> points, int maxDistance) {
        double length = 0.0d;
        Point2d a = new Point2d();
        Point2d p0 = interpolateXY(index, points, null);
        double distance = 0.0d;
        int lastIndex = points.size();
        int i = 1 + ((int) index);
        while (i < lastIndex && distance < maxDistance) {
            TrackPoint p1 = points.elementAt(i);
            if (!p1.isCommand()) {
                a.x = p1.screenX;
                a.y = p1.screenY;
                length = Math.sqrt(p0.distanceSquaredTo(a));
                distance += length;
                p0.x = a.x;
                p0.y = a.y;
                i++;
            } else {
                return i - 1;
            }
        }
        if (i >= lastIndex) {
            return lastIndex - 1;
        }
        double offset = distance - maxDistance;
        return (i - 1) - (offset / length);
    }

    private static TrendSet compute(Coordinate origin, ChunkedList<TrackPoint> points, TrendSet reference, boolean includeTrends) {
        int max = points.points.size();
        Object[] array = points.points.toArray();
        Point2d previous = new Point2d();
        Point2d pos = new Point2d();
        Point2d point = new Point2d(origin.getLongitude(), origin.getLatitude());
        Point2d.Projection projection = new Point2d.Projection();
        // With fewer than two points there is no segment to project onto, so no set is built.
        if (max <= 1) {
            return null;
        }
        // altitude2 is used as an int (see interpolateValue), so this is integer arithmetic. A
        // last altitude2 of 1000 with 3 points gives 4000/3 = 1333, which becomes the altitude
        // difference beyond which a candidate is penalized.
        double zeroLevel = points.points.elementAt(max - 1).altitude2 * 4 / max;
        // The penalties are multiplied by this ratio so that they are in the same units as the
        // distances computed below.
        double ratio = spacingRatio(points.points);
        Gap gapStandard = Gap.DEFAULT.scale(ratio, zeroLevel);
        Gap gapBelow = Gap.FLAT.scale(ratio, zeroLevel);
        // New trackers copy their counters from the reference trackers, so trend counts carry over
        // from one call to the next.
        TrendTracker upperReference = reference != null ? reference.getUpper() : null;
        TrendTracker lowerReference = reference != null ? reference.getLower() : null;
        TrendTracker baseReference = reference != null ? reference.getBase() : null;
        TrendTracker upper = includeTrends ? new TrendTracker(upperReference) : null;
        TrendTracker lower = includeTrends ? new TrendTracker(lowerReference) : null;
        TrendTracker base = new TrendTracker(baseReference);
        for (IntSpan span : points.spans) {
            // Each step reads point i-1, so a span that starts at 0 begins at 1.
            int start = span.start > 0 ? span.start : 1;
            int end = span.end;
            for (int i = start; i <= end; i++) {
                Coordinate c1 = (TrackPoint) array[i];
                Coordinate c0 = (TrackPoint) array[i - 1];
                previous.x = c0.getLongitude();
                previous.y = c0.getLatitude();
                pos.x = c1.getLongitude();
                pos.y = c1.getLatitude();
                // The square root of distanceToSegment is used as the distance, and
                // projection.fraction places the closest point on the segment. A fraction of 0.25
                // on the segment ending at i = 5 gives index 4.25.
                double distanceToPos = Math.sqrt(Point2d.distanceToSegment(previous, pos, point, projection));
                // fractional index of the projected position along the track
                double projectedIndex = projection.fraction + i - 1.0d;
                double altitude = interpolateValue(projectedIndex, points.points);
                if (includeTrends) {
                    // upper penalizes candidates that lie behind the reference index and
                    // candidates whose altitude differs from the reference by more than zeroLevel.
                    // lower uses FLAT, so lying behind alone costs it nothing.
                    upper.tryUpdateWith(distanceToPos, projectedIndex, altitude, reference != null ? reference.getUpper() : null, gapStandard);
                    lower.tryUpdateWith(distanceToPos, projectedIndex, altitude, reference != null ? reference.getLower() : null, gapBelow);
                }
                // base keeps the unpenalized nearest projection.
                base.tryUpdate(distanceToPos, projectedIndex, altitude);
            }
        }
        // The reference's upper index is re-evaluated on the current points, and interpolatePoint
        // gives null when that index lies outside them. upper keeps it only if its unpenalized
        // distance beats the best penalized candidate.
        if (includeTrends && reference != null && reference.getUpper() != null) {
            Coordinate position = interpolatePoint(reference.getUpper().getIndex(), points.points);
            if (position != null) {
                double distanceToPos = Math.sqrt(position.squaredDistance(origin));
                upper.tryInherit(reference.getUpper(), distanceToPos);
            }
        }
        // This must run after all candidates are chosen, because update reads the final index.
        // Null trackers are skipped.
        updateTrend(base, points, reference != null ? reference.getBase() : null);
        updateTrend(upper, points, reference != null ? reference.getUpper() : null);
        updateTrend(lower, points, reference != null ? reference.getLower() : null);
        return new TrendSet(origin, base, upper, lower, reference);
    }

    /**
     * Returns the root of squaredDistance divided by distanceTo, measured between the first and
     * middle points. It is 1 for an empty list or when distanceTo is zero.
     */
    private static double spacingRatio(ObjectList<TrackPoint> points) {
        if (points.size() == 0) {
            return 1.0d;
        }
        Coordinate a = points.elementAt(0);
        Coordinate b = points.elementAt(points.size() / 2);
        double avrgGeoDis = a.distanceTo(b);
        if (avrgGeoDis == 0.0d) {
            return 1.0d;
        }
        double screenDistance = Math.sqrt(a.squaredDistance(b));
        return screenDistance / avrgGeoDis;
    }

    /**
     * Returns a bearing in degrees between the screen positions of the points around index. On the
     * last point it uses the final segment, so index 9.0 with length 10 uses points 8 and 9.
     */
    public static int segmentDistance(double index, Object[] points, int length) {
        int i = (int) index;
        if (i == length - 1) {
            i--;
        }
        TrackPoint t1 = (TrackPoint) points[i];
        TrackPoint t2 = (TrackPoint) points[i + 1];
        return GeoUtils.bearingDegrees(t1.screenX, t1.screenY, t2.screenX, t2.screenY);
    }

    /**
     * Interpolates latitude, longitude and altitude linearly between the points around index. It
     * returns null outside 0 to size-1, and the exact last index yields a new Coordinate built
     * from the last point.
     */
    public static Coordinate interpolatePoint(double index, ObjectList<TrackPoint> points) {
        double offset = index - ((long) index);
        int size = points.size();
        if (index < 0.0d || index > size - 1) {
            return null;
        }
        int i = (int) index;
        TrackPoint p0 = points.elementAt(i);
        if (index == size - 1) {
            return new Coordinate(p0.getLatitude(), p0.getLongitude(), p0.getAltitude());
        }
        TrackPoint p1 = points.elementAt(i + 1);
        double dLat = p1.getLatitude() - p0.getLatitude();
        double dLon = p1.getLongitude() - p0.getLongitude();
        double dAlt = p1.getAltitude() - p0.getAltitude();
        double lat = p0.getLatitude() + (dLat * offset);
        double lon = p0.getLongitude() + (dLon * offset);
        float alt = p0.getAltitude() + ((float) (dAlt * offset));
        return new Coordinate(lat, lon, alt);
    }

    /**
     * Without trends only base is filled and its counter is reset, so its trend stays NOTHING and
     * the resulting set is never reliable.
     */
    public static TrendSet computeTrend(Coordinate origin, ChunkedList<TrackPoint> points) {
        return compute(origin, points, null, false);
    }

    public static TrendSet computeTrendWith(Coordinate origin, ChunkedList<TrackPoint> points, TrendSet reference) {
        return compute(origin, points, reference, true);
    }

    /**
     * Fills p, or a new Point2d, with screen coordinates interpolated at index, truncating each
     * delta times the fraction to an int. Returns null when index lies outside the track.
     */
    public static Point2d interpolateXY(double index, ObjectList<TrackPoint> points, Point2d p) {
        if (p == null) {
            p = new Point2d();
        }
        double offset = index - ((long) index);
        TrackPoint t1 = points.elementAt((int) index);
        if (index < 0.0d || index > points.size() - 1) {
            return null;
        }
        if (index >= points.size() - 1) {
            p.x = t1.screenX;
            p.y = t1.screenY;
        } else {
            TrackPoint t2 = points.elementAt(((int) index) + 1);
            int dX = t2.screenX - t1.screenX;
            int dY = t2.screenY - t1.screenY;
            p.x = t1.screenX + ((int) (dX * offset));
            p.y = t1.screenY + ((int) (dY * offset));
        }
        return p;
    }

    /**
     * For example, altitude2 values of 100 and 140 around index 3.25 give 100 + 40 * 0.25 = 110.
     * An index out of range gives -1.
     */
    public static double interpolateValue(double index, ObjectList<TrackPoint> points) {
        double offset = index - ((long) index);
        TrackPoint t1 = points.elementAt((int) index);
        if (index < 0.0d || index > points.size() - 1) {
            return -1.0d;
        }
        if (index >= points.size() - 1) {
            return t1.altitude2;
        }
        TrackPoint t2 = points.elementAt(((int) index) + 1);
        int dH = t2.altitude2 - t1.altitude2;
        return t1.altitude2 + (dH * offset);
    }

    private static TrendTracker updateTrend(TrendTracker counter, ChunkedList<TrackPoint> points, TrendTracker earlierCounter) {
        if (counter != null) {
            counter.update(points.points, earlierCounter);
        }
        return counter;
    }
}
