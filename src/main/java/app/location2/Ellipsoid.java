package app.location2;

/**
 * A reference ellipsoid; as a LatLon it carries the semi-major axis in latitude and the squared
 * eccentricity in longitude, as UtmConverter reads them.
 */
public class Ellipsoid extends LatLon {
	/**
	 * Argument order matters: the axis goes first and lands in latitude.
	 */
	public Ellipsoid(String name, double semiMajorAxis, double eccentricitySquared) {
		super(name, semiMajorAxis, eccentricitySquared);
	}
}
