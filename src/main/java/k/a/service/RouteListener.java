/*
 * Notified with two coordinates when a route changes.
 */
package k.a.service;

import app.geo.Coordinate;

public interface RouteListener {

	void onRouteChanged(Coordinate labelLocation, Coordinate labelLocation2);

}
