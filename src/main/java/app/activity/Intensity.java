package app.activity;

/**
 * Running intensity; REDUCED uses the lower energy factor.
 */
public enum Intensity {
	/**
	 * NORMAL is the default of ActivityProfile.intensity.
	 */
	NORMAL, REDUCED
}
