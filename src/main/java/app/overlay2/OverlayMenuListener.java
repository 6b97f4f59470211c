/*
 * Handles commands from the overlay form. The sync command opens a selection dialog over a
 * one-item list holding the default entry. Any other command returns to the overlay item screen.
 * It then starts an update only when needed: a background update task gets the form's selection
 * after an updating ticker is shown. The form, app and callback are shared with the dialog and the
 * task.
 */
package app.overlay2;

import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.WidgetContract;

import app.util.Callback;
import app.util.TaskExecutor;

import app.login.DataItem;
import app.login.DataList;

import app.ui2.DisplayController2;

import shared.onyx.lang.StringTable;

import app.map4.OverlayPostprocessorManager;

class OverlayMenuListener implements ActionListener {
	
	final OverlayApp overlayApp;
	final ActionDialog form;
	final Callback callback;
	
	OverlayMenuListener(OverlayApp overlayApp, ActionDialog form, Callback callback) {
		this.overlayApp = overlayApp;
		this.form = form;
		this.callback = callback;
	}
	
	public void onItemAction(ActionLabel command, WidgetContract display2) {
		if (command == OverlayApp.syncCommand) {
			DataList list = new DataList();
			list.add(DataItem.DEFAULT);
			new OverlaySelectionDialog(this, list).show(callback);
		} else {
			DisplayController2.getScreen()
					.setCurrent(overlayApp.overlayItem);
			// The selection read from the form is what the update task will apply.
			String[] oldFiles = OverlayApp.getSelectedFiles(form);
			String[] current = OverlayPostprocessorManager
					.getInstance().getOverlayFiles();
			// Arrays.equals compares element by element in order, so a reordered selection also
			// triggers an update.
			if (overlayApp.needsRefresh
					|| !java.util.Arrays.equals(oldFiles, current)) {
				DisplayController2.setTicker(true, StringTable.overlaysUpdating);
				TaskExecutor.executeDefault(new OverlayUpdateTask(this, oldFiles));
			}
		}
	}
}
