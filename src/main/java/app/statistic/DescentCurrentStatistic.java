package app.statistic;

import app.geo.Fix;
import app.stats.StatisticsManagerImpl;
import app.stats.StatisticValue;
import app.track.Track;
import app.util.Logger2;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackRecorder;

/**
 * Descent of the recording track
 */
public class DescentCurrentStatistic extends StatisticValue {
  // needed for dependent base statistics
  public static int key = 0 - 3000000;
  
	/**
	 * Shares label and hint with DescentStatistic.
	 */
	private static String label = StringTable.Jl;
	private static String hint = StringTable.Kl;

	/**
	 * Must be built after ElevationStatistic.
	 */
	public DescentCurrentStatistic(int key) {
		// Priority 4 in the base constructor.
		super(key, label, hint, "statistic_hoehe_loss.svg", 4);

		// save the key local
		DescentCurrentStatistic.key = key;

		// A lower key only logs.
		if (key < ElevationStatistic.lastElevationKey) {
			// something is wrong with the proper array positions
      Logger2.errorLine(
          "EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "
              + label);
		} else {
			// The looked up statistic is not kept.
			StatisticsManagerImpl.getInstance().getStatisticAt(ElevationStatistic.lastElevationKey);
		}
	}

	/**
	 * Only the base reset runs.
	 */
	@Override
	public void reset() {
		// Total reverts only as far as the base reset does.
		super.reset();
	}

	/**
	 * Reads the recording track while total holds the marker.
	 */
	@Override
	public void update(Fix fix, int state) {
		// Stays null unless the marker branch runs.
		Track track = null;

		// hack
		TrackRecorder tracker = AppContext.getApp().getTrack();

		// check if the current values must be corrected
		if (total == 0 - 3000000) {
			// Only the recording track is used.
			track = tracker.getRecordingTrack();
			// Returns without notifying after taking the value.
			if (track != null) {
				// Reads the descent field, truncated.
				total = (int) track.stats.descent;
				return;
			}
		}

		// notify the listeners
    notifyChange();
	}


	/**
	 * Priority 21.
	 */
	@Override
	public int getDefaultPriority() {
		return 21;
	}
}
