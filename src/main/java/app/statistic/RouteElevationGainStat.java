/*
 * Statistic showing ascent per hour for the current route rather than the recorded track, computed
 * again on every update.
 */
package app.statistic;

import app.geo.Fix;
import app.stats.StatisticValue;
import app.stats.StatisticsManagerImpl;
import app.track.Track;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;

public class RouteElevationGainStat extends StatisticValue {
    private static String title = StringTable.ascentPerHour;
    private static String description3 = StringTable.ascentPerHourHint;

    public RouteElevationGainStat(int id) {
        super(id, title, description3, "statistic_hoehe_gain.svg", 4);

    }

    /**
     * supported once a gain for the loaded route has been computed
     */
    @Override
    public boolean isSupported() {
        // Before an update computes a positive rate, total stays at or below zero and the
        // statistic reports itself unsupported.
        return total > 0;
    }

    @Override
    public void update(Fix fix, int lastInterval) {
        // make sure the statistics manager exists
        StatisticsManagerImpl.getInstance();

        Track track = AppContext.getApp().getTrack().getCurrentRoute();
        if (track != null) {
            float ascent = track.stats.getCurrentAscent();
            long duration = track.stats.getAscentTime();
            // Both guards must pass. An ascent of 200 over 3600 seconds gives total 200; a
            // duration of 600 or less leaves total unchanged.
            if (ascent > 0 && duration > 10 * 60) {
                total = (int) (ascent / ((double) duration / 3600.0));
            }
        }
        notifyChange();
    }

    @Override
    public int getDefaultPriority() {
        return 14;
    }
}
