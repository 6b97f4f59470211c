/*
 * Tracks the lowest non-negative altitude seen across updates, taken from the average of the
 * statistic at ElevationStatistic.lastElevationKey in the statistics manager. The constructor
 * captures that key and the manager once, and warns when this statistic sits in an earlier slot
 * than its source. Each update folds in the source value only while the source reports dirty, then
 * publishes the minimum as total, or 0 while none is known, and notifies. reset returns both
 * working altitudes to the -3000000 marker.
 */
package app.statistic;

import app.geo.Fix;
import app.stats.StatisticValue;
import app.stats.StatisticsManager;
import app.stats.StatisticsManagerImpl;
import app.util.Logger2;
import shared.onyx.lang.StringTable;

public class AltitudeMinLap extends StatisticValue
{
    public static int position = -3000000;
    private static String title = StringTable.minAltitudeMeters;
    private static String unit = StringTable.minAltitudeHint;

    private StatisticsManager lapSource = null;

    private int dependencyPosition = -3000000;

    private int lowestAltitude = -3000000;
    private int lastAltitude = -3000000;

    /**
     * @param key position
     */
    public AltitudeMinLap(int key)
    {
        super(key, title, unit, "statistic_hoehe_min.svg", 3);
        AltitudeMinLap.position = key;

        // check for wrong vector positions
        dependencyPosition = ElevationStatistic.lastElevationKey;
        lapSource = StatisticsManagerImpl.getInstance();
        if (position < dependencyPosition)
            Logger2.warn("EEROR: StatisticValue has a dependence to another " +
                    "value but has a false position in the vector! : " +
                    title);
    }

    @Override
    public void reset()
    {
        super.reset();
        lastAltitude = -3000000;
        lowestAltitude = -3000000;
    }

    @Override
    public void update(Fix f, int origin)
    {
        // check for new minimum altitude
        if (lapSource.getStatisticAt(dependencyPosition).isDirty())
        {
            // Read only when the source is dirty, so an unchanged source leaves the minimum as it
            // was.
            lastAltitude = lapSource.getStatisticAt(dependencyPosition).getAverageInt();
            // Taken when the reading is at most the kept minimum or none is kept yet: with 120
            // kept, 95 replaces it and 130 does not.
            if (!(lowestAltitude < lastAltitude) || (
                    lowestAltitude == -3000000))
            {
                // Negative readings such as -5 are never adopted, even as the first value.
                if (lastAltitude >= 0)
                    lowestAltitude = lastAltitude;
            }
        }

        // Until a non-negative reading arrives, total shows 0 instead of the marker.
        if (lowestAltitude != -3000000)
            total = lowestAltitude;
        else
            total = 0;

        notifyChange();
    }


    /** return statistic type like AVG, MAX, ... */
    @Override
    public int getType()
    {
        return 18;
    }

}
