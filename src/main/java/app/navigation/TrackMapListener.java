/*
 * Map-layer chooser for a track being opened; it keeps the load task so the chosen layer can be
 * applied to that task's track and dialog.
 */
package app.navigation;

import app.ui2.DisplayController2;
import app.util.Logger2;
import app.util.TaskExecutor;
import shared.onyx.lang.StringTable;
import app.map4.MapListChooser;
import fendelor.map.descriptor.MapDescriptor2;

class TrackMapListener extends MapListChooser {
	final TrackLoadTask loadTask;

	TrackMapListener(TrackLoadTask trackLoadTask) {
		this.loadTask = trackLoadTask;
	}

	public void dismiss2() {
		DisplayController2.showCanvas();
	}

	@Override
	public void onChoiceSelected(int choice, MapDescriptor2 mapLayer2) {
		try {
			// A null layer means nothing was chosen, so the canvas is shown again instead of
			// starting an update.
			if (mapLayer2 != null) {
				loadTask.openScreen.dialog.self.beforeLoad();
				TaskExecutor.executeDefault(new TrackLayerUpdateTask(this, mapLayer2));
			} else {
				dismiss2();
			}
		} catch (Exception ex) {
			Logger2.error(StringTable.errOpenTrack2, ex);
		}
	}

}
