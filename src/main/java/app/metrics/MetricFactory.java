package app.metrics;

import app.activity.ActivityProfile;
import app.activity.ActivityType;
import app.track.TrackSink;

public class MetricFactory
{
  /**
   * Returns null for a null profile or any type without a calculator.
   */
  public static TrackSink create(ActivityProfile paramActivityProfile)
  {
    if (paramActivityProfile == null)
      return null;
	ActivityType type = paramActivityProfile.type;
    if (type == ActivityType.RUNNING)
    	return new RunningCalculator(paramActivityProfile);
    if (type == ActivityType.GRADE)
    	return new GradeCalculator(paramActivityProfile);
    // The flag selects the heavy coefficient set in CyclingCalculator.
    if (type == ActivityType.CYCLING_HEAVY)
    	return new CyclingCalculator(paramActivityProfile, true);
    if ( type == ActivityType.CYCLING_LIGHT)
    	return new CyclingCalculator(paramActivityProfile, false);
    return null;
  }
}
