/*
 * Shows the altitude of the latest position, with update passing each non-null fix's position to
 * onEvent.
 */
package app.statistic;

import app.geo.Coordinate;
import app.geo.Fix;
import app.stats.StatisticValue;
import shared.onyx.lang.StringTable;

public class AltitudeValue extends StatisticValue
{
    private static String title = StringTable.altitudeMetersLabel;
    private static String unit = StringTable.currentAltitudeHint;

    private int altitude = -3000000;

    /**
     * @param key position
     */
    public AltitudeValue(int key)
    {
        super(key, title, unit, "statistic_hoehe.svg", 4);
    }

    @Override
    public void onEvent(Coordinate point, int origin)
    {
        altitude = (int)point.getAltitude();
        // Only origin 4 changes total, and listeners are notified for every origin.
        if (4 == origin)
        {
            // Truncation and clamping combine: -12.7 becomes -12, then 0.
            if (altitude < 0)
                altitude = 0;
            total = altitude;
        }
        notifyChange();
    }

    @Override
    public void update(Fix f, int origin)
    {
        // A null fix is ignored and sends no notification.
        if (f != null)
        {
            onEvent(f.getPosition(), origin);
        }
    }


    /** return statistic type like AVG, MAX, ... */
    @Override
    public int getType()
    {
        return 23;
    }

}
