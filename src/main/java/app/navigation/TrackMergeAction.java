/*
 * Callback that keeps the two tracks of a merge and acts on them only when invoked.
 */
package app.navigation;

import app.core.Callback;
import app.track.Track;
import app.track.TrackPointRef;

/**
 * Undo step that passes both tracks to TrackPointRef.removeCopiedPoints.
 */
class TrackMergeAction implements Callback {
	private Track target;
	/**
	 * Holds the constructor's second argument, trackCopy, passed second to removeCopiedPoints.
	 */
	private Track source;

	public TrackMergeAction(Track track, Track trackCopy) {
		target = track;
		source = trackCopy;
	}

	@Override
	public void invoke() {
		TrackPointRef.removeCopiedPoints(target, source);
	}

}
