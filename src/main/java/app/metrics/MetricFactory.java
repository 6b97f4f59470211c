/*
 * Picks the calculator for the profile's activity type: running, grade, or cycling, with the heavy
 * flag set for CYCLING_HEAVY and cleared for CYCLING_LIGHT. A null profile or any other type
 * yields null, so callers must check the result.
 */
package app.metrics;

import app.activity.ActivityProfile;
import app.activity.ActivityType;
import app.track.TrackSink;

public class MetricFactory
{
  public static TrackSink create(ActivityProfile profile)
  {
    if (profile == null)
      return null;
	ActivityType type = profile.type;
    if (type == ActivityType.RUNNING)
    	return new RunningCalculator(profile);
    if (type == ActivityType.GRADE)
    	return new GradeCalculator(profile);
    if (type == ActivityType.CYCLING_HEAVY)
    	return new CyclingCalculator(profile, true);
    if ( type == ActivityType.CYCLING_LIGHT)
    	return new CyclingCalculator(profile, false);
    return null;
  }
}
