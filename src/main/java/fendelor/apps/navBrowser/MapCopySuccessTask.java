/*
 * Carries out the map move the user confirmed. init copies the files, switches the app path,
 * optionally deletes the old folder and redirects the log. complete then shows the restart alert.
 */
package fendelor.apps.navBrowser;

import app.archive.FileOperation;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.util.Logger2;
import app.util.Task;

import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;

class MapCopySuccessTask extends Task {
	final MapCopyListener owner;
	
	MapCopySuccessTask(MapCopyListener owner) {
		this.owner = owner;
	}

	public void init() {
		try {
			// Option 0 copies the whole old folder (null filter); otherwise only "maps" is copied.
			if (owner.choice.isSelected(0)) {
				FileOperation.copyFiles(owner.oldPath, owner.newPath, null,
						Alerts.newNavSession());
			} else {
				FileOperation.copyFiles(owner.oldPath, owner.newPath, "maps", 
						Alerts.newNavSession());
			}
			// The app path is switched only after the copy returns, so the new folder already
			// holds the data when it becomes the app path.
			if (owner.folders != null)
			{
                owner.folders.setAppPath(owner.newPath);
			}
			// The old folder is deleted only when option 1 is checked and the copy and switch did
			// not throw.
			if (owner.choice.isSelected(1)) {
				FileOperation.deleteFiles(owner.oldPath,
						Alerts.newNavSession());
			}
            // The log moves to navlog.txt under the new home path.
            Logger2.setLogFile(owner.folders.getHomePath() + "navlog.txt");
		} catch (Throwable th) {
			// Any failure ends init with only a printed stack trace, and the remaining steps are
			// skipped.
			th.printStackTrace();
		}
	}

	public void complete() {
		 Alerts.showAlertWithListener(StringTable.exit,
		 StringTable.restartNotice, new ActionListener() {
		 public void onItemAction(ActionLabel command, WidgetContract item) {
	             AppContext.getApp().setTrackingEnabled(false);
				 }
		 });
		}
}
