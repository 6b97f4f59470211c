package javax.microedition.location;

/**
 * JSR-179 coordinates with accuracies in metres; unknown values are NaN.
 */
public class QualifiedCoordinates {
	private final double latitude, longitude;
	/**
	 * altitude is what Location passes: sea level when the altitude filter converted it, else the
	 * fix's own.
	 */
	private final float altitude, horizontalAccuracy, verticalAccuracy;

	/**
	 * Accuracies are in metres; NaN marks an unknown value.
	 */
	public QualifiedCoordinates(double latitude, double longitude, float altitude, float horizontalAccuracy, float verticalAccuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.horizontalAccuracy = horizontalAccuracy;
		this.verticalAccuracy = verticalAccuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getAltitude() {
		return altitude;
	}

	public float getHorizontalAccuracy() {
		return horizontalAccuracy;
	}

	public float getVerticalAccuracy() {
		return verticalAccuracy;
	}
}
