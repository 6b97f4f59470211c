package app.metrics;

import app.activity.ActivityProfile;

/**
 * Base of the track-based energy calculators; holds the activity profile they read weight and
 * settings from.
 */
public abstract class MetricCalculator
{
  public ActivityProfile activity;

  protected MetricCalculator(ActivityProfile paramActivityProfile)
  {
    this.activity = paramActivityProfile;
  }

  /**
   * Minutes between the two timestamps, counting only seconds and minutes within the hour.
   */
  public double elapsedMinutes(long paramLong1, long paramLong2)
  {
    // Hours and longer are dropped: a 65 min 30 s gap gives 5.5, not 65.5.
    long l = paramLong2 - paramLong1;
    double d1 = (l / 1000L) % 60L;
    double d2 = (l / 60000L) % 60L;
    return d2 + d1 / 60.0D;
  }
}
