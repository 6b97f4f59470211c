/*
 * Computes a one-time value for the track being recorded. It clears the ProfileSettings cache,
 * gets the cached TrackSink for the track's activity type, lets the track's stats collect into it
 * and scales the result. This happens only while total holds the -3000000 marker. If there is no
 * track, no activity type or no sink, total stays unset and later updates retry. Notifications are
 * sent only after a computation.
 */
package app.statistic;

import app.geo.Fix;
import app.pager.ProfileSettings;
import app.track.Track;
import app.track.TrackSink;
import app.util.MathUtil;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackRecorder;

public class RouteStatistic extends TrackStatisticBase
{
    public RouteStatistic(int position)
    {
        super(position, 4);
    }

    @Override
    public boolean isSupported()
    {
        return total > 0;
    }

    @Override
    public void update(Fix f, int origin)
    {
        ProfileSettings settings = ProfileSettings.getInstance();
        TrackRecorder change = AppContext.getApp().getTrack();

        if (total == -3000000)
        {
            Track lap = change.getRecordingTrack();

            if (lap != null && lap.getActivityType() != null)
            {
                settings.clearCache();
                // A null sink leaves total at the marker without notifying.
                TrackSink sink = settings.getCachedValue(lap.getActivityType());
                if (sink != null)
                {
                    // MathUtil.max clamps at 0, e.g. a scaled -3 becomes 0, which isSupported then
                    // reports as unsupported.
                    total = MathUtil.max(scaleValue(lap.stats.collect(sink), settings), 0);
    
                    notifyChange();
                    settings.clearCache();
                }
            }
        }
    }

    /** return statistic type like AVG, MAX, ... */
    @Override
    public int getType()
    {
        return 15;
   }

}
