/*
 * Computes a remaining-distance value for the track being recorded as the track's total distance
 * minus stats.getAltitude for the current position. update passes each non-null fix's position to
 * onEvent, which reads the recording track from the recorder on every call. When nothing is
 * recording, it clears dirty, shows 0 and sends no notification.
 */
package app.statistic;

import app.geo.Coordinate;
import app.geo.Fix;
import app.stats.StatisticValue;
import app.track.Track;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackRecorder;

public class DistanceEndStatistic extends StatisticValue
{
    public static int position = -3000000;
    private static String title = StringTable.targetDistanceKm;
    private static String unit = StringTable.distanceToTourGoalHint;

    /**
     * Refreshed on every event; null while nothing is recording.
     */
    private Track currentLap = null;

    /**
     * @param key position
     */
    public DistanceEndStatistic(int key)
    {
        super(key, title, unit, 1000, "statistic_distance_end.svg", 4);

        DistanceEndStatistic.position = key;
    }

    @Override
    public void reset()
    {
        super.reset();
    }

    @Override
    public void onEvent(Coordinate pos, int origin)
    {
        TrackRecorder change = AppContext.getApp().getTrack();
        currentLap = change.getRecordingTrack();

        if (currentLap == null)
        {
            dirty = false;
            total = 0;
            return;
        }

        // remaining distance of the recording track
        int distanceToGoal = (int)currentLap.stats.getDistance()-currentLap.stats.getAltitude(pos);
        // While total still holds the -3000000 marker this call sets it to 0, so the difference
        // first appears on the following event.
        if (total != -3000000)
        {
            total = distanceToGoal;
        }
        else
            total = 0;

        // Dirty is set and listeners are notified only when a recording track was found.
        dirty = true;
        notifyChange();
    }

    @Override
    public void update(Fix f, int origin)
    {
        if (f != null)
        {
            onEvent(f.getPosition(), origin);
        }
    }

    /** return statistic type like AVG, MAX, ... */
    @Override
    public int getType()
    {
        return 20;
   }

}
