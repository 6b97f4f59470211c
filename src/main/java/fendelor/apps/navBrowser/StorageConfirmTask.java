/*
 * Runnable handed to the confirmation alert. When run, it forwards the stored old and new storage
 * pair to the listener of its StorageConfirmCallback.
 */
package fendelor.apps.navBrowser;

import app.core.MapFileRef;

class StorageConfirmTask implements Runnable {
	final StorageConfirmCallback owner;
	final MapFileRef oldStorage;
	final MapFileRef newStorage;

	StorageConfirmTask(StorageConfirmCallback owner, MapFileRef oldStorage, MapFileRef newStorage) {
		this.owner = owner;
		this.oldStorage = oldStorage;
		this.newStorage = newStorage;
	}

	public void run() {
		owner.listener.onPairReady(oldStorage, newStorage);
	}
}
