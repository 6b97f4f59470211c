/*
 * Receives coordinates through addPoint and reports whether routing is active.
 */
package app.navigation;

import app.geo.Coordinate;

public interface PointListener {
    void addPoint(Coordinate c);

    boolean getRoutingActive();
}
