package app.location2;

/**
 * A UTM position in metres with its zone number and latitude band letter.
 */
public class UtmCoordinate {
	public float northing;
	public float easting;
	public int zone;
	public char band;

	/**
	 * Northing comes before easting in the argument list.
	 */
	public UtmCoordinate(float northing, float easting, int zone, char band) {
		this.northing = northing;
		this.easting = easting;
		this.zone = zone;
		this.band = band;
	}
}
