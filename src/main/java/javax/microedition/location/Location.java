package javax.microedition.location;

import android.os.Build;
import android.os.Bundle;

/**
 * JSR-179 location built from an Android fix. Unknown speed, course and accuracies are NaN.
 */
public class Location {
	public static final int MTE_SATELLITE = 0x1, MTY_TERMINALBASED = 0x10000, MTY_NETWORKBASED = 0x20000, MTA_UNASSISTED = 0x80000;

	private final android.location.Location fix;
	private final float altitude;
	private final Integer barometricAltitude;

	/**
	 * altitude replaces the fix's own altitude (e.g. a sea-level altitude); barometricAltitude is
	 * null without a pressure reading.
	 */
	Location(android.location.Location fix, float altitude, Integer barometricAltitude) {
		this.fix = fix;
		this.altitude = altitude;
		this.barometricAltitude = barometricAltitude;
	}

	/** A fix without any accuracy estimate does not count as valid. */
	public boolean isValid() {
		return fix.hasAccuracy();
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		boolean vertical = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && fix.hasVerticalAccuracy();
		return new QualifiedCoordinates(fix.getLatitude(), fix.getLongitude(), altitude,
				fix.hasAccuracy() ? fix.getAccuracy() : Float.NaN, vertical ? fix.getVerticalAccuracyMeters() : Float.NaN);
	}

	public Integer getBarometricAltitude() {
		return barometricAltitude;
	}

	/** The satellite count the platform puts into the fix's extras, or -1. */
	public int getSatelliteCount() {
		Bundle extras = fix.getExtras();
		return extras != null ? extras.getInt("satellites", -1) : -1;
	}

	public float getCourse() {
		return fix.hasBearing() ? fix.getBearing() : Float.NaN;
	}

	public float getSpeed() {
		return fix.hasSpeed() ? fix.getSpeed() : Float.NaN;
	}

	public long getTimestamp() {
		return fix.getTime();
	}

	/** Network fixes give MTY_NETWORKBASED alone; all others count as unassisted satellite fixes. */
	public int getLocationMethod() {
		return android.location.LocationManager.NETWORK_PROVIDER.equals(fix.getProvider()) ? MTY_NETWORKBASED
				: MTE_SATELLITE | MTY_TERMINALBASED | MTA_UNASSISTED;
	}

	/** The platform's location service passes no NMEA sentences or other extra formats, so this is null. */
	public String getExtraInfo(String mimeType) {
		return null;
	}
}
