package javax.microedition.location;

/**
 * JSR-179 criteria for choosing a location provider; turned into Android criteria when a provider
 * is looked up.
 */
public class Criteria {
	/**
	 * Cost is allowed by default; the other requirements start off.
	 */
	private boolean costAllowed = true, speedAndCourseRequired, altitudeRequired;
	private int powerConsumption;

	public void setCostAllowed(boolean costAllowed) {
		this.costAllowed = costAllowed;
	}

	public void setSpeedAndCourseRequired(boolean required) {
		speedAndCourseRequired = required;
	}

	public void setAltitudeRequired(boolean required) {
		altitudeRequired = required;
	}

	/** 1 low, 2 medium, 3 high; the same values as Android's power requirements. */
	public void setPreferredPowerConsumption(int level) {
		// Left at 0, Android treats power as no requirement.
		powerConsumption = level;
	}

	android.location.Criteria toAndroid() {
		android.location.Criteria c = new android.location.Criteria();
		c.setCostAllowed(costAllowed);
		c.setSpeedRequired(speedAndCourseRequired);
		// JSR-179 course is Android's bearing, so one flag sets both speed and bearing.
		c.setBearingRequired(speedAndCourseRequired);
		c.setAltitudeRequired(altitudeRequired);
		c.setPowerRequirement(powerConsumption);
		return c;
	}
}
