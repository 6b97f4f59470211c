package app.statistic;

import app.geo.Fix;
import app.stats.StatisticsManagerImpl;
import app.stats.StatisticValue;
import app.track.Track;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;

/**
 * Calculates an lost elevation over a time using the track statistics
 */
public class ElevationLossNextStatistic extends StatisticValue {
	/**
	 * Same label and hint as ElevationLossStatistic but reads the recording track.
	 */
	private static String label = StringTable.Nl;
	private static String hint = StringTable.Ol;

	public ElevationLossNextStatistic(int key) {
		// Descent per hour of the recording track.
		super(key, label, hint, "statistic_hoehe_loss.svg", 4);
	}
	
	/**
	 * Hidden until a positive descent rate has been computed.
	 */
	@Override
	public boolean isSupported() {
		// only supported once a value exists
		return total > 0;
	}

	@Override
	public void update(Fix fix, int state) {
		// The returned instance is not used.
		StatisticsManagerImpl.getInstance();

		// the dirty idea: fetch the track again
		Track track = AppContext.getApp().getTrack().getRecordingTrack();

		// Without a recording track the last total stays.
		if (track != null) {
			// use the track duration time
			float height = track.stats.getCurrentDescent();
			// Duration must exceed 600 seconds before a rate is computed.
			long duration = track.stats.getDuration();

			// tht track must have been running at least 10 minutes
			if (height > 0.0f && duration > 10 * 60) {
				// Metres per hour: 100 over 3600 seconds gives 100.
				total = (int) ((double) height / ((double) duration / 3600.0));
			}
		}

		// notify the listeners
		notifyChange();
	}

	/**
	 * Priority 13, one after the opened track variant.
	 */
	@Override
	public int getDefaultPriority() {
		return 13;
	}
}
