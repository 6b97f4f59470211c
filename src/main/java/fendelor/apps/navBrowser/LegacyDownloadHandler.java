package fendelor.apps.navBrowser;

import app.map4.MapDownloadTask;
import app.util.Receiver;
import shared.onyx.web.MapFileUrl;
import fendelor.apps.common.AppHost;

/**
 * "<app scheme>://legacyDownload?name=MAP" (see MapFileUrl.forLegacyDownload): resumes the download of
 * that map in the map download form.
 */
public class LegacyDownloadHandler extends CommandUrlHandler {

	private final AppHost app;

	public LegacyDownloadHandler(AppHost app) {
		super("legacyDownload");
		this.app = app;
	}

	public void handle(UrlForwarder forwarder, MapFileUrl url, Receiver<String> onComplete) {
		app.showLoading();
		new MapDownloadTask(param(url, "name")).applyStyle(null);
	}
}
