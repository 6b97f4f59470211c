/*
 * Holds the shared NavSettings, starting as SimpleNavSettings; setDefaults rejects null, so
 * getDefaults never returns null.
 */
package app.nav;

public class NavDefaults {
	private static NavSettings defaults = new SimpleNavSettings();

	public static NavSettings getDefaults() {
		return defaults;
	}

	public static void setDefaults(NavSettings defaults) {
		if (defaults == null) {
			throw new NullPointerException("navDefaults" + " must not be null!");
		}
		NavDefaults.defaults = defaults;
	}
}
