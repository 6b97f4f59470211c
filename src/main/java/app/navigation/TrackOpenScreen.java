/*
 * Track browser bound to a dialog and a mode. Selecting an entry starts a TrackLoadTask, the menu
 * action opens the track action menu for the named file, and exiting returns to the map canvas.
 */
package app.navigation;

import app.track.action.TrackActions;
import app.track.action.TrackMenuType;
import app.track.action.TrackTarget;
import app.ui.ActionLabel;
import app.ui2.DisplayController2;
import app.util.TaskExecutor;
import fendelor.apps.common.AppContext;

class TrackOpenScreen extends TrackFileBrowser {
	final int mode;
	final TrackManagementDialog dialog;

	TrackOpenScreen(TrackManagementDialog parent, String path, ActionLabel[] firsts, int mode) {
		super(path, firsts);
		this.dialog = parent;
		this.mode = mode;
	}

	@Override
	public void onCustomCommand(ActionLabel al, final String name) {
		if (al == TrackManagementDialog.openTrackMenuCommand) {
			TrackActions.startAction(AppContext.getApp(), TrackMenuType.OpenTrackMenu, new TrackTarget(name));
		}
	}

	@Override
	public void onDirSelected(String selected) {
		// Entries chosen here always load with finish set to false.
		loadTrack(selected, false);
	}

	public void loadTrack(final String path, final boolean finish) {
		// Only load mode sets readOnly; the flag reaches TrackLoadTask's query options.
		final boolean ro = mode == dialog.modeLoad;
		TrackLoadTask task = new TrackLoadTask(this, path, ro, finish);
		TaskExecutor.executeDefault(task);
	}

	@Override
	public void onExit() {
		DisplayController2.showCanvas();
	}

}
