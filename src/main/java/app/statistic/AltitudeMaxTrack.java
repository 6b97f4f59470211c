/*
 * Keeps an altitude read once from the last point of the track being recorded. The constructor
 * stores its slot in a static field and logs a warning when that slot comes before
 * ElevationStatistic.lastElevationKey. While total still holds -3000000, update reads the
 * recording track's last point and stores its altitude, returning without notifying. Once total is
 * set, each later update only notifies listeners.
 */
package app.statistic;

import app.geo.Coordinate;
import app.geo.Fix;
import app.stats.StatisticValue;
import app.stats.StatisticsManagerImpl;
import app.track.Track;
import app.util.Logger2;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackRecorder;

public class AltitudeMaxTrack extends StatisticValue
{
    /**
     * Static, so all instances share it and each constructor call overwrites it with its own key.
     */
    public static int position = -3000000;
    private static String title = StringTable.maxAltitudeMeters;
    private static String unit = StringTable.maxAltitudeHint;

    private int dependencyPosition = -3000000;

    /**
     * @param key position
     */
    public AltitudeMaxTrack(int key)
    {
        super(key, title, unit, "statistic_hoehe_max.svg", 4);
        AltitudeMaxTrack.position = key;
        dependencyPosition = ElevationStatistic.lastElevationKey;

        // check for wrong vector positions
        StatisticsManagerImpl.getInstance();
        if (position < dependencyPosition)
            Logger2.warn("EEROR: StatisticValue has a dependence to another " +
                    "value but has a false position in the vector! : " +
                    title);
    }

    @Override
    public void reset()
    {
        super.reset();
    }

    @Override
    public void update(Fix f, int origin)
    {
        // This method never recomputes a total that has left the -3000000 marker, so the first
        // successful read stays on display.
        if (total == -3000000)
        {
            TrackRecorder change = AppContext.getApp().getTrack();
            Track activeTrack = change.getRecordingTrack();
            if (activeTrack != null)
            {
                Coordinate firstPoint = activeTrack.lastPoint;
                if (firstPoint != null)
                {
                    // The cast truncates toward zero, e.g. 412.9 is stored as 412; the early
                    // return skips notifyChange for this call only.
                    total = (int)firstPoint.getAltitude();
                    return;
                }
            }
        }
        notifyChange();
    }


    /** return statistic type like AVG, MAX, ... */
    @Override
    public int getType()
    {
        return 18;
    }

}
