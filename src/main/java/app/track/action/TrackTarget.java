/*
 * Names a track either by a loaded Track or by a name. getDisplayName prefers the track's own
 * name, and setTrack fills in the track once it has been opened.
 */
package app.track.action;

import app.track.Track;

public class TrackTarget {

    private String name;
    private Track track;

    public TrackTarget(Track track) {
        this.track = track;
    }

    public Track getTrack() {
        return track;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return track != null ? track.getName() : name;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    public TrackTarget(String name) {
        this.name = name;
    }
}
