/*
 * Finds a Track through the given locations for an hour and a ConnectionType profile.
 */
package k.a.service;

import app.geo.Coordinate;
import app.track.Track;

public interface RouteProvider {

	public Track findRoutes(Coordinate[] locations, String hour, ConnectionType profile) throws Exception;

}
