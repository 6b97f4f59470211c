/*
 * Computes once the largest getCadence over all points of the track being recorded. The scan runs
 * only while total holds the -3000000 marker. Every update notifies, and isSupported is true only
 * for a positive total.
 */
package app.statistic;

import app.geo.Fix;
import app.track.Track;
import app.track.TrackPoint;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackRecorder;

public class HeartRateMaxLap extends HeartRateBase
{
    /**
     * @param key position
     */
    public HeartRateMaxLap(int key)
    {
       super(key, StringTable.maxPulse, StringTable.currentPaceHint2, "statistic_heartrate_max.svg", 4);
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
                // maximum over all points
                int value = 0;
                // Starting from 0 means a track with no points or only non-positive values yields
                // 0.
                for(TrackPoint point : activeTrack.getPoints())
                {
                    value = Math.max(point.getCadence(), value);
                }
                // Any recording track moves total off the marker, even with 0, so this method does
                // not scan again.
                total = value;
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
