/*
 * A contract for an object that supplies track-related point data to a `PointListener` and accepts
 * point updates with an enabled flag.
 */
package app.map4;

import app.track.Track;
import app.track.TrackPoint;
import app.navigation.PointListener;

public interface MapDataSource {

  PointListener getData();

  void requestData(final PointListener outputListener, Track track);

  void requestUpdate(final TrackPoint p, final boolean enabled);
}
