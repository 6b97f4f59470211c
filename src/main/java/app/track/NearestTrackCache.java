/*
 * Keeps one TrendSet per IdSequence instance, computed from the track samples near an observer.
 * nearestPosition is the entry point: it delegates to updateCache and turns any exception into a
 * logged error and a null result.
 */
package app.track;

import app.geo.Coordinate;
import app.log2.Log2;
import app.route.trend.TrackMath;
import app.route.trend.Trend;
import app.route.trend.TrendSet;
import app.util.ChunkedList;

public class NearestTrackCache {

  /**
   * One slot per IdSequence, indexed by getId() and sized from IdSequence.getCount() when the
   * cache is built.
   */
  private TrendSet[] cache;
  private TrackSource source;

  NearestTrackCache(TrackSource basis) {
    source = basis;
    cache = new TrendSet[IdSequence.getCount()];
  }

  /**
   * Recomputes a slot when it is empty or when observer.isNear reports the cached origin;
   * otherwise the stored set is returned as is. The old set is handed to computeTrendWith as a
   * starting point.
   */
  private TrendSet updateCache(Coordinate observer, IdSequence id) {
    if (cache[id.getId()] == null || observer.isNear(cache[id.getId()].getOrigin())) {
      ChunkedList<TrackPoint> points = source.findSamples(observer);
      TrendSet position1;
      if (cache[id.getId()] != null) {
        position1 = cache[id.getId()];
      } else {
        position1 = null;
      }
      TrendSet position2 = TrackMath.computeTrendWith(observer, points, position1);
      // When a reliable set is replaced by an unreliable one, both bounds are made equal. They
      // take the upper bound's values if its trend is INCREASING, otherwise the lower bound's.
      if (position1 != null && position2 != null && position1.isReliable() && !position2.isReliable()) {
        // the new result became unreliable: align both bounds
        if (position2.getUpper().getTrend() == Trend.INCREASING) {
          position2.getLower().copyFrom(position2.getUpper());
        } else {
          position2.getUpper().copyFrom(position2.getLower());
        }
      }
      cache[id.getId()] = position2;
    }
    return cache[id.getId()];
  }

  public TrendSet nearestPosition(Coordinate observer, IdSequence id) {
    try {
      return updateCache(observer, id);
    } catch (Exception e) {
      Log2.printError("calcCurrentNearestTrackPosition '" + e.getMessage() + "'", e);
      return null;
    }

  }
}
