/*
 * Background task that runs after the user declines to copy maps to a new folder. init does
 * nothing. complete shows an exit alert saying the old directory is kept, followed by the restart
 * notice.
 */
package fendelor.apps.navBrowser;

import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.util.Task;

import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;

class MapCopyKeepOldTask extends Task {
	final MapCopyListener owner;
	
	MapCopyKeepOldTask(MapCopyListener owner) {
		this.owner = owner;
	}

	public void init() {		
	}

	public void complete() {
		 Alerts.showAlertWithListener(StringTable.exit,
			 "Das alte Verzeichnis wird beibehalten!\n" + StringTable.restartNotice, new ActionListener() {
			 public void onItemAction(ActionLabel command, WidgetContract item) {
	           // Any action on the alert disables tracking through the app context.
	           AppContext.getApp().setTrackingEnabled(false);
				 }
		 });
	}
}
