/*
 * Shows the average speed of the track being recorded, captured once from
 * stats.getAverageSpeed(false) while total holds the -3000000 marker. The capturing update returns
 * without notifying, and later updates only notify. getAverage, getAverageInt and getAverageString
 * hide the marker by returning 0, 0 or the placeholder. The string divides total by 10 to show one
 * decimal. The constructor reads SmoothedSpeedStatistic.key and warns when this statistic's slot
 * precedes it.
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

public class SpeedAvgLap extends StatisticValue
{
    public static int position = -3000000;
    private static String title = StringTable.avgSpeedKmh;
    private static String unit = StringTable.avgSpeedHint;

    private int dependencyPosition = -3000000;

    public SpeedAvgLap(int key)
    {
        super(key, title, unit, 10, "statistic_speed_avg.svg", 4);
        // This writes the static field, so every instance sees the latest key.
        position = key;

        // check for wrong vector positions
        StatisticsManagerImpl.getInstance();
        dependencyPosition = SmoothedSpeedStatistic.key;
        if (position < dependencyPosition)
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
            // Float division keeps one decimal: total 253 shows 25.3, while zero and negative
            // totals all show 0.0.
            if (total > 0)
            {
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
    public boolean isSupported()
    {
        // A captured average of 0 also counts as unsupported.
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
        TrackRecorder change = AppContext.getApp().getTrack();
        // Without a recording track, total keeps the marker and this update only notifies.
        if (total == -3000000)
        {
            Track activeTrack = change.getRecordingTrack();
            if (activeTrack != null)
            {
                // The cast truncates toward zero; since total leaves the marker here, later
                // updates never recompute it.
                total = (int)activeTrack.stats.getAverageSpeed(false);
                return;
            }
        }
        notifyChange();
    }


    /** return statistic type like AVG, MAX, ... */
    @Override
    public int getType()
    {
        return 17;
    }

}
