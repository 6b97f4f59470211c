/*
 * Keeps a running mean of positive heart-rate readings in long sum and count. Each positive
 * reading updates total with the truncated mean and notifies; other readings change nothing. reset
 * clears both accumulators.
 */
package app.statistic;

import app.geo.Fix;
import shared.onyx.lang.StringTable;

public class HeartRateAvgTrack extends HeartRateBase
{
    private long sum = 0;
    private long count = 0;

    /**
     * @param key position
     */
    public HeartRateAvgTrack(int key)
    {
        super(key, StringTable.paceAverageHint, StringTable.avgPulseHint, "statistic_heartrate_avg.svg", 3);
    }

    @Override
    public void reset()
    {
        super.reset();
        sum = 0;
        count = 0;
    }

    @Override
    public void update(Fix f, int origin)
    {
        int value = readHeartRate();
        // readHeartRate returns -1 when there is no reading, and readings of 0 are skipped as
        // well.
        if (value > 0)
        {
            sum += value;
            count++;

            if (count > 0)
            {
                // Example: readings 120 and 131 give sum 251 and count 2, so total is 125.
                total = (int)(sum/count);
            }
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
