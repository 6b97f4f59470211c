/*
 * Turns a coordinate into an array of titled results.
 */
package k.a.service;

import app.geo.Coordinate;

public interface Geocoder {
	Titled[] geocode(Coordinate coordinate);
}
