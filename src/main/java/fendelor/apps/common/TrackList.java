package fendelor.apps.common;

import app.archive.FileOperation;
import app.geo.Coordinate;
import app.location2.LocationProvider;
import app.map4.MapView2;
import app.navigation.TrackDirectory;
import app.poi.Poi;
import app.poi.model.PoiCategoryRegistry;
import app.track.QueryOptionsFactory;
import app.track.Track;
import app.track.TrackPoint;
import app.track.TrackTools;
import app.util.Logger2;

/**
 * The host's TrackRecorder. The opened track takes the GPS fixes (through an
 * app.navigation.TrackRecorder listening to the LocationProvider) and is the recording track while
 * fixes are taken; the current track is the one shown on the map, the route the way to a target.
 * getTrackCount tells the recording state: 1 stopped, 2 paused, 3 recording. A Switch that is
 * enabled announces a track with TRACK_OPENED.
 */
public class TrackList implements TrackRecorder {

	private Track opened, current, route;
	private app.navigation.TrackRecorder recorder;
	/**
	 * Only record() moves it to 2 or 3; finish and reset put it back to 1.
	 */
	private int state = 1;

	/**
	 * Drops every track without saving them.
	 */
	public void reset() {
		// The listener goes first so no fix reaches a track being dropped.
		listen(false);
		opened = current = route = null;
		state = 1;
		show(null, false);
		storeNames();
	}

	/**
	 * Records into the track from now on, a new segment first when asked; another track
	 * recording before is finished.
	 */
	public void setOpenedTrack(Track track, boolean newSegment) {
		// Only a different track is finished; reopening the same one keeps its recording.
		if (opened != null && opened != track) {
			finish();
		}
		if (newSegment) {
			track.startNewSegment(true);
		}
		// The track becomes current too, so show() draws it as the recording.
		opened = current = track;
		show(track, false);
		// Does nothing while the state is already 3, so reopening the recording track only redraws
		// it.
		record(true);
	}

	/**
	 * Writes the opened track and stores the names.
	 */
	public void save() {
		if (opened != null) {
			opened.scheduleSaveNow();
		}
		storeNames();
	}

	/**
	 * The recording screen's Finish calls it with true once its statistics are stopped: the
	 * recording ends as with finish. False pauses it.
	 */
	public void setRecording(boolean value) {
		if (value) {
			finish();
		} else {
			record(false);
		}
	}

	/**
	 * Takes fixes into the opened track again, or pauses taking them.
	 */
	private void record(boolean value) {
		// Returns when the state already matches, so repeated calls neither add listeners nor send
		// events twice.
		if (opened == null || value == (state == 3)) {
			return;
		}
		listen(value);
		if (!value) {
			opened.startPause();
		} else {
			opened.resume();
		}
		state = value ? 3 : 2;
		storeNames();
		AppContext.notifyEvent(value ? AppEventListener.TRACK_START : AppEventListener.TRACK_PAUSE, opened);
	}

	public void startTrack(Track track, boolean ask, Switch listener) {
		replaceTrack(track, ask, listener);
		// Shown first, with TRACK_OPENED when the listener is enabled, then recorded into.
		setOpenedTrack(track, false);
	}

	/**
	 * Pauses the recording and writes what it holds.
	 */
	public void flushTracks() {
		pause();
		save();
	}

	public boolean isOpen() {
		return opened != null;
	}

	/**
	 * Puts a waypoint named type at global into the opened track, else into the current one.
	 */
	public void addWaypoint(Coordinate global, Switch listener, String type) {
		// Falls back to the current track when no track is opened.
		Track t = opened != null ? opened : current;
		if (t != null) {
			t.addWaypoint(new Poi(type, PoiCategoryRegistry.getInstance().waypointFlag.getId(), global));
			if (listener != null && listener.isEnabled()) {
				refresh();
			}
		}
	}

	public Track getRecordingTrack() {
		return state == 3 ? opened : null;
	}

	/**
	 * Ends the recording; the track is saved and stays on the map.
	 */
	public void finish() {
		Track t = opened;
		if (t == null) {
			return;
		}
		// Fixes stop before the save starts, so no point is added after it.
		listen(false);
		opened = null;
		state = 1;
		t.saveAsync(null);
		storeNames();
		AppContext.notifyEvent(AppEventListener.TRACK_STOP, t);
	}

	public Track getOpenedTrack() {
		return opened;
	}

	/**
	 * Shows the track in place of the current one, which is first saved when ask is set.
	 */
	public void replaceTrack(Track track, boolean ask, Switch listener) {
		// The track itself and the recording track are never saved here.
		if (ask && current != null && current != track && current != opened) {
			current.scheduleSaveNow();
		}
		addTrack(track, false, listener);
	}

