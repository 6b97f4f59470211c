/*
 * Statistic showing ascent per hour for the current recorded track, computed again from that
 * track's statistics on every update.
 */
package app.statistic;

import app.geo.Fix;
import app.stats.StatisticValue;
import app.stats.StatisticsManagerImpl;
import app.track.Track;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;

public class ElevationGainStat extends StatisticValue {

    private static String title = StringTable.ascentPerHour;
    private static String description2 = StringTable.ascentPerHourHint;

    public ElevationGainStat(int id) {
        super(id, title, description2, "statistic_hoehe_gain.svg", 3);

    }

    @Override
    public void update(Fix fix, int lastInterval) {
        // make sure the statistics manager exists
        StatisticsManagerImpl.getInstance();

        Track track = AppContext.getApp().getTrack().getCurrentTrack();
        if (track != null) {
            float ascent = track.stats.getCurrentAscent();
            long duration = track.stats.getAscentTime();
            // This needs a positive ascent and a duration above 600. Taking duration as seconds,
            // an ascent of 300 over 1800 seconds gives 300 / 0.5 = 600 per hour. Otherwise total
            // keeps its last value, and listeners are still notified.
            if (ascent > 0 && duration > 10 * 60) {
                total = (int) (ascent / ((double) duration / 3600.0));
            }
        }
        notifyChange();
    }

    @Override
    public int getDefaultPriority() {
        return 13;
    }
}
