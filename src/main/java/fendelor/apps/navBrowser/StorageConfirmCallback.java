/*
 * Screens a chosen storage before asking for confirmation. A null storage, or one whose navbr path
 * equals the current home path, is reported as (null, null) without any question. Otherwise a
 * question alert is shown with a StorageConfirmTask that forwards the original pair.
 */
package fendelor.apps.navBrowser;

import app.core.MapFileRef;
import app.ui2.Alerts;
import app.util.Logger2;

import shared.onyx.lang.StringTable;

class StorageConfirmCallback implements ItemPairListener {
	final ItemPairListener listener;
	final FolderPaths folders;
	final String title;
	
	/**
	 * The owner parameter is accepted but not stored.
	 */
	StorageConfirmCallback(StorageSelector owner, ItemPairListener listener, FolderPaths folders, String title) {
		this.listener = listener;
		this.folders = folders;
		this.title = title;
	}

	public void onPairReady(final MapFileRef oldStorage, final MapFileRef newStorage) {
		if(newStorage == null) {
			listener.onPairReady(null, null);
			return;
		}
		try {
			String defValue = folders.getHomePath();
			if(newStorage.getNavbrPath().equals(defValue)) {
				listener.onPairReady(null, null);
				return;
			}
        } catch (Exception ex) {
            // If the home-path check fails, the error is logged and the question is still shown.
            Logger2.logErrorDetail("chooseStorageYesNo" + ex.getMessage(), ex);
        }     
		Alerts.showAlertThenRun(StringTable.question, title, new StorageConfirmTask(this, oldStorage, newStorage));
	}
}