	public Track getCurrentTrack() {
		return current;
	}

	public void pause() {
		record(false);
	}

	/**
	 * Ends the recording and takes its track off the map.
	 */
	public void stop() {
		// Taken before finish(), which clears opened.
		Track t = opened;
		finish();
		// Taken off the map only if it is still the shown track.
		if (t != null && current == t) {
			close();
		}
	}

	public int getTrackCount() {
		return state;
	}

	/**
	 * Shows the track as the current one, centred on it when focus is set.
	 */
	public void addTrack(Track track, boolean focus, Switch listener) {
		current = track;
		show(track, focus);
		if (listener != null && listener.isEnabled()) {
			AppContext.notifyEvent(AppEventListener.TRACK_OPENED, track);
		}
	}

	public void addTrack(Track track, boolean focus) {
		addTrack(track, focus, Switch.ENABLED);
	}

	/**
	 * Shows a straight route from the last known position to target and centres the map on
	 * target.
	 */
	public void setTarget(Coordinate target, Switch listener, String name) {
		Track t = new Track(QueryOptionsFactory.getInstance().createDefault(), (String) null);
		t.setShortName(name);
		// Without a last position the route has only the target point.
		Coordinate from = AppContext.getApp().getMapControl().getLastPosition();
		if (from != null) {
			t.appendPoint(new TrackPoint(from, null, null));
		}
		t.appendPoint(new TrackPoint(target, null, name));
		// Set before addTrack so show() draws the route in the trace colour.
		route = t;
		addTrack(t, false, listener);
		AppContext.getApp().getMapView().addMarker(Mode.MODE_FOUR, target);
	}

	/**
	 * Hands the current track to the map again, e.g. after its file changed.
	 */
	public void refresh() {
		show(current, false);
	}

	/**
	 * Takes the current track and the route off the map.
	 */
	public void clear() {
		route = null;
		close();
	}

	/**
	 * Takes the current track off the map; a recording goes on.
	 */
	public void close() {
		Track t = current;
		current = null;
		// show(null) clears both map slots, a recording's too; the recording keeps taking fixes.
		show(null, false);
		if (t != null) {
			AppContext.notifyEvent(AppEventListener.TRACK_CLOSED, t);
		}
	}

	/**
	 * Starts recording into a new track named by the time, or goes on with the paused one.
	 */
	public void startTrack() {
		if (opened != null) {
			record(true);
		} else {
			// A new file in the tracks directory, named by the current time with the ".trk"
			// extension.
			setOpenedTrack(new Track(QueryOptionsFactory.getInstance().create(true, false),
					FileOperation.joinPath(TrackDirectory.getTracksPath(), TrackTools.timestampForFile() + ".trk")), false);
		}
	}

	public Track getCurrentRoute() {
		return route;
	}

	public void openRecorder() {
		AppContext.getApp().getMapControl().openRecorder();
	}

	private void show(Track track, boolean focus) {
		TrackLayer view = AppContext.getApp().getMapView();
		if (view instanceof MapView2) {
			// the recording (and the route to a target) in the trace colour, an opened track in the
			// track colour
			boolean recorded = track == opened || track == route;
			((MapView2) view).setTrack(recorded ? track : null);
			((MapView2) view).showTrack(recorded ? null : track);
			if (focus && track != null) {
				((MapView2) view).centerOnTrack();
			}
		}
		if (view != null) {
			view.refresh();
		}
	}

	private void storeNames() {
		// The recording track is stored only while the state is 3.
		AppContext.getApp().getState().setCurrentlyOpenedTrack(opened)
				.setCurrentlyRecordingTrack(getRecordingTrack()).save();
	}

	private void listen(boolean on) {
		try {
			if (on) {
				// The final copy binds this listener to the track even if opened changes later.
				final Track track = opened;
				recorder = new app.navigation.TrackRecorder(track) {
					@Override
					public void dispatchFix(app.geo.Receiver receiver, app.geo.Fix fix) {
						// Read before the super call, which adds the point.
						boolean empty = track.data.points.size() == 0;
						super.dispatchFix(receiver, fix);
						// the map's route overlay shows a track only if it has points when handed
						// over: the recording goes again with its first
						if (empty && track.data.points.size() > 0 && track == current) {
							refresh();
						}
					}
				};
				LocationProvider.getInstance().onLocationChanged(recorder);
			} else if (recorder != null) {
				LocationProvider.getInstance().removeLocationListener(recorder);
				// Cleared so a second listen(false) does nothing.
				recorder = null;
			}
		} catch (Exception e) {
			// Logged, not thrown, so callers finish their state change even when the listener
			// could not be added or removed.
			Logger2.logErrorDetail("#TrackList.listen", e);
		}
	}
}
