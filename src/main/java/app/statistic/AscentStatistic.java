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
 * Total ascent of the opened track
 */
public class AscentStatistic extends StatisticValue {
  // needed for dependent base statistics
  public static int key = 0 - 3000000;
  
	/**
	 * Ascent is read from the opened track only when the elevation statistic is dirty.
	 */
	private static String label = StringTable.Hl;
	private static String hint = StringTable.Il;

	// the elevation statistic this one depends on
	private StatisticValue elevationStat = null;

	// remember the ascent
	private int ascent = 0;

	/**
	 * Must be built after ElevationStatistic, whose key is compared here.
	 */
	public AscentStatistic(int key) {
		super(key, label, hint, "statistic_hoehe_gain.svg", 3);

		// save the key local
		AscentStatistic.key = key;

		// A key below the elevation key means the elevation statistic is not yet registered, so no
		// lookup is made.
		if (key < ElevationStatistic.lastElevationKey) {
			// something is wrong with the proper array positions
      Logger2.errorLine(
          "EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "
              + label);
		} else {
			// fetch the elevation statistic
			elevationStat = StatisticsManagerImpl.getInstance().getStatisticAt(ElevationStatistic.lastElevationKey);
		}
	}
	
	/**
	 * Clears the cached ascent together with the base state.
	 */
	@Override
	public void reset() {
		// Base reset first, then the local ascent.
		super.reset();
		ascent = 0;
	}
	
	/**
	 * Notifies on every update even when nothing changed.
	 */
	@Override
	public void update(Fix fix, int state) {
		// hack
		TrackRecorder trackManager = AppContext.getApp().getTrack();
		
		// this cannot ever work without the proper values
		if (elevationStat == null) {
			// Retries the lookup so late registration of the elevation statistic still works.
			elevationStat = StatisticsManagerImpl.getInstance().getStatisticAt(ElevationStatistic.lastElevationKey);
			if (elevationStat == null) {
				// Without an elevation statistic no total is produced and listeners are not
				// notified.
				Logger2.errorLine("ERROR: " + AscentStatistic.class.getName() + ", no instance of StatisticValueAltitude!");
				return;
			}
		}
		
		// Only fresh elevation samples trigger a reread of the track.
		if (elevationStat.isDirty() == true) {
			// use the opened track
			Track track = trackManager.getOpenedTrack();
			// Without an opened track the previous ascent is kept.
			if (track != null){
				// Fractions are truncated to whole units.
				ascent = (int) track.stats.getAscent();				
			}

			// -3000000 marks an invalid value
			if (ascent != 0 - 3000000)
				total = ascent;
			else 
				total = 0;
		}

		// notify the listeners
		notifyChange();
	}

	/**
	 * Priority 22, shared with the recording track ascent.
	 */
	@Override
	public int getDefaultPriority() {
		return 22;
	}
}
