package app.gps;

import app.geo.Coordinate;

/**
 * A position reported by the GPS receiver, as opposed to a map centre or a chosen place; listeners
 * of the location history tell them apart by this type.
 */
public class GpsLocation extends Coordinate {
	public GpsLocation(Coordinate fix) {
		super(true);
		// Runs after Coordinate's constructor has taken the flag.
		copyFrom(fix);
	}
}
