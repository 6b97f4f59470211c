/*
 * Receives the answer from the copy dialog built by StorageSelector.askMoveMaps. The yes command
 * starts MapCopySuccessTask. Any other command puts the app path back to oldPath and starts
 * MapCopyKeepOldTask. The fields are read later by MapCopySuccessTask.
 */
package fendelor.apps.navBrowser;

import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ChoiceItem;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.util.TaskExecutor;

class MapCopyListener implements ActionListener {
	final ChoiceItem choice;
	final String oldPath;
	final String newPath;
	final FolderPaths folders;

	/**
	 * The owner parameter is accepted but not stored.
	 */
	MapCopyListener(StorageSelector owner, ChoiceItem choice, String oldPath, String newPath, FolderPaths folders) {
		this.choice = choice;
		this.oldPath = oldPath;
		this.newPath = newPath;
		this.folders = folders;
	}

	public void onItemAction(ActionLabel command, WidgetContract item) {
		if (command == Alerts.yesCommand) {
			TaskExecutor.executeDefault(new MapCopySuccessTask(this));
		} else {
			// folders may be null, in which case no rollback happens. A rollback failure is only
			// printed, so the keep-old task still runs.
			if(folders != null) {
				try {
					folders.setAppPath(oldPath); //rollback
				} catch(Throwable th) {
					th.printStackTrace();
				}
			}
			TaskExecutor.executeDefault(new MapCopyKeepOldTask(this));
		}
	}
}
