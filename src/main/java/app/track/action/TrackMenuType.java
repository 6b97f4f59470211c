/*
 * Menus to which a TrackAction can be limited through isEnabledFor.
 */
package app.track.action;

public enum TrackMenuType {
	OpenTrackMenu, CurrentTrackMenu, CurrentRecordingTrackMenu, CurrentPoiMenu
}
