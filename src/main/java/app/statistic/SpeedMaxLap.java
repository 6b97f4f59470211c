/*
 * Tracks the highest smoothed speed seen across updates, reading the average of the statistic at
 * SmoothedSpeedStatistic.key whenever that statistic reports dirty. A reading replaces the kept
 * maximum when it is at least as large or when none is kept yet. total stores the kept maximum
 * times 10, truncated. Every update notifies, and reset returns both speed fields to the -3E06F
 * marker.
 */
package app.statistic;

import app.geo.Fix;
import app.stats.StatisticValue;
import app.stats.StatisticsManager;
import app.stats.StatisticsManagerImpl;
import app.util.Logger2;
import shared.onyx.lang.StringTable;

public class SpeedMaxLap extends StatisticValue
{
    public static int position = -3000000;
    private static String title = StringTable.maxSpeedKmh;
    private static String unit = StringTable.maxSpeedHint2;

    private int dependencyPosition = -3000000;

    private StatisticsManager lapSource = null;

    /**
     * Holds the kept maximum, while maxSpeed holds the newest reading.
     */
    private float lastSpeed = -3E06F;
    private float maxSpeed = -3E06F;

    public SpeedMaxLap(int key)
    {
        super(key, title, unit, 10, "statistic_speed_max.svg", 3);
        SpeedMaxLap.position = key;

        // check for wrong vector positions
        lapSource = StatisticsManagerImpl.getInstance();
        dependencyPosition = SmoothedSpeedStatistic.key;
        if (position < dependencyPosition)
            Logger2.warn("EEROR: StatisticValue has a dependence to another " +
                    "value but has a false position in the vector! : " +
                    title);
    }

    @Override
    public void reset()
    {
        super.reset();
        lastSpeed = -3E06F;
        maxSpeed = -3E06F;
    }

    @Override
    public void update(Fix f, int origin)
    {
        // find new maximum speed; the smoothed speed is built after this statistic, so its
        // position is read here rather than when this one is built
        if (lapSource.getStatisticAt(SmoothedSpeedStatistic.key).isDirty())
        {
            maxSpeed = lapSource.getStatisticAt(SmoothedSpeedStatistic.key).getAverage();
            // A lower reading is ignored: with 30.0 kept, 25.0 changes nothing and total stays
            // 300.
            if (lastSpeed <= maxSpeed || lastSpeed == -3E06F)
            {
                lastSpeed = maxSpeed;
                // Truncation drops the remaining digits, e.g. 27.46 gives 274.
                total = (int) (lastSpeed * 10);
            }
        }

        notifyChange();
    }


    /** return statistic type like AVG, MAX, ... */
    @Override
    public int getType()
    {
        return 15;
    }

}
