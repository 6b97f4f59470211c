/*
 * Navigation settings whose SpeedScaler comes from two user-editable properties, a distance in
 * meters and one in seconds. The constructor registers both properties with default values and one
 * shared callback, which rebuilds the scaler from the stored pair whenever either value changes.
 */
package app.nav;

import app.log2.Log2;
import app.navigation.speed.SpeedScaler;
import app.platform.AppInitializer;
import app.util.IntRange;
import app.util.Logger;
import app.util.MeasureType;
import app.util.OptionSpec;
import shared.onyx.lang.StringTable;

public class DistanceNavSettings implements NavSettings {
	/**
	 * Used until the properties are read, and kept if registration throws.
	 */
	private SpeedScaler distances = new SpeedScaler(100, 10);
	
	public static String distanceMetersKey = "wp.nav.distance_m";
	public static String distanceSecondsKey = "wp.nav.distance_s";

	public DistanceNavSettings() {
		initDistanceProperties();
	}
	
	private void initDistanceProperties() {
		try {
			class UpdateSpeedProperties implements Logger {
				@Override
				public void log(String s) {
					// The key passed in is ignored; both properties are read again, so a change to
					// either one yields a scaler built from the current pair.
					distances = new SpeedScaler(
							
							AppInitializer.getSettings().getProperties().getInt(distanceMetersKey),
							AppInitializer.getSettings().getProperties().getInt(distanceSecondsKey)
						);
				}
			};

			{
				UpdateSpeedProperties u = new UpdateSpeedProperties();
				IntRange metersRange = IntRange.create(5, 500, 5);
				metersRange.withSuffix("m");
				AppInitializer.getSettings().getProperties().putWithCallback(distanceMetersKey, "100", 
						new OptionSpec(MeasureType.WAYPOINT, 3, 2, StringTable.navPointDistanceMeters, StringTable.navPointHintDistance, 
								metersRange,
								u
						)
				);
				u.log(distanceMetersKey);
				
				IntRange secondsRange = IntRange.create(5, 500, 5);
				secondsRange.withSuffix("s");
				AppInitializer.getSettings().getProperties().putWithCallback(distanceSecondsKey, "10", 
						new OptionSpec(MeasureType.WAYPOINT, 3, 2, StringTable.navPointDistanceSeconds, StringTable.navPointSpeedHint, 
								secondsRange,
								u
						)
				);
				// Applies the stored values right away, now that both keys exist, instead of
				// waiting for a change.
				u.log(distanceSecondsKey);
			}
		
		} catch (Exception e) {
			Log2.error("initNavPointProperties failed " + e);
		}
	}

	@Override
	public SpeedScaler getDefaults() {
		// The field is replaced on every change, so a scaler fetched earlier keeps the old values.
		return distances;
	}
	
	@Override
	public void reset() {
	}
}
