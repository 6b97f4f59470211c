/*
 * Shows the elapsed time of the opened track, refreshed on every update as the track's duration
 * times 1000 and copied into total. getAverage returns the milliseconds and getAverageInt returns
 * total. getAverageString formats them as h:mm:ss, or mm:ss under one hour. With no opened track,
 * update leaves both values as they were and does not notify. The constructor stores its key in a
 * static field shared by all instances.
 */
package app.statistic;

import app.geo.Fix;
import app.stats.StatisticValue;
import app.stats.StatisticsManagerImpl;
import app.track.Track;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackRecorder;

public class DurationTrack extends StatisticValue
{
    public static int position = -3000000;
    private static String title = StringTable.timeHms;
    private static String unit = StringTable.elapsedTimeHint;

    private long elapsedMillis = 0;

    /**
     * @param key position
     */
    public DurationTrack(int key)
    {
        super(key, title, unit, "statistic_hourglass.svg", 3);
        DurationTrack.position = key;
    }

    @Override
    public float getAverage()
    {
        return elapsedMillis;
    }

    @Override
    public String getAverageString()
    {
        String strAverage = "   --:--   ";
        // Zero, from construction or reset, shows the placeholder.
        if (elapsedMillis == 0)
            return strAverage;

        // After reset the lines below format 0 as 00:00.
        if (elapsedMillis < 0)
        {
            // a negative duration is reset to 0
            reset();
        }
        long minutes = elapsedMillis/60000;
        long hours = minutes/60;
        String hStr = "";
        if (hours > 0)
        {
            hStr = String.valueOf(hours) +":";
            // Example: 7384000 gives 123 minutes, so hours is 2, minutes becomes 3 and seconds 4,
            // which formats as 2:03:04.
            minutes -= hours*60;
        }

        long secs  = (elapsedMillis/1000) % 60;
        String secStr = String.valueOf(secs);
        // allign (and make it to 2 digits)
        if (secs < 10)
            secStr = "0" + secStr;
        String minStr = String.valueOf(minutes);
        // allign (and make it to 2 digits)
        if (minutes < 10)
            minStr = "0" + minStr;

        strAverage = hStr + minStr +":"+ secStr;

        return strAverage;
    }

    @Override
    public int getAverageInt()
    {
        return total;
    }

    @Override
    public synchronized void reset()
    {
        // Only elapsedMillis is cleared; total keeps its last value until the next update with an
        // opened track.
        elapsedMillis = 0;
    }

    @Override
    public synchronized void update(Fix f, int origin)
    {
        StatisticsManagerImpl.getInstance();
        TrackRecorder change = AppContext.getApp().getTrack();
        Track lap = change.getOpenedTrack();
        if (lap != null)
        {
            // Multiplied by 1000 because getAverageString works in milliseconds.
            elapsedMillis = lap.stats.getDuration()*1000;
            total = (int)elapsedMillis;
            notifyChange();
        }
    }


    /** return statistic type like AVG, MAX, ... */
    @Override
    public int getType()
    {
        return 24;
    }

}
