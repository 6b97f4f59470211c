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
public class ElevationLossStatistic extends StatisticValue {
	/**
	 * Shares its label and hint with the recording track variant.
	 */
	private static String label = StringTable.Nl;
	private static String hint = StringTable.Ol;

	public ElevationLossStatistic(int key) {
		// Descent per hour of the opened track.
		super(key, label, hint, "statistic_hoehe_loss.svg", 3);
	}
	
	@Override
	public void update(Fix fix, int state) {
		// The returned instance is not used.
		StatisticsManagerImpl.getInstance();

		// the dirty idea: fetch the track again
		Track track = AppContext.getApp().getTrack().getOpenedTrack();

		// Without an opened track the last total stays and listeners are still notified.
		if (track != null) {
			// use the track duration time
			float height = track.stats.getCurrentDescent();
			// Duration is compared with 600 and divided by 3600, so it is taken as seconds.
			long duration = track.stats.getDuration();

			// tht track must have been running at least 10 minutes
			if (height > 0.0f && duration > 10 * 60) {
				// Metres lost per hour: 300 of descent over 1800 seconds gives 600.
				total = (int) ((double) height / ((double) duration / 3600.0));
			}
		}

		// notify the listeners
		notifyChange();
	}

	@Override
	public int getDefaultPriority() {
		return 12;
	}
}
