package fendelor.apps.navBrowser;

import app.map4.MapDownloadTask;
import app.ui2.DisplayController2;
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

	public void handle(UrlForwarder forwarder, final MapFileUrl url, Receiver<String> onComplete) {
		// The ticker goes on at once, before the form exists on the UI thread.
		app.showLoading();
		// The router runs its handlers on a worker thread; the form is built on the UI thread.
		DisplayController2.runOnUiThread(new Runnable() {
			public void run() {
				// The name is read inside the runnable, and a missing parameter passes null to the
				// task.
				new MapDownloadTask(param(url, "name")).applyStyle(null);
			}
		});
	}
}
