package app.geo;

/**
 * Shifts latitude and longitude into non-negative ranges (latitude 0..180, longitude 0..360).
 */
public class GeoMath {
	public static double normalizeLatitude(double lat) {
		// -90 gives 0 and 90 gives 180; values outside the range are not clamped.
		return lat + 90;
	}

	public static double normalizeLongitude(double lon) {
		// -180 gives 0 and 180 gives 360.
		return lon + 180;
	}
}
