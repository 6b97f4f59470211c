package fendelor.apps.navBrowser;

import app.search.TourSearchManager;
import app.tour.Tour;
import app.tour.search.TrackDownloader;
import app.util.Receiver;
import shared.onyx.web.MapFileUrl;
import fendelor.apps.common.TrackRecorder;

/**
 * "<app scheme>://gpsTours?tour=PATH": loads that tour through the tour search and opens its track.
 */
public class GpsToursHandler extends CommandUrlHandler {

	private final TourSearchManager tours;
	private final TrackRecorder track;

	public GpsToursHandler(TourSearchManager tours, TrackRecorder track) {
		super("gpsTours");
		this.tours = tours;
		this.track = track;
	}

	public void handle(UrlForwarder forwarder, MapFileUrl url, Receiver<String> onComplete) throws Exception {
		String path = param(url, "tour");
		// Both a missing tour parameter and a null downloader end in the failure message, which
		// then shows "null" if the parameter is missing.
		TrackDownloader dl = path == null ? null : tours.loadTour(new Tour(path));
		// A download that returns false is reported just like a missing downloader.
		if (dl != null && dl.download())
			track.addTrack(dl.track, true);
		else if (onComplete != null)
			onComplete.accept("Loading tour failed: " + path);
	}
}
