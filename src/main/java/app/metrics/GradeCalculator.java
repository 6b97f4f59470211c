/*
 * Estimates energy for walking on a gradient from position samples. addSample accumulates
 * great-circle distance and fits a 10-point LinearTrend of altitude against distance. After more
 * than ten samples, it turns the slope into a percent grade and adds an amount for that step based
 * on weight, fitness factor and step distance. energy starts at -1; getIndex reports it truncated,
 * or -1 before it is ready.
 */
package app.metrics;

import app.activity.ActivityProfile;
import app.profile.ActivityLevel;
import filter.LinearTrend;
import app.geo.Coordinate;
import app.track.TrackSink;

class GradeCalculator extends MetricCalculator
  implements TrackSink
{
  private double energy = -1.0D;
  private int accumulated = 0;
  private Coordinate lastSample = null;
  private long lastTimestamp = 0L;
  private LinearTrend window = new LinearTrend(10);
  private int sampleCount;

  public GradeCalculator(ActivityProfile profile)
  {
    super(profile);
  }

  private void addSample(int stepDistance, double slope, double minutes)
  {
    // A missing fitness level counts as factor 1.
    float loadFactor = getWeight(this.activity.fitness);
    this.energy += computeEnergy(slope * 100.0D, this.activity.weight, loadFactor, stepDistance);
  }

  // grade in percent; outside -20..15 nothing is counted
  private double computeEnergy(double grade, int weight, float loadFactor, int distance)
  {
    // Each band is linear in grade, and neighbouring bands share their end points, so at a
    // boundary the first matching band wins. For example, grade 5, weight 70, factor 1 and a 100
    // step give ((0.25 + 0.95) * 70 + 0.84) * 100 / 1000 = 8.484.
    double amount = 0.0D;
    if ((grade >= -20.0D) && (grade <= -15.0D))
    {
      amount = ((-0.01D * grade + 0.5D) * weight + 0.84D) * loadFactor * distance / 1000.0D;
    }
    else if ((grade >= -15.0D) && (grade <= -10.0D))
    {
      amount = (float)(((-0.02D * grade + 0.35D) * weight + 0.84D) * loadFactor * distance / 1000.0D);
    }
    else if ((grade >= -10.0D) && (grade <= 0.0D))
    {
      amount = (float)(((0.04D * grade + 0.95D) * weight + 0.84D) * loadFactor * distance / 1000.0D);
    }
    else if ((grade >= 0.0D) && (grade <= 10.0D))
    {
      amount = (float)(((0.05D * grade + 0.95D) * weight + 0.84D) * loadFactor * distance / 1000.0D);
    }
    else if ((grade >= 10.0D) && (grade <= 15.0D))
    {
      amount = (float)(((0.07D * grade + 0.75D) * weight + 0.84D) * loadFactor * distance / 1000.0D);
    }
    return amount;
  }

  private float getWeight(ActivityLevel level)
  {
    return level != null ? level.getFactor() : 1.0F;
  }

  @Override
  public int getIndex()
  {
    if (isReady())
      return (int)this.energy;
    return -1;
  }

  @Override
  public void addSample(long timestamp, Coordinate coordinate)
  {
    this.sampleCount += 1;
    int step = 0;
    if (this.lastSample != null)
    {
      // The step is truncated to an int, so a 3.9 step adds 3 to the running distance.
      step = (int)coordinate.greatCircleDistance(this.lastSample);
      this.accumulated += step;
    }
    this.window.add(this.accumulated, (int)coordinate.getAltitude());
    // Nothing is added before the eleventh sample, so the first counted step runs from sample 10
    // to 11. Earlier steps still enter the distance and the trend.
    if (isReady())
    {
      double minutes = elapsedMinutes(this.lastTimestamp, timestamp);
      addSample(step, this.window.getSlope(), minutes);
    }
    this.lastSample = coordinate;
    this.lastTimestamp = timestamp;
  }

  public boolean isReady()
  {
    return this.sampleCount > 10;
  }
}
