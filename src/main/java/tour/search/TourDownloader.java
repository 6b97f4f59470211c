/*
 * Loads a searched tour as a track in the background and adds it to the app's track layer,
 * optionally showing its information page. queueDownload schedules the work on the secondary
 * render thread; downloadTour goes through TourSearchManager so the tour reaches its owning
 * source.
 */
package tour.search;

import app.core.DelayedRunnable;
import app.search.TourSearchManager;
import app.search.TourSource;
import app.tour.search.TrackDownloader;
import app.tour2.TourInfo;
import app.track.Track;
import app.track.TrackTools;
import app.tour.Tour;
import app.util.ElementId;
import app.util.Logger2;
import app.util.TaskExecutor;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Switch;

public final class TourDownloader {
	public static TourDownloader instance = new TourDownloader();

	/**
	 * A null downloader or any failure ends in the catch, which logs it; nothing is reported to
	 * the caller.
	 */
	private void downloadTour(final Tour tour, final boolean open) {
		try {
			final TourSource source = TourSearchManager.getInstance();
			TrackDownloader downloader = source.loadTour(tour);
			// Added with Switch.DISABLED and the flag false.
			AppContext.getApp().getTrack().addTrack(downloader.track, false, Switch.DISABLED);

			if (open) {
				openTrack(downloader.track);
			}

		} catch (Exception ee) {
			Logger2.logErrorDetail("downloadTour " + ee.getMessage(), ee);
		}
	}

	public void queueDownload(final Tour tour, final boolean open) {
		// The loading-track string labels the delayed task while it waits.
		TaskExecutor.executeOn(new DelayedRunnable(StringTable.loadingTrack, new Runnable() {
			@Override
			public void run() {
				downloadTour(tour, open);
			}
		}), ElementId.SECONDARY_RENDER_THREAD);
	}

	/**
	 * Shows nothing when the track has no document text. track.lastIndex is read as an activity
	 * code for the type icon and name.
	 */
	public void openTrack(Track track) {
		final String tourDocument = TrackTools.getDocumentText(track);
		if (tourDocument != null) {
			TourInfo.showInfo(tourDocument, 0, TourTypes.makeTypeItem(track.lastIndex, false), TourTypes.typeName(track.lastIndex));
		}
	}
}
