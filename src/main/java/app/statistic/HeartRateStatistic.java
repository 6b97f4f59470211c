/*
 * Shows the latest heart-rate reading, copying each non-negative value into total and notifying. A
 * negative return from readHeartRate keeps the previous value and sends no notification.
 */
package app.statistic;

import app.geo.Fix;
import shared.onyx.lang.StringTable;

public class HeartRateStatistic  extends HeartRateBase
{
    /**
     * @param key position
     */
    public HeartRateStatistic(int key)
    {
        super(key, StringTable.pulseBpm, StringTable.pulseCurrentHint, "statistic_heartrate.svg", 3);
    }

    @Override
    public void update(Fix f, int origin)
    {
        int value = readHeartRate();
        if (value >= 0)
        {
            total = value;
            notifyChange();
        }
    }

    /** return statistic type like AVG, MAX, ... */
    @Override
    public int getType()
    {
        return 15;
   }

}
