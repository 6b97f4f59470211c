/*
 * Exposes the current SpeedScaler defaults and a reset hook.
 */
package app.nav;

import app.navigation.speed.SpeedScaler;

public interface NavSettings {
	public void reset();
	public SpeedScaler getDefaults();
}
