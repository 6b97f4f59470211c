/*
 * Opens a track file as a task. init opens it with read-only or writable query options. complete,
 * only in open mode, closes the dialog and starts a TrackPointsTask with a TrackMapListener, both
 * sharing this task's track and screen.
 */
package app.navigation;

import app.track.QueryOptionsFactory;
import app.track.Track;
import app.util.Logger2;
import app.util.Task;
import app.util.TaskExecutor;
import shared.onyx.lang.StringTable;

class TrackLoadTask extends Task {
	Track track;
	final String path;
	final TrackOpenScreen openScreen;
	private final boolean readOnly;
	final boolean finishPending;

	TrackLoadTask(TrackOpenScreen openScreen, String path, boolean readOnly, boolean finish) {
		this.openScreen = openScreen;
		this.path = path;
		this.readOnly = readOnly;
		this.finishPending = finish;
	}

	@Override
	public void init() {
		String path = this.path;
		boolean flagged = false;

		// A .pk entry is opened through the tour.trk inside it: "a.pk" becomes "a.pk/tour.trk",
		// and the track is marked flagged.
		if (path.endsWith(".pk")) {
			path = path + "/tour.trk";
			flagged = true;
		}

		track = Track.open(QueryOptionsFactory.getInstance().create(readOnly, !readOnly), path);
		track.flagged = flagged;
		track.setFinishPending(finishPending);
	}

	@Override
	public void complete() {
		if (error == null) {
			// In load mode the track is opened, but no map chooser follows.
			if (openScreen.mode == openScreen.dialog.modeOpen) {
				openScreen.dialog.self.closeDialog();
				TrackMapListener trackMapListener = new TrackMapListener(this);
				TrackPointsTask task = new TrackPointsTask(this, trackMapListener);
				TaskExecutor.executeDefault(task);
			}
		} else {
			Logger2.error(StringTable.errOpenTrack, error);
		}
	}
}
