/*
 * Controls the opened and recording tracks: opening, starting, pausing, stopping, finishing and
 * saving, plus adding tracks, waypoints and a target. Several of these calls take an ask or focus
 * flag and a Switch listener. Separate getters return the opened, recording and current track and
 * the current route.
 */
package fendelor.apps.common;

import app.geo.Coordinate;
import app.track.Track;

public interface TrackRecorder {

	void reset();

	void setOpenedTrack(Track track, boolean debug);

	void save();

	void setRecording(boolean value);

	void startTrack(Track track, boolean ask, Switch listener);

	void flushTracks();

	boolean isOpen();

	void addWaypoint(Coordinate global, Switch listener, String type);

	Track getRecordingTrack();

	void finish();

	Track getOpenedTrack();

	void replaceTrack(Track track, boolean ask, Switch listener);

	Track getCurrentTrack();

	void pause();

	void stop();
	
	public int getTrackCount();

	void addTrack(Track track, boolean focus, Switch listener);

	void addTrack(Track track, boolean focus);

	void setTarget(Coordinate target, Switch listener, String name);

	void refresh();

	void clear();

	void close();

	void startTrack();

	Track getCurrentRoute();

	/**
	 * Opens the map's recording screen, where a recording is named, started, stopped and finished.
	 */
	void openRecorder();

}
