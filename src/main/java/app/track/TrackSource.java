/*
 * Supplies samples near a coordinate, a sample store and a nearest-position cache.
 */
package app.track;

import app.geo.Coordinate;
import app.util.ChunkedList;
import app.util.ObjectList;

public interface TrackSource {
  ChunkedList<TrackPoint> findSamples(Coordinate near);
  ObjectList<TrackPoint> getSampleStore();
  NearestTrackCache getNearestCache();
}
