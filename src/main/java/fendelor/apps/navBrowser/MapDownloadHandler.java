package fendelor.apps.navBrowser;

import app.archive.FileDownloader;
import app.license2.LicenseManager;
import app.util.Receiver;
import shared.onyx.web.MapFileUrl;
import fendelor.apps.common.AppContext;

/**
 * Downloads a map file (all its pages) from the web into the temp folder and forwards the local
 * file, so the archive/map handlers install it. The URL's callback runs when done.
 */
public class MapDownloadHandler implements UrlHandler {

	private final LicenseManager licenseManager;

	public MapDownloadHandler(LicenseManager licenseManager) {
		this.licenseManager = licenseManager;
	}

	public void handle(UrlForwarder forwarder, MapFileUrl url, Receiver<String> onComplete) throws Exception {
		try {
			String[] remote = url.getUrls();
			// Local page paths line up by index with the remote URLs; local[0] is the file
			// forwarded on.
			String[] local = url.buildDefaultPageUrls(AppContext.getApp().resolveName("temp"));
			for (int i = 0; i < remote.length; i++) {
				FileDownloader dl = new FileDownloader(remote[i], local[i], true);
				dl.start();
				// The first incomplete page stops the loop, so later pages are not fetched.
				if (!dl.isComplete()) {
					if (onComplete != null)
						onComplete.accept("Download '" + url + "' failed!");
					return;
				}
			}
			// new content: licence answers must be read again
			licenseManager.clearLicenseState();
			// The same forwarder and callback go on, so the file handlers give the answer.
			forwarder.handle(forwarder, new MapFileUrl(local[0]), onComplete);
		} finally {
			// Runs on every exit: success, failure or exception.
			url.cancel();
		}
	}

	public boolean accepts(MapFileUrl url) {
		return "http".equals(url.getScheme()) || "https".equals(url.getScheme());
	}
}
