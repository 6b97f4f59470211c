/*
 * Shows the average speed of the opened track, recomputed on every update from
 * stats.getAverageSpeed(false) and stored truncated to int. Listeners are notified on every
 * update, even when no track is opened and total keeps its previous value. getAverage,
 * getAverageInt and getAverageString return 0, 0 or the placeholder while total holds the -3000000
 * marker. The string divides total by 10 to show one decimal. The constructor warns when this
 * statistic's slot precedes SmoothedSpeedStatistic.key.
 */
package app.statistic;

import app.stats.StatisticValue;
import app.stats.StatisticsManagerImpl;
import app.geo.Fix;
import app.track.Track;
import app.util.Logger2;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackRecorder;

public class SpeedAvgTrack extends StatisticValue
{
    public static int position = -3000000;
    private static String title = StringTable.avgSpeedKmh;
    private static String unit = StringTable.avgSpeedHint;

    private int dependencyPosition = -3000000;

    public SpeedAvgTrack(int key)
    {
        super(key, title, unit, 10, "statistic_speed_avg.svg", 3);
        // Static field shared by all instances; each construction overwrites it.
        SpeedAvgTrack.position = key;

        // check for wrong vector positions
        StatisticsManagerImpl.getInstance();
        dependencyPosition = SmoothedSpeedStatistic.key;
        if (SpeedAvgTrack.position < dependencyPosition)
            Logger2.warn("EEROR: StatisticValue has a dependence to another " +
                    "value but has a false position in the vector! : " +
                    title);
    }

    @Override
    public float getAverage()
    {
        if (total != -3000000)
            return super.getAverage();

        return 0;
    }

    @Override
    public String getAverageString()
    {
        String strAverage = "   --:--   ";

        if (total != -3000000)
        {
            if (total > 0)
            {
                // Example: total 187 shows 18.7; zero or negative totals show 0.0.
                strAverage = String.valueOf(total / 10.0f);
            }
            else
                strAverage = "0.0";
        }

        return strAverage;
    }

    @Override
    public int getAverageInt()
    {
        if (total != -3000000)
            return super.getAverageInt();

        return 0;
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
        TrackRecorder change = AppContext.getApp().getTrack();
        Track openedTrack = change.getOpenedTrack();
        if (openedTrack != null)
        {
            // Unlike SpeedAvgLap, the value is refreshed on every update rather than captured
            // once.
            total = (int)openedTrack.stats.getAverageSpeed(false);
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
