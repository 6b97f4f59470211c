package app.location2;

import app.smoothing.FloatWindowStats;

import filter.WeightedAverageFilter;
import app.geo.Coordinate;
import app.geo.Fix;

/** Hält die letzten Positionen in einem Ringpuffer und liefert einen geglätteten Wert,
    solange die Bewegungsrichtung innerhalb der Winkelgrenze bleibt. */
public class HeadingFilter {


  private WeightedAverageFilter rateLimiter;
  private FloatWindowStats smoother;

  /**
   * Speed is accepted as a parameter but not stored.
   */
  public class Sample {
    public Fix position;
    public float bearing;
    public Sample(Fix position, float speed, float bearing) {
      this.position=position;
      this.bearing =bearing;
    }
  }

  private Sample[] samples;
  private int capacity;
  private int count; // aktuelle Anzahl Elemente
  /**
   * The first push moves head from -1 to 0.
   */
  private int head; // aktueller Index, -1 nach reset, mod capacity

  private float angleLimit;

  public HeadingFilter(int windowSize, float angleLimit) {
    this.angleLimit=angleLimit;
    smoother = new FloatWindowStats(windowSize); // Statistik der Geschwindigkeit
    rateLimiter = new WeightedAverageFilter(windowSize);
    samples = new Sample[windowSize];
    capacity=windowSize;
    reset();
  }

  private void push(Fix position, float speed, float heading) {
    // When the buffer is full, the oldest sample is overwritten and count stays at capacity.
    head= (head+1)%capacity;
    samples[head] = new Sample(position, speed, heading);
    count++;
    if (count > capacity)
      count= capacity;
  }

  /** Vorletztes Element wird zum aktuellen */
  private void pop() {
    // Moving head back once makes the sample before the last the current one. The sample removed
    // is not cleared.
    head= (head-1+capacity)%capacity;
    count--;
    if (count < 0)
      count = 0;
  }

  private Sample peekPrevious() {
    // Only valid when at least two samples are stored.
    return samples[(head-1+capacity)%capacity];
  }

  private Sample peekLatest() {
    return samples[head];
  }

  private void reset() {
    head=-1;
    count=0;
  }

  
  /** Neue Position mit der Richtung vom letzten Punkt aufnehmen.
      Ab drei gespeicherten Punkten werden Geschwindigkeit und Richtungsänderung geprüft.
  */
  public void update(Fix position) {
    // Heading stays -1 unless this fix passes every check below.
    heading=-1; // none, by default
    Coordinate pos = position.getPosition();
    long time=position.getTime();
    float speedDist=0;
    float newDirection;
    boolean ok=true;
    // The first three fixes are stored with direction 0 and are not filtered.
    if (count >= 3) {
      Sample prev= peekLatest();
      Fix prevFix=prev.position;
      Coordinate prevPos=prevFix.getPosition();
      newDirection=prevPos.bearingTo(pos);
      if (time == prevFix.getTime())
        ok=false;
      else if (pos.isNear(prevPos)) {
        // The time step is in milliseconds. Fixes with equal timestamps are dropped above.
        speedDist=(float)pos.distanceTo(prevPos) / ((time-prevFix.getTime())/1000f);
        // speed in m/s, umgerechnet in km/h
        speedDist*=3.6f;
        smoother.add(speedDist);
        // Speeds of four times the running average or more are taken as jumps, and the fix is
        // dropped.
        if (speedDist < smoother.getAverage()*4) {
          smoother.getSpread();
          Sample earlier = peekPrevious();
          float aDiff1=angleDiff(newDirection, prev.bearing);
          float aDiff2=angleDiff(newDirection, earlier.bearing);
          if (aDiff1 < angleLimit) { 
            // The speed in km/h is passed as an integer in thousandths, and the result is divided
            // back.
            heading = rateLimiter.addSample((int)(speedDist*1000),100)/1000f;
            headingLastValue = heading;
          }
          else if (aDiff2 < angleLimit) {
            // The fix agrees with the sample before the last, so the last one is taken as an
            // outlier and removed before this fix is pushed.
            pop();
            heading = headingLastValue;
          }
          else {
            headingLastValue = -1f;
          }
        }
        else
            ok=false;
      }
      else {
            // Too far from the stored position: start again from this fix.
            reset();
            newDirection=0;
      }
     }
    else
      newDirection=0;
    if (ok)
      push(position, speedDist, newDirection);
  }

  /** Mittlere Geschwindigkeit
      -1 wenn (noch) kein Wert
  */
  public float getHeading() {
    return heading;
  }

  private float headingLastValue;
  private float heading= -1;
  /** difference between two directions */
  private float angleDiff(float a,float b) {
    float diff=a-b;
    if (diff < 0) diff*=-1;
    // Folded into 0..180: for example 350 and 10 give 20.
    if (diff > 180) diff =360-diff;
    return diff;
  }

}
