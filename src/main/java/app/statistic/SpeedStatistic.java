package app.statistic;

import app.geo.Fix;
import app.stats.StatisticsManagerImpl;
import app.stats.StatisticValue;
import app.util.Logger2;
import filter.WeightedAverageFilter;
import shared.onyx.lang.StringTable;

// pace derived from the smoothed speed statistic
public class SpeedStatistic extends StatisticValue {
  // key for dependent statistics
  public static int key = 0 - 3000000;

	/**
	 * Other statistics compare their key with SpeedStatistic.key, so this must be built first.
	 */
	private static String label = StringTable.Rl;
	private static String hint = StringTable.Sl;

	// the smoothed speed statistic this one depends on
	private StatisticValue speedStat = null;

	// the latest pace
	private float pace = 0 - 3000000;
	
	// a weighted average filter
	private WeightedAverageFilter filter = null;


	/**
	 * Statistic for the current pace.
	 */
	public SpeedStatistic(int key) {
		// The smoothed speed statistic must already be registered or speedStat starts null.
		super(key, label, hint, 100, "statistic_speed.svg", 6);

		// save the key as public key
		SpeedStatistic.key = key;

		// key was just assigned to SpeedStatistic.key, so this comparison is always false and the
		// else branch always runs.
		if (key < SpeedStatistic.key) {
			// something is wrong with the proper array positions
			Logger2.warn(
					"EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "
							+ label);
		} else {
			// fetch the smoothed speed statistic
			this.speedStat = StatisticsManagerImpl.getInstance().getStatisticAt(SmoothedSpeedStatistic.key);
		}

		// create the filter
		this.filter = new WeightedAverageFilter(3);
	}

	/**
	 * Renders the value as minutes and seconds (m:ss).
	 */
	@Override
	public String getAverageString() {
		// total holds the pace scaled by 100, so dividing by 100 gives the seconds
		// shown.
		int time = this.total / 100; // the time as seconds

		// Zero or negative totals render as dashes.
		if (time > 0) {
			// Seconds part, zero padded to two digits.
			String a = String.valueOf(time % 60);

			// fill up with one 0
			if (time % 60 < 10)
				a = "0" + a;

			// Minutes part has no upper limit.
			String b = String.valueOf(time / 60);

			// For time 125 this yields 2:05.
			return b + ":" + a;
		} else {
			// invalid string
			return "   --:--   ";
		}

	}

	/**
	 * Retries the lookup each update until the smoothed speed exists.
	 */
	@Override
	public void update(Fix fix, int type) {
		// this cannot ever work without the proper values
		if (speedStat == null) {
			this.speedStat = StatisticsManagerImpl.getInstance()
					.getStatisticAt(SmoothedSpeedStatistic.key);
			if (speedStat == null) {
				// Without the source no notify happens.
				return;
			}
		}

		// update with the dirty values
		if (speedStat.isDirty() == true && speedStat.getAverage() > 0) {
			// Seconds per unit distance: 3600 divided by speed; 12 gives 300.
			pace = 1f / speedStat.getAverage() * 3600f;
		} else if (speedStat.isDirty() == true && speedStat.getAverage() == 0) {
			// A dirty zero speed sets pace 0; a clean source keeps the previous pace, including
			// the initial marker.
			pace = 0;
		}

		// use the filter to smooth the pace samples
		total = filter.addSample((int) (pace * 100), 1);

		// notify the listeners
		notifyChange();
	}
}
