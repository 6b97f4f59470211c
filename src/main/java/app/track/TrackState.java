package app.track;

import app.geo.Fix;

/**
 * A fix that also reports whether recording is active or paused.
 */
public interface TrackState extends Fix {
  boolean isActive();
  boolean isPaused();
  float getHdop();
  float getAltitude();
}
