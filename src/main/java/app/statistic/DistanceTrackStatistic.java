/*
 * Mirrors the total distance of the opened track, fetched from the recorder on every update. With
 * no opened track it clears dirty and sets total to the -3000000 marker. Otherwise it sets dirty
 * and takes the distance truncated to int. Listeners are notified in both cases, and
 * getDefaultEnlargement returns true.
 */
package app.statistic;

import app.geo.Fix;
import app.stats.StatisticValue;
import app.track.Track;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackRecorder;

public class DistanceTrackStatistic extends StatisticValue
{
    private static String title = StringTable.tourLengthKm;
    private static String unit = StringTable.tourLengthHint;

    /**
     * @param key position
     */
    public DistanceTrackStatistic(int key)
    {
        super(key, title, unit, 1000, "statistic_distance.svg", 3);
   }

    @Override
    public void update(Fix f, int origin)
    {
        TrackRecorder change = AppContext.getApp().getTrack();
        Track activeTrack = change.getOpenedTrack();
        if (activeTrack == null)
        {
            dirty = false;
            total = -3000000;
        }
        else
        {
            dirty = true;
            // The cast truncates, e.g. 5000.7 becomes 5000.
            total = (int)activeTrack.stats.getDistance();
        }
        notifyChange();
    }

    @Override
    public boolean getDefaultEnlargement()
    {
        return true;
    }

    /** return statistic type like AVG, MAX, ... */
    @Override
    public int getType()
    {
        return 25;
   }

}
