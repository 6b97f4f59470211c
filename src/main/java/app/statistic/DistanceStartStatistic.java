/*
 * Produces a distance for each incoming position, taking its source in this order: the recording
 * track's stats.getAltitude for the position, else the opened or current track's base distance,
 * else a running sum of straight-line segments between consecutive positions. For origins other
 * than 4, segment lengths are first checked against the ValueMatcher filters when those are set,
 * and a match ends the event early. previousPoint advances, dirty is set and listeners are
 * notified only when an event reaches the end. The constructor logs an error when its key precedes
 * ElevationStatistic.lastElevationKey.
 */
package app.statistic;

import app.geo.Coordinate;
import app.geo.Fix;
import app.stats.StatisticValue;
import app.stats.ValueMatcher;
import app.track.Track;
import app.util.Logger2;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackRecorder;

public class DistanceStartStatistic extends StatisticValue
{
    public static int position = -3000000;
    private static String title = StringTable.distanceKm;
    private static String unit = StringTable.distanceTravelledHint;

    private Coordinate previousPoint = null;
    private Coordinate currentPoint = null;
    /**
     * Length of the latest segment, reset to the marker when the start filter discards it.
     */
    private int segmentDistance = -3000000;
    private Track currentLap = null;
    private ValueMatcher startFilter = null;
    private ValueMatcher endFilter = null;

    /**
     * @param key position
     */
    public DistanceStartStatistic(int key)
    {
        super(key, title, unit, 1000, "statistic_distance_start.svg", 4);

        DistanceStartStatistic.position = key;
        if (key < ElevationStatistic.lastElevationKey)
            Logger2.errorLine("EEROR: StatisticValue has a dependence to another " +
            "value but has a false position in the vector! : " +
            title);
    }

    @Override
    public void reset()
    {
        super.reset();
        // With both points cleared, the next event is treated as a fresh first position and sets
        // total to 0.
        previousPoint = null;
        currentPoint  = null;
    }

    @Override
    public void onEvent(Coordinate pos, int origin)
    {
        currentPoint = pos;
        // The first position only seeds previousPoint and shows 0 without notifying; the next
        // event measures from it.
        if (previousPoint == null)
        {
            previousPoint = pos;
            total = 0;
            return;
        }
        segmentDistance = (int)previousPoint.distanceTo(pos);
        // Origin 4 bypasses both filters and always reaches the source selection below.
        if (4 != origin)
        {
            if (endFilter != null && endFilter.matchesInt(segmentDistance))
            {
                // An end-filter match sets dirty but keeps previousPoint, so the next segment is
                // measured from the same older point.
                dirty = true;
                return;// do not notify yet ...
            }

            // drop the segment
            if (startFilter != null && startFilter.matchesInt(segmentDistance))
            {
                // A start-filter match discards the segment and clears dirty, again keeping
                // previousPoint in place.
                segmentDistance = -3000000;
                dirty = false;
                return;// do not notify yet ...
            }
        }

        TrackRecorder change = AppContext.getApp().getTrack();
        Track activeTrack = change.getRecordingTrack();
        currentLap = activeTrack;

        // value from the current recording track
        if (currentLap != null)
        {
            int currentLength = currentLap.stats.getAltitude(pos);
            // A marker total becomes 0 first, so the track value shows only from the next event.
            if (total != -3000000)
            {
                total = currentLength;
            }
            else
                total = 0;
        }
        else
        {
            // value from the opened or current track
            Track lap = change.getOpenedTrack();
            if (lap == null)
                lap = change.getCurrentTrack();
     
            // The opened track is preferred over the current one, and its base distance is copied
            // even when total holds the marker.
            if (lap != null)
                total = (int)lap.stats.getBaseDistance();
            else
            {
                // Running sum used only when no track is available, e.g. total 500 plus a 37 unit
                // segment gives 537.
                if (total != -3000000)
                    total += segmentDistance;
                else
                    total = 0;
            }
        }

        // Advancing only here keeps segments that were filtered out from moving the reference
        // point.
        previousPoint = currentPoint;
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
        return 21;
   }

}
