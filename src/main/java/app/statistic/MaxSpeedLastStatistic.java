package app.statistic;

import app.geo.Fix;
import app.stats.StatisticsManagerImpl;
import app.stats.StatisticValue;
import app.util.Logger2;
import shared.onyx.lang.StringTable;

/**
 * Pace from the maximum lap speed, shown only once positive.
 */
public class MaxSpeedLastStatistic extends StatisticValue {
	// needed for dependent base statistics
	public static int key = 0 - 3000000;

	/**
	 * Shares label and hint with MaxSpeedStatistic.
	 */
	private static String label = StringTable.Vl;
	private static String hint = StringTable.Wl;

	// the maximum speed statistic this one depends on
	private StatisticValue speedStat = null;

	// the latest pace
	private float pace = 0 - 3000000;

	/**
	 * Pace derived from the maximum speed statistic.
	 */
	public MaxSpeedLastStatistic(int key) {
		// Priority 6 in the base constructor.
		super(key, label, hint, 100, "statistic_speed_max.svg", 6);

		// save the key local
		MaxSpeedLastStatistic.key = key;

		// Lower key than SpeedStatistic only logs.
		if (key < SpeedStatistic.key) {
			// something is wrong with the proper array positions
			Logger2.errorLine(
					"EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "
							+ label);
		}
		
		// fetch the maximum speed statistic
		this.speedStat  = StatisticsManagerImpl.getInstance().getStatisticAt(SpeedMaxLap.position);

	}

	/**
	 * Renders the value as minutes and seconds (m:ss).
	 */
	@Override
	public String getAverageString() {
		// total over 1000 gives seconds.
		int time = this.total / 1000; // the time as seconds

		// Non-positive totals show dashes.
		if (time > 0) {
			// Seconds, padded below 10.
			String a = String.valueOf(time % 60);

			// fill up with one 0
			if (time % 60 < 10)
				a = "0" + a;

			// Minutes part.
			String b = String.valueOf(time / 60);

			// Example: 61 gives 1:01.
			return b + ":" + a;
		} else {
			// invalid string
			return "   --:--   ";
		}

	}

	/**
	 * Hidden until a positive pace exists.
	 */
	@Override
	public boolean isSupported() {
		// only supported once a value exists
		return total > 0;
	}

	/**
	 * Retries the lookup until the source exists.
	 */
	@Override
	public void update(Fix fix, int state) {
		// this cannot ever work without the proper values
		if (speedStat == null) {
			// check again at the manager
			this.speedStat  = StatisticsManagerImpl.getInstance().getStatisticAt(SpeedMaxLap.position);
			
			// Still missing: log and return.
			if (speedStat == null) {
				// Logged on every update while missing.
				Logger2.errorLine("ERROR: " + MaxSpeedLastStatistic.class.getName() + ", no StatisticValuePace instance!");
				// No notification without a source.
				return;
			}
		}

		// update with the dirty values
		if (speedStat.isDirty() == true && speedStat.getAverage() > 0) {
			// 36000 over the speed; 15 gives 2400.
			pace = ((36000 / speedStat.getAverage()));
			// Scaled by 100.
			total = (int) (pace * 100);
		}
		else {
			// A non-dirty source clears the total.
			total = 0;
		}

		// notify the listeners
		notifyChange();
	}
}
