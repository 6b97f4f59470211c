/*
 * Shared base for statistics that read a heart rate. The constructor forwards the subclass's
 * labels, image name and last argument to StatisticValue with a fixed 1 in between. readHeartRate
 * polls the first service from BaseServiceManager.
 */
package app.statistic;

import k.a.service.BaseServiceManager;
import k.a.service.HeartRateService;
import app.stats.StatisticValue;
import shared.onyx.lang.StringTable;

public abstract class HeartRateBase extends StatisticValue
{
    private static String title = StringTable.speedKmh;
    private static String unit = StringTable.currentSpeedHint;

    protected HeartRateBase(int key, String title, String unit, String imageName, int stickyness)
    {
        super(key, title, unit, 1, imageName, stickyness);
    }

    /**
     * Reads the heart rate
     * @return heart rate, or -1 if there is none
     */
    protected int readHeartRate()
    {
        HeartRateService heartRateService = BaseServiceManager.getInstance().getFirstService();
        if (heartRateService != null)
        {
            int hr = heartRateService.getStatus();
            // A missing service and any negative status both become -1, while 0 passes through, so
            // callers can treat every negative return as no reading.
            if (hr >= 0)
                return hr;
            else
                return -1;
        }
        else
            return -1;
    }
}
