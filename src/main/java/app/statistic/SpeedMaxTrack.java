/*
 * Shows a speed captured once from the recording track's stats.getAverageSpeed(true) while total
 * holds the -3000000 marker. The capturing update returns without notifying, and later updates
 * only notify. isSupported is true only for a positive total. The constructor warns when this
 * statistic's slot precedes SmoothedSpeedStatistic.key.
 */
package app.statistic;

import app.geo.Fix;
import app.stats.StatisticValue;
import app.stats.StatisticsManagerImpl;
import app.track.Track;
import app.util.Logger2;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackRecorder;

public class SpeedMaxTrack extends StatisticValue
{
    public static int position = -3000000;
    private static String title = StringTable.maxSpeedKmh;
    private static String unit = StringTable.maxSpeedHint2;

    private int dependencyPosition = -3000000;

    public SpeedMaxTrack(int key)
    {
        super(key, title, unit, 10, "statistic_speed_max.svg", 4);
        SpeedMaxTrack.position = key;

        // check for wrong vector positions
        StatisticsManagerImpl.getInstance();
        dependencyPosition = SmoothedSpeedStatistic.key;
        if (position < dependencyPosition)
            Logger2.warn("EEROR: StatisticValue has a dependence to another " +
                    "value but has a false position in the vector! : " +
                    title);
    }

    @Override
    public boolean isSupported()
    {
        return total > 0;
    }

    @Override
    public void reset()
    {
        super.reset();
    }

    @Override
    public void update(Fix f, int origin)
    {
        StatisticsManagerImpl.getInstance();
        // Without a recording track, total keeps the marker and the next update retries.
        if (total == -3000000)
        {
            TrackRecorder change = AppContext.getApp().getTrack();
            Track activeTrack = change.getRecordingTrack();
            if (activeTrack != null)
            {
                // The cast truncates toward zero; once set, total is not refreshed by later
                // updates.
                total = (int)activeTrack.stats.getAverageSpeed(true);
                return;
            }
        }
        notifyChange();

    }


    /** return statistic type like AVG, MAX, ... */
    @Override
    public int getType()
    {
        return 16;
    }

}
