/*
 * Keeps an altitude read once from the first point of the track being recorded. The constructor
 * stores its slot in a static field and warns when that slot precedes
 * ElevationStatistic.lastElevationKey. While total holds -3000000, update takes the recording
 * track's first point, stores its altitude and returns without notifying. Afterwards each update
 * just notifies, so the captured value does not change here.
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

public class AltitudeMinTrack extends StatisticValue
{
    /**
     * Shared by all instances; the most recently constructed one sets it.
     */
    public static int position = -3000000;
    private static String title = StringTable.minAltitudeMeters;
    private static String unit = StringTable.minAltitudeHint;

    private int dependencyPosition = -3000000;

    /**
     * @param key position
     */
    public AltitudeMinTrack(int key)
    {
        super(key, title, unit, "statistic_hoehe_min.svg", 4);
        AltitudeMinTrack.position = key;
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
        // Nothing is read while no track is recording or it has no first point, and total keeps
        // the marker, so later updates retry.
        if (total == -3000000)
        {
            TrackRecorder change = AppContext.getApp().getTrack();
            Track activeTrack = change.getRecordingTrack();
            if (activeTrack != null)
            {
                Coordinate firstPoint = activeTrack.firstPoint;
                if (firstPoint != null)
                {
                    // The cast truncates toward zero, e.g. 87.6 becomes 87.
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
        return 19;
    }
        
}
