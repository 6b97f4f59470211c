package app.statistic;

import app.geo.Fix;
import app.stats.StatisticsManagerImpl;
import app.stats.StatisticValue;
import app.util.Logger2;
import shared.onyx.lang.StringTable;

/**
 * Pace from the track average speed, visible only once positive.
 */
public class PaceAverageLastStatistic extends StatisticValue {
	// needed for dependent base statistics
	public static int key = 0 - 3000000;
	
	/**
	 * Shares label and hint with PaceAverageStatistic.
	 */
	private static String label = StringTable.Tl;
	private static String hint = StringTable.Ul;

	// the average speed statistic this one depends on
	private StatisticValue speedStat = null;

	// the latest pace
	private float pace = 0 - 3000000;
	
	/**
	 * Expected to be built after PaceAverageStatistic.
	 */
	public PaceAverageLastStatistic(int key) {
		// Priority 6 in the base constructor.
		super(key, label, hint, "statistic_speed_avg.svg", 6);

		// save the key local
		PaceAverageLastStatistic.key = key;

		// A lower key than PaceAverageStatistic only logs.
		if (key < PaceAverageStatistic.key) {
			// something is wrong with the proper array positions
			Logger2.errorLine(
			    "ERROR: " + 
			    PaceAverageLastStatistic.class.getName() + 
			    ", current Key is smaller than StatisticValuePace! " + 
			    PaceAverageLastStatistic.key);
		}

		// fetch the average speed statistic
		this.speedStat  = StatisticsManagerImpl.getInstance().getStatisticAt(SpeedAvgTrack.position);
	}

	/**
	 * Renders the value as minutes and seconds (m:ss).
	 */
	@Override
	public String getAverageString() {
		// total over 1000 gives the seconds shown.
		int time = this.total / 1000; // the time as seconds

		// Non-positive totals show dashes.
		if (time > 0) {
			// Seconds part, padded below 10.
			String a = String.valueOf(time % 60);

			// fill up with one 0
			if (time % 60 < 10)
				a = "0" + a;

			// Minutes part.
			String b = String.valueOf(time / 60);

			// Example: 1805 in time gives 30:05.
			return b + ":" + a;
		} else {
			// invalid string
			return "   --:--   ";
		}

	}
	
	/**
	 * The average always reads 0.
	 */
	@Override
	public float getAverage() {
		return 0;
	}
	
	/**
	 * The integer average always reads 0.
	 */
	@Override
	public int getAverageInt() {
		return 0;
	}
	
	/**
	 * Reset leaves total in place.
	 */
	@Override
	public void reset() {
		
	}
	
	/**
	 * Hidden until a positive pace has been computed.
	 */
	@Override
	public boolean isSupported() {
		// only supported once a value exists
		return total > 0;
	}

	/**
	 * Retries the lookup when the constructor found nothing.
	 */
	@Override
	public void update(Fix fix, int state) {
		// this cannot ever work without the proper values
		if (speedStat == null) {
			// Same key as the constructor lookup.
			this.speedStat  = StatisticsManagerImpl.getInstance().getStatisticAt(SpeedAvgTrack.position);
			if (this.speedStat == null) {
				// Without a source no notification is sent.
				Logger2.errorLine("ERROR: " + PaceAverageLastStatistic.class.getName() + ", no StatisticValuePace instance!");
				// Stops here so listeners are not notified.
				return;
			}
		}

		// update with the dirty values
		if (speedStat.isDirty() == true && speedStat.getAverage() > 0) {
			// 36000 over speed; a speed of 12 gives 3000.
			pace = 36000f / speedStat.getAverage();
			
			// Scaled by 100 for getAverageString.
			total = (int) (pace * 100);
		}
		else {
			// A non-dirty or zero source sets total to 0, hiding it.
			total = 0;
		}

		// notify the listeners
		notifyChange();
	}
	
}
