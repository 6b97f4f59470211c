/*
 * Dispatches an incoming URL to the first handler in a fixed, ordered list that accepts it. The
 * router is itself a UrlHandler, so accepts and handle agree: accepts is true exactly when some
 * handler in the list accepts. createHandlerTask wraps handle in a Runnable that logs failures
 * instead of throwing them. Because only the first match runs, a handler sees a URL only if every
 * handler above it declined it.
 */
package fendelor.apps.navBrowser;

import k.a.service.BaseServiceManager;
import app.license2.LicenseManager;
import app.search.TourSearchManager;
import app.util.Logger2;
import app.util.Receiver;
import onyx.microedition.lcdui.AlertPresenter;
import shared.onyx.lang.StringTable;
import shared.onyx.web.MapFileUrl;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.x.ConfigReceiver;

public class RequestRouter implements UrlHandler, UrlForwarder {

	/**
	 * Built when the router is constructed, so AppContext must already provide the app, track, map
	 * view and map control at that point.
	 */
	private UrlHandler[] handlers = {
			new LegacyDownloadHandler(AppContext.getApp()),
			new BuyProductHandler(LicenseManager.getInstance()),
			new GpsToursHandler(
					TourSearchManager.getInstance(),
					AppContext.getApp().getTrack()),
			new AddMapKeyHandler(AppContext.getApp()),
			new AddLicenseHandler(LicenseManager.getInstance()),
			new SetAccountHandler(),
			new SyncOverlayHandler(),
			new GeoHandler(AppContext.getApp().getMapView(), AppContext.getApp().getTrack()),
			new MapDownloadHandler(LicenseManager.getInstance()),
			new MapArchiveReceiver(AppContext.getApp(), BaseServiceManager.getInstance().getClock()),
			new MapFileHandler(AppContext.getApp(), AlertPresenter.getInstance()),
			new NetMapFileHandler(),
			new ConfigReceiver(AppContext.getApp().getMapControl()),
			new FileReceivedHandler(),
	};

	@Override
	public void handle(UrlForwarder forwarder, MapFileUrl url, Receiver<String> onComplete) throws Exception {
		// GPS is reconnected before every dispatch, even when no handler accepts the URL.
		AppContext.getApp().reconnectGps();
		for (UrlHandler handler : handlers) {
			if (handler.accepts(url)) {
				handler.handle(forwarder, url, onComplete);
				// Later handlers are not consulted once one has handled the URL.
				break;
			}
		}
	}
	
	public Runnable createHandlerTask(final UrlForwarder forwarder, final MapFileUrl url, final Receiver<String> onComplete) {
		return new Runnable() {
			public void run() {
				try {
					handle(forwarder, url, onComplete);
				} catch(Exception ex) {
					// Exceptions from any handler end up here and are logged, not rethrown.
					Logger2.error(StringTable.urlProcessingFailed, ex);
				}
			}
		};
	}
	
	@Override
	public boolean accepts(MapFileUrl url) {
		for (UrlHandler handler : handlers) {
			if (handler.accepts(url))
				return true;
		}
		return false;
	}

}
