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
 * Ascent of the recording track, taken once while total still holds the marker.
 */
public class AscentCurrentStatistic extends StatisticValue {
	// needed for dependent base statistics
	public static int key = 0 - 3000000;
	
	/**
	 * Same label and hint as AscentStatistic.
	 */
	private static String label = StringTable.Hl;
	private static String hint = StringTable.Il;

	/**
	 * Must be built after ElevationStatistic.
	 */
	public AscentCurrentStatistic(int key) {
		// Key must not precede the elevation key.
		super(key, label, hint, "statistic_hoehe_gain.svg", 4);

		// save the key local
		AscentCurrentStatistic.key = key;

		// Lower key logs an error only.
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
		// Whether total returns to the marker depends on the base reset.
		super.reset();
	}

	/**
	 * Reads the track only while total equals the marker.
	 */
	@Override
	public void update(Fix fix, int state) {
		// hack
		StatisticsManagerImpl.getInstance();
		// The tracker must exist; no null check is made.
		TrackRecorder tracker = AppContext.getApp().getTrack();

		// check if the current values must be corrected
		if (total == 0 - 3000000) {
			// no valid value yet
			Track track = tracker.getRecordingTrack();
			// Returns without notifying right after taking the value.
			if (track != null) {
				// Reads the ascent field directly, truncated to int.
				total = (int) track.stats.ascent;
				return;
			}
		}

		// Once total is set, later updates only notify.
		notifyChange();
	}

	/**
	 * Priority 22, same as AscentStatistic.
	 */
	@Override
	public int getDefaultPriority() {
		return 22;
	}
}
