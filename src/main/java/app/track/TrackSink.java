/*
 * Accepts timed location samples and reports an integer index.
 */
package app.track;

import app.geo.Coordinate;

public interface TrackSink {
  int getIndex();
  void addSample(long time, Coordinate location);
}
