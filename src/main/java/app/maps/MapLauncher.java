/*
 * Opens the downloads list. It resolves the "maps" name through the host, starts a loader of
 * incomplete downloads from it and builds the list screen on that loader. Failures are logged
 * unless silent is set.
 */
package app.maps;

import app.cache.Loader;
import app.util.Logger2;
import shared.onyx.web.IncompleteDownload;
import fendelor.apps.common.AppHost;

public final class MapLauncher {

	public static void open(AppHost app, boolean silent) {
		try {
			String url = app.resolveName("maps");
			Loader<IncompleteDownload> source = IncompleteDownload.loadAsync(url, 2);
			MapListScreen screen2 = new MapListScreen(app, source);
			screen2.applyStyle(null);
		} catch (Exception ex) {
			if (!silent)
				Logger2.warn(ex.getMessage());
		}
	}

}
