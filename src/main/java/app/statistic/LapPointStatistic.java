/*
 * Feeds points of the opened track into the cached value that ProfileSettings holds for the
 * track's activity type, and displays that value's scaled index. It samples the second-to-last
 * point, and only when that point object differs from the one sampled before, so repeated updates
 * between new points add nothing. Total is the scaled index, with negative results shown as 0.
 * Nothing happens when no track is opened or it has no activity type.
 */
package app.statistic;

import app.geo.Fix;
import app.pager.ProfileSettings;
import app.track.Track;
import app.track.TrackPoint;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackRecorder;

public class LapPointStatistic extends TrackStatisticBase
{
    public static int position = -3000000;

    /**
     * The last point passed to addSample, compared by reference to avoid adding the same point
     * twice.
     */
    private TrackPoint lastPoint;

    /**
     * @param position position
     */
    public LapPointStatistic(int position)
    {
        super(position, 3);
        LapPointStatistic.position = position;
   }

    @Override
    public void update(Fix f, int origin)
    {
        ProfileSettings settings = ProfileSettings.getInstance();
        TrackRecorder change = AppContext.getApp().getTrack();
        Track lap = change.getOpenedTrack();

        if (lap != null && lap.getActivityType() != null)
        {
            // At least two points are needed; with 5 points, index 3 is sampled.
            if (lap.getPointCount() > 1)
            {
                int lastIndex = lap.getPointCount()-2;
                TrackPoint newPoint = lap.getPoint(lastIndex);
                // Identity comparison, not equals, so only a different point object counts as new.
                if (lastPoint != newPoint)
                {
                    // Only allow a new sample if the last point has changed
                    settings.getCachedValue(lap.getActivityType()).addSample(
                            newPoint.getTimeMillis(), newPoint);
                    lastPoint = newPoint;
                }
            }

            // The index is scaled even when no new sample was added, so total is refreshed on
            // every qualifying update.
            int toValue = scaleValue(settings.getCachedValue(lap.getActivityType()).getIndex(), settings);
            if (toValue < 0)
                total = 0;
            else
                total = toValue;

            notifyChange();
        }
    }

    /** return statistic type like AVG, MAX, ... */
    @Override
    public int getType()
    {
        return 14;
   }

}
