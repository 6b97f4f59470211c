/*
 * Shows the current heading from HeadingTracker, stored in total at ten times the raw heading and
 * turned back into whole degrees with a degree sign for display. The constructor warns when this
 * statistic's slot precedes SpeedStatistic.key.
 */
package app.statistic;

import app.geo.Fix;
import app.location2.HeadingTracker;
import app.stats.StatisticValue;

import shared.onyx.lang.StringTable;
import app.util.Logger2;

public class BearingStatistic extends StatisticValue
{
    public static int position = -3000000;
    private static String title = StringTable.courseAngle;
    private static String unit = StringTable.currentCourseHint;

    /**
     * @param key position
     */
    public BearingStatistic(int key)
    {
        super(key, title, unit, 10, "statistic_speed.svg", 3);
        BearingStatistic.position = key;

        // check for wrong vector positions
        if (position < SpeedStatistic.key)
            Logger2.warn("EEROR: StatisticValue has a dependence to another " +
                    "value but has a false position in the vector! : " +
                    title);
    }

    @Override
    public String getAverageString()
    {
        String strAverage = "   --:--   ";

        // Integer division drops the tenths and truncates toward zero: 905 gives 90, -5 gives 0,
        // -15 gives -1 and keeps the placeholder.
        int bearing = total / 10;
        if (bearing > -1)
        {
            // Only one 360 is subtracted: 3605 gives 0, while 7200 still gives 360.
            if (bearing >= 360)
                bearing = bearing - 360;
            strAverage = String.valueOf(bearing) + "\u00b0";
        }
        return strAverage;
    }

    @Override
    public void update(Fix f, int origin)
    {
        // Scaled by 10 so that getAverageString can divide back and drop the tenths.
        total = HeadingTracker.getRawHeading()*10;
        notifyChange();
    }


    /** return statistic type like AVG, MAX, ... */
    @Override
    public int getType()
    {
        return 20;
    }

}
