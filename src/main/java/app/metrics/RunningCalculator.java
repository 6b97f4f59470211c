package app.metrics;

import app.activity.ActivityProfile;
import app.activity.Intensity;
import filter.LinearTrend;
import app.geo.Coordinate;
import app.track.TrackSink;

class RunningCalculator extends MetricCalculator
  implements TrackSink
{
  private long lastTime;
  private double lastValue;
  private double speed;
  private int sampleCount;
  private double energy = -1.0D;
  private int accumulated = 0;
  private Coordinate lastSample = null;
  private long lastTimestamp = 0L;
  private LinearTrend window = new LinearTrend(10);

  public RunningCalculator(ActivityProfile paramActivityProfile)
  {
    super(paramActivityProfile);
  }

  private void addSample(double paramDouble1, double paramDouble2)
  {
    // Speed per second scaled to per minute.
    double d = this.speed * 60.0D;
    if (d > 0.0D)
      this.energy += computeEnergy(this.activity.intensity, paramDouble2, this.activity.weight, d, paramDouble1);
  }

  private double computeEnergy(Intensity paramIntensity, double paramDouble1, int paramInt, double paramDouble2, double paramDouble3)
  {
    if (paramIntensity == Intensity.NORMAL)
    {
      // The REDUCED branch differs only by 3.15 instead of 3.5; other intensities add nothing.
      double d2 = computeSpeedFactor(paramDouble2, paramDouble3);
      double d3 = 3.5D * d2;
      double d4 = paramInt;
      // Minutes times factor times weight, over 200.
      return paramDouble1 * (d3 * d4) / 200.0D;
    }
    if (paramIntensity == Intensity.REDUCED)
    {
      double d1 = computeSpeedFactor(paramDouble2, paramDouble3);
      double d3 = 3.15D * d1;
      double d4 = paramInt;
      return paramDouble1 * (d3 * d4) / 200.0D;
    }
    return 0.0D;
  }

  private double computeSpeedFactor(double paramDouble1, double paramDouble2)
  {
    // Combines speed and slope; taking the absolute value keeps downhill from reducing the total.
    return Math.abs((0.900000000D * paramDouble1 * paramDouble2 + 0.175D * paramDouble1) / 3.50000000D);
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
    if (this.lastSample != null)
    {
      int i = (int)paramCoordinate.greatCircleDistance(this.lastSample);
      this.accumulated += i;
    }
    this.window.add(this.accumulated, (int)paramCoordinate.getAltitude());
    if ((this.lastTime == 0L) || (this.sampleCount % 10 == 0))
    {
      if (this.lastTime > 0L)
      {
        double d2 = (paramLong - this.lastTime) / 1000L;
        double d3 = this.accumulated - this.lastValue;
        if (d2 > 0.0D)
          this.speed = (d3 / d2);
      }
      this.lastTime = paramLong;
      this.lastValue = this.accumulated;
    }
    if (isReady())
    {
      double d1 = elapsedMinutes(this.lastTimestamp, paramLong);
      // Argument order is slope then minutes, matching the private overload's parameters.
      addSample(this.window.getSlope(), d1);
    }
    this.lastSample = paramCoordinate;
    this.lastTimestamp = paramLong;
  }

  public boolean isReady()
  {
    return this.sampleCount > 10;
  }
}
