package app.navigation;

import app.geo.Coordinate;
import app.geo.Fix;
import app.geo.FixSource;
import app.geo.Receiver;
import app.platform.AppInitializer;
import app.track.Track;
import app.track.TrackPoint;
import app.track.TrackState;

/**
 * Determines if a Coordinate should be added to a Track.
 */
public class TrackRecorder implements FixSource {
    private Track track;

    // minimum distance between points for tracking
    private int recordIntervalMeters = 10;
    private boolean gpsFixed;

    public TrackRecorder(Track track) {
        this.track = track;
        try {
            // Load minimum distance between recorded points. Track points that are more than this close together are
            // skipped in recording until they exceed the minimum distance.
            recordIntervalMeters = AppInitializer.getSettings().getProperties().getInt("record intervall meters");
        } catch (Exception ex) {
        }
    }

    @Override
    public int getCapacity() {
        return 2;
    }

    @Override
    public void dispatchFix(Receiver receiver, Fix fix) {
        // A null receiver is the signal to start a new segment rather than a fix.
        if (receiver == null) {
            // start on new Segment
            track.startNewSegment(false);
            return;
        }
        if (receiver.getState() != 1 || fix == null) {
            return;
        }

        Coordinate pos = fix.getPosition();

        // Unfixed positions and fixes with this sequence value never move the final point or get
        // recorded.
        if (!fix.isFixed() || fix.getSequence() == 131072) {
            return;
        }

        // current position becomes the final point of the track
        track.finalPoint = new TrackPoint(pos, null, null);

        if (track.getProjection() != null) {
            track.refreshPoint(track.finalPoint);
        }

        // check if we have a good quality signal
        float speed = fix.getSpeed();
        // The value -1 means no speed and is accepted. Other speeds outside 0 to 1000 are dropped
        // as bad signal.
        if (speed != -1 && (speed < 0.0f || speed > 1000.0f)) {
            return;
        }

        if (fix instanceof TrackState) {
            // Once a fix of quality 3 or above has been seen, later lower-quality fixes are dropped.
            // Before that they are still recorded.
            if (((TrackState) fix).getQuality() < 3) {
                if (gpsFixed)
                    return; // don't record fixes without accuracy
            } else
                gpsFixed = true;
        }

        // A point is stored only when it is more than the record interval away from the last
        // stored one, with the distance truncated to whole meters.
        if (track.lastPosition == null || (int) Math.abs(pos.distanceTo(track.lastPosition)) > recordIntervalMeters) {
            track.lastPosition = pos;
            TrackPoint point = track.addFix(pos, null, track.isFinished());
            // The first point takes the track creation time, in seconds.
            if (track.data.points.size() == 1) {
                point.time = track.createdTime / 1000L;
            }
        }

        track.stats.updateRate(pos);
    }
}
