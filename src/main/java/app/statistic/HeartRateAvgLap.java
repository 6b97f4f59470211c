/*
 * Computes once the integer mean of getCadence over the points of the track being recorded that
 * have a positive value, shown under the labels passed to HeartRateBase. The scan runs only while
 * total holds the -3000000 marker. If no point qualifies, total stays at the marker and a later
 * update scans again. Every update notifies, and isSupported is true only for a positive total.
 */
package app.statistic;

import app.geo.Fix;
import app.track.Track;
import app.track.TrackPoint;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackRecorder;

public class HeartRateAvgLap extends HeartRateBase
{

    /**
     * @param key position
     */
    public HeartRateAvgLap(int key)
    {
       super(key, StringTable.paceAverageHint, StringTable.avgPulseHint, "statistic_heartrate_avg.svg", 4);
    }

    @Override
    public boolean isSupported()
    {
        return total > 0;
    }

    @Override
    public void update(Fix f, int origin)
    {
        if (total == -3000000)
        {
            TrackRecorder change = AppContext.getApp().getTrack();
            Track activeTrack = change.getRecordingTrack();
            if (activeTrack != null)
            {
                int count = 0;
                int value = 0;
                // average over all points with a value
                for(TrackPoint point : activeTrack.getPoints())
                {
                    // Zero and negative values are left out of both the sum and the count.
                    if (point.getCadence() > 0)
                    {
                        value += point.getCadence();
                        count++;
                    }
                }
                // Integer division truncates: 140, 141 and 143 sum to 424, and 424 divided by 3
                // gives 141.
                if (count > 0)
                    total = value/count;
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
