package app.statistic;

import app.geo.Fix;
import app.stats.StatisticsManager;
import app.stats.StatisticsManagerImpl;
import app.stats.StatisticValue;
import app.util.Logger2;
import shared.onyx.lang.StringTable;

/**
 * Keeps track of the maximum elevation
 */
public class MaxElevationStatistic extends StatisticValue {
	// needed for dependent base statistics
	public static int key = 0 - 3000000;

	/**
	 * Maximum of the elevation average, ignoring negatives.
	 */
	private static String label = StringTable.Dl;
	private static String hint = StringTable.El;

	// the statistics manager
	private StatisticsManager manager = null;

	// remember the key of the used statistic
	private int elevationKey = 0 - 3000000;

	// for the max
	private int maxValue = 0 - 3000000;

	// for the current value scan
	private int currentValue = 0 - 3000000;

	/**
	 * Takes the elevation key at construction, so ElevationStatistic must exist already.
	 */
	public MaxElevationStatistic(int key) {
		// Priority 3 in the base constructor.
		super(key, label, hint, "statistic_hoehe_max.svg", 3);

		// save the key local
		MaxElevationStatistic.key = key;

		// Keeps the key current at construction; later ElevationStatistic instances are not
		// followed.
		this.elevationKey = ElevationStatistic.lastElevationKey;
		// Lookups happen on every update through this manager.
		this.manager = StatisticsManagerImpl.getInstance();

		// A lower key only logs a warning.
		if (MaxElevationStatistic.key < elevationKey) {
			// something is wrong with the proper array positions
			Logger2.warn(
					"EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "
							+ label);
		}

	}

	/**
	 * Resets the max so the next valid sample starts fresh.
	 */
	@Override
	public void reset() {
		// wipe out dirty values
		super.reset();

		// reset the scan stats
		maxValue = 0 - 3000000;
		// Both return to the marker.
		currentValue = 0 - 3000000;
	}

	/**
	 * A missing elevation statistic throws on the lookup.
	 */
	@Override
	public void update(Fix fix, int state) {
		// always collect the scanned value, compare against the latest 
		// known max value and check if a new one should be inserted
		
		// always use the average by default
    int averageValue = manager.getStatisticAt(elevationKey).getAverageInt();
    
		// The current value is taken even when not dirty, but only dirty samples can raise the
		// max.
		currentValue = averageValue;

		// the elevation is only in valid values updated
		if (manager.getStatisticAt(elevationKey).isDirty() == true) {
			// just update values that make any sense
			if ((maxValue <= currentValue) || maxValue == 0 - 3000000) {
				// ignore negative values
				if (currentValue >= 0) {
					// Only non-negative values become the max.
					maxValue = currentValue;
				}
			}
		}

		// set the max value to show it
		if (maxValue != 0 - 3000000)
			total = maxValue;
		else
			total = 0;

		// notify the listeners
		notifyChange();
	}

	/**
	 * Priority 17.
	 */
	@Override
	public int getDefaultPriority() {
		return 17;
	}
}
