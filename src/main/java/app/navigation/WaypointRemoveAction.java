/*
 * Callback that removes one stored waypoint by editing track.data.points directly rather than
 * through a Track method.
 */
package app.navigation;

import app.core.Callback;
import app.track.Track;
import app.track.TrackPoint;

class WaypointRemoveAction implements Callback {

    private Track track;
    private TrackPoint waypoint;

    public WaypointRemoveAction(Track restoreTrack, TrackPoint point) {
        track = restoreTrack;
        waypoint = point;
    }

    @Override
    public void invoke() {
    	track.data.points.remove(waypoint);
    }

}
