package fendelor.apps.navBrowser;

import app.core.MapFileRef;

/**
 * Told the old and the new storage once chosen; a null pair means cancelled or unchanged.
 */
interface ItemPairListener {

	/**
	 * Both storages may be null, so implementations must handle a choice that was cancelled or
	 * left unchanged.
	 */
	void onPairReady(MapFileRef oldStorage, MapFileRef newStorage);
}
