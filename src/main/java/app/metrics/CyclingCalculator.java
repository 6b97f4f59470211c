/*
 * Estimates energy for a cycling track from a stream of position samples. addSample adds each
 * great-circle step to a running distance and feeds distance and altitude into a 10-point
 * LinearTrend whose slope serves as the grade. It refreshes speed every tenth sample. Once more
 * than ten samples have arrived, it calls addEnergy with the elapsed minutes and step times slope
 * as the climb. energy starts at -1; getIndex returns it truncated, or -1 until ready, and the
 * heavy flag picks one of two sets of speed constants.
 */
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
  private double energy = -1.0D;
  private boolean heavy;
  private int accumulated = 0;
  private Coordinate lastSample = null;
  private long lastTimestamp = 0L;
  private LinearTrend window = new LinearTrend(10);

  public CyclingCalculator(ActivityProfile profile, boolean heavy)
  {
    super(profile);
    this.heavy = heavy;
  }

  private void addEnergy(double minutes, double climb)
  {
    double amount;
    // On a climb, the amount combines climb per minute with linear and cubic speed terms and is
    // then scaled by fixed constants. Level, downhill or zero-duration steps add a flat 3 per
    // minute, so 0.5 minutes adds 1.5.
    if ((climb > 0.0D) && (minutes != 0.0D))
    {
      double currentSpeed = this.speed;
      int weight = this.activity.weight;
      amount = weight * 9.81D * climb / minutes;
      if (this.heavy)
      {
        amount = amount + currentSpeed * (0.0092D * weight * 9.81D) + 0.29823750000000004D * currentSpeed * currentSpeed * currentSpeed;
      }
      else
      {
        amount = amount + currentSpeed * (0.0060D * weight * 9.81D) + 0.189787500000D * currentSpeed * currentSpeed * currentSpeed;
      }
      amount = Math.abs(minutes * amount / 4186.80000000D / 0.23D);
    }
    else
    {
      amount = minutes * 3.0D;
    }
    this.energy += amount;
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
      step = (int)coordinate.greatCircleDistance(this.lastSample);
      this.accumulated += step;
    }
    this.window.add(this.accumulated, (int)coordinate.getAltitude());
    // The first sample only sets the reference point. After that, speed is recomputed on each
    // tenth sample as distance per whole second since the last reference, so 200 over 40 seconds
    // gives 5.
    if ((this.lastTime == 0L) || (this.sampleCount % 10 == 0))
    {
      if (this.lastTime > 0L)
      {
        double seconds = (timestamp - this.lastTime) / 1000L;
        double distance = this.accumulated - this.lastValue;
        if (seconds > 0.0D)
          this.speed = (distance / seconds);
      }
      this.lastTime = timestamp;
      this.lastValue = this.accumulated;
    }
    // Energy uses the gap to the previous sample, so lastTimestamp and lastSample must be updated
    // only after this block.
    if (isReady())
    {
      double minutes = elapsedMinutes(this.lastTimestamp, timestamp);
      addEnergy(minutes, step * this.window.getSlope());
    }
    this.lastSample = coordinate;
    this.lastTimestamp = timestamp;
  }

  public boolean isReady()
  {
    return this.sampleCount > 10;
  }
}
