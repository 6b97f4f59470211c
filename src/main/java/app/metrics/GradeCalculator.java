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

  public GradeCalculator(ActivityProfile paramActivityProfile)
  {
    super(paramActivityProfile);
  }

  private void addSample(int paramInt, double paramDouble1, double paramDouble2)
  {
    // A null load factor counts as 1.
    float f = getWeight(this.activity.fitness);
    // Slope is turned into percent, e.g. 0.05 becomes 5.
    this.energy += computeEnergy(paramDouble1 * 100.0D, this.activity.weight, f, paramInt);
  }

  // grade in percent; outside -20..15 nothing is counted
  private double computeEnergy(double paramDouble, int paramInt1, float paramFloat, int paramInt2)
  {
    double d2 = 0.0D;
    if ((paramDouble >= -20.0D) && (paramDouble <= -15.0D))
    {
      // Bands share their edges, so -15, -10, 0, 10 use the first matching branch.
      d2 = ((-0.01D * paramDouble + 0.5D) * paramInt1 + 0.84D) * paramFloat * paramInt2 / 1000.0D;
    }
    else if ((paramDouble >= -15.0D) && (paramDouble <= -10.0D))
    {
      d2 = (float)(((-0.02D * paramDouble + 0.35D) * paramInt1 + 0.84D) * paramFloat * paramInt2 / 1000.0D);
    }
    else if ((paramDouble >= -10.0D) && (paramDouble <= 0.0D))
    {
      d2 = (float)(((0.04D * paramDouble + 0.95D) * paramInt1 + 0.84D) * paramFloat * paramInt2 / 1000.0D);
    }
    else if ((paramDouble >= 0.0D) && (paramDouble <= 10.0D))
    {
      d2 = (float)(((0.05D * paramDouble + 0.95D) * paramInt1 + 0.84D) * paramFloat * paramInt2 / 1000.0D);
    }
    else if ((paramDouble >= 10.0D) && (paramDouble <= 15.0D))
    {
      d2 = (float)(((0.07D * paramDouble + 0.75D) * paramInt1 + 0.84D) * paramFloat * paramInt2 / 1000.0D);
    }
    // A grade below -20 or above 15 adds 0.
    return d2;
  }

  private float getWeight(ActivityLevel paramLoadFactor)
  {
    return paramLoadFactor != null ? paramLoadFactor.getFactor() : 1.0F;
  }

  @Override
  public int getIndex()
  {
    if (isReady())
      return (int)this.energy;
    return -1;
  }

  @Override
  public void addSample(long paramLong, Coordinate paramCoordinate)
  {
    this.sampleCount += 1;
    int i = 0;
    if (this.lastSample != null)
    {
      i = (int)paramCoordinate.greatCircleDistance(this.lastSample);
      this.accumulated += i;
    }
    // The window pairs accumulated distance with altitude, so its slope is the grade.
    this.window.add(this.accumulated, (int)paramCoordinate.getAltitude());
    if (isReady())
    {
      double d = elapsedMinutes(this.lastTimestamp, paramLong);
      // Uses the step distance, not the elapsed minutes, which are passed but unused.
      addSample(i, this.window.getSlope(), d);
    }
    this.lastSample = paramCoordinate;
    this.lastTimestamp = paramLong;
  }

  public boolean isReady()
  {
    return this.sampleCount > 10;
  }
}
