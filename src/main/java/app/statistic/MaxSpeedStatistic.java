package app.statistic;

import app.geo.Fix;
import app.stats.StatisticsManagerImpl;
import app.stats.StatisticValue;
import app.util.Logger2;
import shared.onyx.lang.StringTable;

/**
 * Pace from the maximum lap speed, shown as m:ss.
 */
public class MaxSpeedStatistic extends StatisticValue {
	// needed for dependent base statistics
	public static int key = 0 - 3000000;

	/**
	 * Shares label and hint with MaxSpeedLastStatistic.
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
	public MaxSpeedStatistic(int key) {
		// The speed statistic must be built first for the key check.
		super(key, label, hint, 100, "statistic_speed_max.svg", 3);

		// save the key local
		MaxSpeedStatistic.key = key;

		// A key below SpeedStatistic.key only logs.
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
			// Seconds part.
			String a = String.valueOf(time % 60);

			// fill up with one 0
			if (time % 60 < 10)
				a = "0" + a;

			// Minutes part.
			String b = String.valueOf(time / 60);

			// Example: 245 gives 4:05.
			return b + ":" + a;
		} else {
			// invalid string
			return "   --:--   ";
		}

	}

	/**
	 * Retries the lookup until the max speed exists.
	 */
	@Override
	public void update(Fix fix, int state) {
		// this cannot ever work without the proper values
		if (speedStat == null) {
			// check again at the manager
			this.speedStat  = StatisticsManagerImpl.getInstance().getStatisticAt(SpeedMaxLap.position);

			// Still missing: log and skip notification.
			if (speedStat == null) {
				// Logged on every update until the source appears.
				Logger2.errorLine("ERROR: " + MaxSpeedStatistic.class.getName() + ", no StatisticValuePace instance!");
				// No notification without a source.
				return;
			}
		}

		// Non-positive speed would divide by zero, so it is excluded.
		if (speedStat.isDirty() == true && speedStat.getAverage() > 0) {
			// 3600 over the speed; 20 gives 180.
			pace = ((3600 / speedStat.getAverage()));
			// Scaled by 1000.
			total = (int)(pace * 1000);
		}
		else {
			// Clears to 0 when the source is not dirty.
			total = 0;
		}

		// notify the listeners
		notifyChange();
	}
}
