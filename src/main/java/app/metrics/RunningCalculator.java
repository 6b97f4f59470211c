/*
 * Estimates running energy from position samples. addSample accumulates great-circle distance and
 * feeds a 10-point LinearTrend of altitude against distance. It sets the speed reference on the
 * first sample and recalculates speed every tenth. After more than ten samples, it adds an amount
 * for the time since the previous sample. That amount turns speed per minute and slope into a
 * factor, then multiplies by minutes and body weight, with separate multipliers for NORMAL and
 * REDUCED intensity. energy starts at -1, and getIndex reports it truncated, or -1 until ready.
 */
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

  public RunningCalculator(ActivityProfile profile)
  {
    super(profile);
  }

  private void addSample(double slope, double minutes)
  {
    // Speed is per second, so multiplying by 60 gives per minute. A zero or negative speed adds
    // nothing.
    double speedPerMinute = this.speed * 60.0D;
    if (speedPerMinute > 0.0D)
      this.energy += computeEnergy(this.activity.intensity, minutes, this.activity.weight, speedPerMinute, slope);
  }

  /**
   * For NORMAL at 150 per minute, slope 0, 1 minute and weight 70: the factor is 0.175 * 150 / 3.5
   * = 7.5, scaled to 26.25, and the result is 26.25 * 70 / 200 = 9.1875. REDUCED uses 3.15 in
   * place of 3.5, and any other intensity gives 0.
   */
  private double computeEnergy(Intensity intensity, double minutes, int weight, double speedPerMinute, double slope)
  {
    if (intensity == Intensity.NORMAL)
    {
      double speedFactor = computeSpeedFactor(speedPerMinute, slope);
      double scaled = 3.5D * speedFactor;
      double bodyWeight = weight;
      return minutes * (scaled * bodyWeight) / 200.0D;
    }
    if (intensity == Intensity.REDUCED)
    {
      double speedFactor = computeSpeedFactor(speedPerMinute, slope);
      double scaled = 3.15D * speedFactor;
      double bodyWeight = weight;
      return minutes * (scaled * bodyWeight) / 200.0D;
    }
    return 0.0D;
  }

  private double computeSpeedFactor(double speedPerMinute, double slope)
  {
    // Math.abs keeps the factor non-negative when a steep downhill slope outweighs the speed term.
    return Math.abs((0.900000000D * speedPerMinute * slope + 0.175D * speedPerMinute) / 3.50000000D);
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
    if (this.lastSample != null)
    {
      int step = (int)coordinate.greatCircleDistance(this.lastSample);
      this.accumulated += step;
    }
    this.window.add(this.accumulated, (int)coordinate.getAltitude());
    // Speed is measured over blocks of ten samples. The first sample sets the start, and each
    // tenth sample divides the distance gained by the seconds elapsed.
    if ((this.lastTime == 0L) || (this.sampleCount % 10 == 0))
    {
      if (this.lastTime > 0L)
      {
        // Division by 1000L yields whole seconds. If no whole second has passed, the previous
        // speed is kept.
        double seconds = (timestamp - this.lastTime) / 1000L;
        double distance = this.accumulated - this.lastValue;
        if (seconds > 0.0D)
          this.speed = (distance / seconds);
      }
      this.lastTime = timestamp;
      this.lastValue = this.accumulated;
    }
    if (isReady())
    {
      double minutes = elapsedMinutes(this.lastTimestamp, timestamp);
      addSample(this.window.getSlope(), minutes);
    }
    this.lastSample = coordinate;
    this.lastTimestamp = timestamp;
  }

  public boolean isReady()
  {
    return this.sampleCount > 10;
  }
}
