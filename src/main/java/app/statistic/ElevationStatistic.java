package app.statistic;

import app.geo.Coordinate;
import app.geo.Fix;
import app.stats.StatisticValue;
import shared.onyx.lang.StringTable;

/**
 * Altitude of the latest fix in whole units, negatives clamped to 0.
 */
public class ElevationStatistic extends StatisticValue {
  // needed for dependent base statistics
  public static int lastElevationKey = 0 - 3000000;

	/**
	 * The value 0 - 3000000 marks "no value" throughout these statistics.
	 */
	private static String label = StringTable.Bl;
	private static String hint = StringTable.Cl;

	// the latest elevation
	private int elevation = 0 - 3000000;

	// previous elevation, to detect following samples
	private int previousElevation = 0 - 3000000;

	/**
	 * Dependent statistics read lastElevationKey, so this must be constructed before them.
	 */
	public ElevationStatistic(int key) {
		super(key, label, hint, "statistic_hoehe.svg", 3);
		
		// save the value (latest loaded = always this one)
		lastElevationKey = key;
	}
	
	/**
	 * Sets dirty only in the else branch; state 4 and negative altitudes never set it.
	 */
	@Override
	public void onEvent(Coordinate coordinate, int state){
		// as init
		elevation = (int) coordinate.getAltitude();
		
		// state 4: the elevation is taken as it is
		if ( 4 == state ){
			// In state 4 the value is published directly without marking the sample dirty.
			if ( elevation < 0 )
				// fixed to 0 if invalid
				elevation = 0;
			
			// Only this branch and the normal branch update total; a negative altitude outside
			// state 4 leaves total unchanged.
			total = elevation;
		}
		else if ( elevation < 0 ) {
			// fixed to 0 if invalid
			elevation = 0;
		}
		else {
			// there must be a previous sample in this case
			if (previousElevation != 0 - 3000000)
				dirty = true;
			
			// Recorded only for valid samples, so dirty needs two valid samples in a row.
			previousElevation = elevation;
	
			// After the clamp above elevation can't be the marker here, so total becomes
			// elevation.
			if ( elevation != 0 - 3000000 ){
				total = elevation;
			}
			else {
				total = 0;
			}
		}
	
		// Listeners are notified even when no field changed.
		notifyChange();
	}

	/**
	 * Null fixes are ignored without notifying.
	 */
	@Override
	public void update(Fix fix, int state) {
		if ( fix != null )
			onEvent(fix.getPosition(), state);
	}

	@Override
	public int getDefaultPriority() {
		return 23;
	}
}
