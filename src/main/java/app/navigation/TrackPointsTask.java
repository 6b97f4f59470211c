/*
 * Fills the layer chooser with the loaded track's points and the dialog's current layer, then
 * shows the choices or logs the error.
 */
package app.navigation;

import app.util.Logger2;
import app.util.ObjectList;
import app.util.Task;
import shared.onyx.lang.StringTable;
import app.map4.MapListChooser;

class TrackPointsTask extends Task {
	final MapListChooser chooser;
	final TrackLoadTask loadTask;

	TrackPointsTask(TrackLoadTask trackLoadTask, MapListChooser trackMapListener) {
		this.loadTask = trackLoadTask;
		this.chooser = trackMapListener;
	}

	@Override
	public void init() {
		ObjectList pl = loadTask.track.getPoints();

		// A track with no points but with stored samples adds its first sample to the list, so the
		// candidates are not empty.
		if (pl.size() == 0) {
			ObjectList samples = loadTask.track.getSampleStore();

			if (samples != null && samples.size() > 0) {
				pl.add(samples.first());
			}
		}

		chooser.setCandidateList(pl.toList(), loadTask.openScreen.dialog.getTrackLayer());
	}

	@Override
	public void complete() {
		if (error == null) {
			chooser.showChoices();
		} else {
			error.printStackTrace();
			Logger2.error(StringTable.errOpenTrack2, error);
		}
	}
}
