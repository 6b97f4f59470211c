package app.activity;

/**
 * Unit system of the profile; the setting stores its index.
 */
public enum Unit {
	METRIC("Metric"), IMPERIAL("Imperial");

	/** The default. */
	public static final Unit SETTING = METRIC;

	private final String label;

	Unit(String label) {
		this.label = label;
	}

	/**
	 * Unknown indexes fall back to METRIC.
	 */
	public static Unit fromIndex(int index) {
		Unit[] values = values();
		// A stored index such as -1 or 2 gives METRIC rather than an exception.
		return index >= 0 && index < values.length ? values[index] : METRIC;
	}

	public static String[] choices() {
		// Listed in ordinal order, so the chosen position equals getKey and fromIndex reads it
		// back.
		return new String[] { METRIC.label, IMPERIAL.label };
	}

	public int getKey() {
		return ordinal();
	}
}
