package app.util;

/**
 * OFF means unset (not yet known); of(boolean) gives ON or NO.
 */
public enum Tristate {
	OFF, ON, NO;

	public static Tristate of(boolean state) {
		return state ? ON : NO;
	}

	/**
	 * OFF reads as false, the same as NO; ask hasOverride to tell them apart.
	 */
	public boolean getState() {
		return this == ON;
	}

	/** True once a value is set. */
	public boolean hasOverride() {
		return this != OFF;
	}

	public boolean overrideValue() {
		return this == ON;
	}
}
