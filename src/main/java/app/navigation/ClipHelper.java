/*
 * Runs TrackPoint.fromFields once when the class loads; reset does nothing.
 */
package app.navigation;

import app.track.TrackPoint;

public class ClipHelper {
    public void reset() {

    }

    static {
        TrackPoint.fromFields("#CMDClip");
    }
}
