/*
 * NavSettings with a fixed SpeedScaler of 100 and 10, the same starting values as
 * DistanceNavSettings.
 */
package app.nav;

import app.navigation.speed.SpeedScaler;

public class SimpleNavSettings implements NavSettings {
	private SpeedScaler distances = new SpeedScaler(100, 10);
	
	@Override
	public SpeedScaler getDefaults() {
		return distances;
	}
	
	@Override
	public void reset() {
	}
}
