/*
 * Builds the automatic recording track from two settings, returning null when either setting is
 * zero or when reading or creating anything throws. The track it returns does not save itself
 * automatically.
 */
package app.navigation;

import app.core.PropertyManager;
import app.track.QueryOptionsFactory;
import app.track.Track;

/**
 * Creates the automatic track from settings.
 */
public class AutoTrackFactory {

    /**
     * create the auto track using settings, null if it is disabled
     */
    public static Track createAutoTrack() {
        try {
            int trackLength = PropertyManager.getInstance().getInt("auto track length");
            int autoTrack = PropertyManager.getInstance().getInt("auto track mode");
            if (trackLength == 0 || autoTrack == 0) {
                return null;
            }
            Track autoTrack2 = new Track(QueryOptionsFactory.getInstance().create(true, false), (String) null);
            autoTrack2.setAutoSave(false);
            // A negative length still yields a track, but one with no point limit.
            if (trackLength >= 1) {
                autoTrack2.setMaxPoints(trackLength);
            }
            return autoTrack2;
        } catch (Exception e) {
            return null;
        }
    }
}
