package app.metrics;

import app.activity.ActivityProfile;

/**
 * Base of the track-based energy calculators; holds the activity profile they read weight and
 * settings from.
 */
public abstract class MetricCalculator
{
  public ActivityProfile activity;

  protected MetricCalculator(ActivityProfile profile)
  {
    this.activity = profile;
  }

  /**
   * Minutes between the two timestamps, counting only seconds and minutes within the hour.
   */
  public double elapsedMinutes(long startMillis, long endMillis)
  {
    // Hours and longer are dropped: a 65 min 30 s gap gives 5.5, not 65.5.
    long elapsed = endMillis - startMillis;
    double seconds = (elapsed / 1000L) % 60L;
    double minutes = (elapsed / 60000L) % 60L;
    return minutes + seconds / 60.0D;
  }
}
