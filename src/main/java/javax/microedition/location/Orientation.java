package javax.microedition.location;

/**
 * JSR-179 orientation. makeCurrent installs an instance as the one getOrientation returns; while
 * it is magnetic, the provider's compass sensor updates its azimuth.
 */
public class Orientation {
	/**
	 * One shared instance; the last makeCurrent wins.
	 */
	private static Orientation current;
	private float azimuth;
	private final boolean magnetic;

	public Orientation(float azimuth, boolean magnetic, float pitch, float roll) {
		this.azimuth = azimuth;
		this.magnetic = magnetic;
	}

	public static Orientation getOrientation() {
		return current;
	}

	public void makeCurrent() {
		current = this;
	}

	static void updateAzimuth(float azimuth) {
		// Local copy, since another thread may call makeCurrent meanwhile.
		Orientation o = current;
		// Non-magnetic orientations keep the azimuth they were built with.
		if (o != null && o.magnetic)
			o.azimuth = azimuth;
	}

	public float getCompassAzimuth() {
		return azimuth;
	}
}
