package fendelor.apps.navBrowser;

import app.license2.LicenseManager;
import app.util.Receiver;
import shared.onyx.web.MapFileUrl;
import fendelor.apps.common.AppHost;

/**
 * "<app scheme>://addMapKey?key=K": the licence manager looks the key up (and checks it); the map is then
 * reloaded so unlocked content shows.
 */
public class AddMapKeyHandler extends CommandUrlHandler {

	private final AppHost app;

	public AddMapKeyHandler(AppHost app) {
		super("addMapKey");
		this.app = app;
	}

	public void handle(UrlForwarder forwarder, MapFileUrl url, Receiver<String> onComplete) {
		String key = param(url, "key");
		// With no key, nothing is requested, the map is not reloaded and onComplete is never
		// called.
		if (key == null)
			return;
		LicenseManager.getInstance().requestLicenseByKey(key);
		// The reload comes after the key request.
		app.reloadMap();
	}
}
