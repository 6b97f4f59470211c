/*
 * Keeps the highest heart-rate reading seen, storing a reading and notifying when it is at least
 * the current total or when total still holds the marker.
 */
package app.statistic;

import app.geo.Fix;
import shared.onyx.lang.StringTable;

public class HeartRateMaxTrack extends HeartRateBase
{
    /**
     * @param key position
     */
    public HeartRateMaxTrack(int key)
    {
       super(key, StringTable.maxPulse, StringTable.currentPaceHint2, "statistic_heartrate_max.svg", 3);
    }

    @Override
    public void update(Fix f, int origin)
    {
        int value = readHeartRate();
        // && binds before ||, so while total is the marker even -1 is stored; a later 0 then
        // passes because 0 >= -1.
        if (value >= 0 && total <= value  || total == -3000000)
       {
            // HEARTRATE MAX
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
