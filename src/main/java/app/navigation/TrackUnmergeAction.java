package app.navigation;

import app.core.Callback;
import app.track.Track;
import app.track.TrackPointRef;

/**
 * Undo step of an unmerge: copies the other track's points back into the track.
 */
class TrackUnmergeAction implements Callback {
	private Track target;
	private Track source;
	private boolean append;
	private boolean toMarkers;

	public TrackUnmergeAction(Track track, Track other, boolean append, boolean toMarkers) {
		target = track;
		source = other;
		this.append = append;
		this.toMarkers = toMarkers;
	}

	@Override
	public void invoke() {
		// The points go from source back into target; append and toMarkers are passed through
		// unchanged.
		TrackPointRef.copyPoints(target, source, append, toMarkers);
	}
}
