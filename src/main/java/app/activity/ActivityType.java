package app.activity;

/**
 * Energy formula a metric calculator applies.
 */
public enum ActivityType {
	/**
	 * keyFor picks GRADE or one of the cycling formulas, never RUNNING.
	 */
	RUNNING, GRADE, CYCLING_HEAVY, CYCLING_LIGHT
}
