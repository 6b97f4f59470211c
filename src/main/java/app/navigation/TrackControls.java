/*
 * Operations a track editor offers the UI: routing profile and toggle, track name, changed flag,
 * resuming a pending action, and stopping with or without a save.
 */
package app.navigation;

import k.a.service.ConnectionType;

/**
 * UI controls for track
 */
public interface TrackControls {
    void setProfile(ConnectionType connectionType);

    void setTrackName(String name);

    boolean resumeAutoTrack();

    ConnectionType getProfile();

    void stopTracking(boolean save);

    void setRoutingOn(boolean on);

    boolean getRoutingOn();

    void setChanged(boolean changed);

    boolean getChanged();
}
