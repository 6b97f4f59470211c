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
 * Total descent of the opened or current track
 */
public class DescentStatistic extends StatisticValue {
	// needed for dependent base statistics
	public static int key = 0 - 3000000;

	/**
	 * Shares label and hint with DescentCurrentStatistic.
	 */
	private static String label = StringTable.Jl;
	private static String hint = StringTable.Kl;

	// the elevation statistic this one depends on
	private StatisticValue elevationStat = null;

	// remember the descent
	private int descent = 0;

	/**
	 * Must be built after ElevationStatistic.
	 */
	public DescentStatistic(int key) {
		// Priority 3 in the base constructor.
		super(key, label, hint, "statistic_hoehe_loss.svg", 3);

		// save the key local
		DescentStatistic.key = key;

		// A lower key leaves elevationStat null, and update then skips the reread.
		if (key < ElevationStatistic.lastElevationKey) {
			// something is wrong with the proper array positions
			Logger2.errorLine(
					"EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "
							+ label);
		} else {
			// fetch the elevation statistic
			elevationStat =StatisticsManagerImpl.getInstance().getStatisticAt(ElevationStatistic.lastElevationKey);
		}

	}

	/**
	 * Clears the cached descent with the base state.
	 */
	@Override
	public void reset() {
		// Base reset first.
		super.reset();
		// Descent returns to 0, not the marker.
		descent = 0;
	}

	/**
	 * Falls back from the opened to the current track.
	 */
	@Override
	public void update(Fix fix, int state) {
		// hack
		TrackRecorder trackManager = AppContext.getApp().getTrack();
		
		// Only fresh elevation samples reread the track.
		if (elevationStat != null && elevationStat.isDirty() == true) {
			// use the opened track
			Track track = trackManager.getOpenedTrack();
			
	    // if there is none -> work on the current track.
	    if (track == null)
	    	track = trackManager.getCurrentTrack();

			// With no track at all the previous descent stays.
			if (track != null){
				// Truncated to whole units.
				descent = (int) track.stats.getCurrentDescent();
			}

			// -3000000 marks an invalid value
			if (descent != 0 - 3000000)
				total = descent;
			else 
				total = 0;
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
