package fendelor.apps.navBrowser;

import app.overlay2.OverlayApp;
import app.util.Receiver;
import shared.onyx.web.MapFileUrl;

/**
 * "<app scheme>://syncOverlay": opens the overlay list and starts its sync; the URL's callback runs after.
 */
public class SyncOverlayHandler extends CommandUrlHandler {

	public SyncOverlayHandler() {
		super("syncOverlay");
	}

	public void handle(UrlForwarder forwarder, MapFileUrl url, Receiver<String> onComplete) {
		OverlayApp.showOverlay(url.getCallback());
	}
}
