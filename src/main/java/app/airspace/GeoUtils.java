/*
 * Static geometry helpers: a box proximity test and a bearing on integer positions, a product of
 * east-west and north-south distances between two coordinates, and point-to-segment distance in
 * plain longitude/latitude units, which pointDistance uses for track points.
 */
package app.airspace;

import app.geo.Coordinate;
import app.track.TrackPoint;
import app.util.MathUtil;

public class GeoUtils {
    public static boolean isNear(int x1, int y1, int x2, int y2, int max) {
        // Each axis is checked separately, so the match area is a square of 2*max-1 values per
        // side, not a circle; a max of 0 or less never matches.
        return Math.abs(x1 - x2) < max && Math.abs(y1 - y2) < max;
    }

    public static int bearingDegrees(int x1, int y1, int x2, int y2) {
        int deg = (int) Math.toDegrees(MathUtil.atan2(y2 - y1, x2 - x1));
        // The cast truncates toward zero, and negative angles are raised by 360, so -90.7 becomes
        // -90 and then 270.
        if (deg < 0) {
            deg += 360;
        }

        return deg;
    }

    public static double distanceProduct(Coordinate c1, Coordinate c2) {
        if (c1 != null && c2 != null) {
            // cx keeps c1's latitude and cy keeps c1's longitude, so dx measures only the
            // longitude difference and dy only the latitude difference.
            Coordinate cx = new Coordinate(c1.getLatitude(), c2.getLongitude(), (float) 0);
            Coordinate cy = new Coordinate(c2.getLatitude(), c1.getLongitude(), (float) 0);
            double dx = c1.distanceTo(cx);
            double dy = c1.distanceTo(cy);
            return dx * dy / 1000000.0D;
        } else {
            return 0.0D;
        }
    }

    public static double pointDistance(TrackPoint start, TrackPoint end, TrackPoint p) {
        // Passes arguments to segmentDistance as (start, end, point) for that method's parameter
        // order.
        return segmentDistance(start, end, p);
    }

    public static String unescapeNewlines(String str) {
        // Each two-character backslash-n sequence becomes a real newline; null is returned
        // unchanged.
        return str != null ? str.replace("\\n", "\n") : str;
    }

    public static void doNothing() {
    }

    // Distance from p to the segment w-v, in coordinate units.
    public static double segmentDistance(Coordinate w, Coordinate v, Coordinate p) {
        double wx = w.getLongitude();
        double wy = w.getLatitude();
        double vx = v.getLongitude();
        double vy = v.getLatitude();
        double px = p.getLongitude();
        double py = p.getLatitude();
        double segX = vx - wx;
        double segY = vy - wy;
        double dx = px - wx;
        double dy = py - wy;
        double projected2;
        // If p projects before w, projected2 stays 0 and the result is p's distance to w;
        // otherwise d becomes v - p and a second check sends points beyond v to v.
        if (!(dx * segX + dy * segY <= 0.0D)) {
            dx = segX - dx;
            dy = segY - dy;
            double dot = dx * segX + dy * segY;
            if (!(dot <= 0.0D)) {
                // For w=(0,0), v=(10,0), p=(3,4): dot=70, projected2=49, dist2=49+16-49=16,
                // distance 4.
                projected2 = dot * dot / (segX * segX + segY * segY);
            } else {
                projected2 = 0.0D;
            }
        } else {
            projected2 = 0.0D;
        }

        double dist2 = dx * dx + dy * dy - projected2;
        // Rounding can push dist2 just below zero, so it is clamped first; a zero-length segment
        // takes the first branch and returns the distance to w.
        return Math.sqrt(!(dist2 < 0.0D) ? dist2 : 0.0D);
    }
}
