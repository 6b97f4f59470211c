/*
 * Selection dialog that, on a changed result, refills the form's overlay file list and sets
 * needsRefresh so the next non-sync command forces an update.
 */
package app.overlay2;

import app.login.DataList;
import app.login.SelectionDialog;

class OverlaySelectionDialog extends SelectionDialog {
	final OverlayMenuListener menuListener;
	
	OverlaySelectionDialog(OverlayMenuListener menuListener, DataList dataList) {
		super(dataList);
		this.menuListener = menuListener;
	}
	
	protected void onResult(boolean changed) {
		if (changed) {
			menuListener.overlayApp.fillOverlayFiles(menuListener.form);
			menuListener.overlayApp.needsRefresh = true;
		}
	}
}
