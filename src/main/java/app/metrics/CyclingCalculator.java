package app.metrics;

import app.activity.ActivityProfile;
import filter.LinearTrend;
import app.geo.Coordinate;
import app.track.TrackSink;

public class CyclingCalculator extends MetricCalculator
  implements TrackSink
{
  private long lastTime;
  private double lastValue;
  private double speed;
  private int sampleCount;
  /**
   * Starts at -1, so the returned total is one below the sum of added amounts.
   */
  private double energy = -1.0D;
  private boolean heavy;
  private int accumulated = 0;
  private Coordinate lastSample = null;
  private long lastTimestamp = 0L;
  private LinearTrend window = new LinearTrend(10);

  public CyclingCalculator(ActivityProfile paramActivityProfile, boolean paramBoolean)
  {
    super(paramActivityProfile);
    this.heavy = paramBoolean;
  }

  private void addEnergy(double paramDouble1, double paramDouble2)
  {
    double d2;
    if ((paramDouble2 > 0.0D) && (paramDouble1 != 0.0D))
    {
      double d1 = this.speed;
      int i = this.activity.weight;
      // Climbing term: weight times g times altitude change over time.
      d2 = i * 9.81D * paramDouble2 / paramDouble1;
      if (this.heavy)
      {
        d2 = d2 + d1 * (0.0092D * i * 9.81D) + 0.29823750000000004D * d1 * d1 * d1;
      }
      else
      {
        d2 = d2 + d1 * (0.0060D * i * 9.81D) + 0.189787500000D * d1 * d1 * d1;
      }
      // Converts through 4186.8 and divides by 0.23; the result is made non-negative.
      d2 = Math.abs(paramDouble1 * d2 / 4186.80000000D / 0.23D);
    }
    else
    {
      // Without climb or with zero time, a flat 3 per minute is used.
      d2 = paramDouble1 * 3.0D;
    }
    this.energy += d2;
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
    int j = 0;
    if (this.lastSample != null)
    {
      // Distance is truncated to whole units before accumulating.
      j = (int)paramCoordinate.greatCircleDistance(this.lastSample);
      this.accumulated += j;
    }
    this.window.add(this.accumulated, (int)paramCoordinate.getAltitude());
    // Speed is refreshed on the first sample and then every 10th, averaged over that stretch;
    // dividing whole seconds, so gaps under 1 s keep the old speed.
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
      // Altitude change is estimated as step distance times the slope of the last 10 points.
      addEnergy(d1, j * this.window.getSlope());
    }
    this.lastSample = paramCoordinate;
    this.lastTimestamp = paramLong;
  }

  public boolean isReady()
  {
    // Nothing is counted and -1 is reported until more than 10 samples have arrived.
    return this.sampleCount > 10;
  }
}
