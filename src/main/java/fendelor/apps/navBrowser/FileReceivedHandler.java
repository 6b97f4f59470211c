package fendelor.apps.navBrowser;

import app.archive.FileOperation;
import app.license2.LicenseManager;
import app.track.QueryOptionsFactory;
import app.track.Track;
import app.util.Logger2;
import app.util.Receiver;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Switch;
import shared.onyx.web.MapFileUrl;

/**
 * Last in line: a local file no other handler took. A track (.trk, .gpx) opens, a licence file goes
 * to the app folder, where the licence manager imports it; any other file is reported as not
 * supported. Map info files go to NetMapFileHandler.
 */
public class FileReceivedHandler implements UrlHandler {

	public void handle(UrlForwarder forwarder, MapFileUrl url, Receiver<String> onComplete) throws Exception {
		// Lowercased only for the extension tests, so "Tour.GPX" counts as a track; the messages
		// keep the name as given.
		String name = url.getFileName().toLowerCase();
		String msg;
		if (name.endsWith(".trk") || name.endsWith(".gpx")) {
			AppContext.getApp().getTrack().addTrack(Track.open(QueryOptionsFactory.getInstance().create(false, true), url.getPath()), true, Switch.ENABLED);
			msg = "#fileReceived: track '" + url.getFileName() + "'";
		} else if (name.endsWith(".lic")) {
			// The copy comes first because the import right after runs on the app folder.
			FileOperation.copyFile(url.getPath(), AppContext.getApp().resolveName("app") + "apemap.lic");
			LicenseManager.getInstance().importLicenseFile();
			msg = "#fileReceived: licence '" + url.getFileName() + "'";
		} else {
			msg = "#fileReceived: unsupported file '" + url.getFileName() + "'";
			Logger2.warn(msg);
		}
		// An exception from opening or copying propagates, and onComplete is then not called.
		if (onComplete != null)
			onComplete.accept(msg);
	}

	public boolean accepts(MapFileUrl url) {
		// Takes every file URL, so the more specific file handlers must be asked before this one.
		return "file".equals(url.getScheme());
	}
}
