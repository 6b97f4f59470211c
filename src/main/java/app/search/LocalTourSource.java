/*
 * Finds tours stored as .pk files in the app's "touren" directory and hands their loading to
 * TrackDownloader. search lists the directory, builds one Tour per entry, tags each with this
 * source in tour.data and keeps those passing SearchUtil.matchesFilter. isOwnedBy later checks
 * that tag, so TourSearchManager can send a tour back to the source that produced it.
 */
package app.search;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import tour.search.TourSearchSettings;
import app.tour.search.TrackDownloader;
import app.tour.Tour;
import app.util.ObjectList;
import app.util.TextUtils2;
import fendelor.apps.common.AppContext;
import app.core.MapRegistry;

public class LocalTourSource implements TourSource {

	/**
	 * A tour belongs here only if its data field holds this exact instance; null tours and tours
	 * with null data are not owned.
	 */
	public boolean isOwnedBy(Tour tour) {
		if (tour == null) {
			return false;
		}
		return tour.data == this;
	}

	@Override
	public TrackDownloader loadTour(Tour tour) throws IOException {
		TrackDownloader downloader = new TrackDownloader(tour);
		if (downloader.download()) {
			return downloader;
		}
		return null;
	}

	@Override
	public SearchResult search(TourSearchSettings settings) {

		if (AppContext.getApp() != null) {
			// The registry is refreshed only when an app context exists.
			MapRegistry.refresh();
		}

		FileConnection fileConn = null;
		final ObjectList<Tour> tours = new ObjectList<Tour>();
		try {
			// The directory path gets a trailing slash so it opens as a directory URL; it is
			// opened read-only.
			fileConn = (FileConnection) Connector.open(TextUtils2.ensureTrailingSlash(AppContext.getApp().resolveName("touren")), Connector.READ);

			if (fileConn.exists() && fileConn.isDirectory()) {
				// The filter picks only names ending in ".pk", and the true flag includes hidden
				// entries.
				Enumeration<String> childEnum = fileConn.list("*.pk", true);

				while (childEnum.hasMoreElements()) {
					Tour tour = new Tour(childEnum.nextElement().toString());
					// Tagging the tour with this source lets isOwnedBy route it back here.
					tour.data = this;
					if (SearchUtil.matchesFilter(tour, settings)) {
						tours.add(tour);
					}
				}
			}

		} catch (Exception ee) {
			// Any failure, checked or not, is rethrown unchecked so search need not declare it;
			// the finally block still closes the connection.
			throw sneakyThrow(ee);
		} finally {
			if (fileConn != null) {
				try {
					fileConn.close();
				} catch (Exception e) {
					// errors on close are ignored
				}
			}
		}

		return new SearchResult(settings, tours);
	}

	/** Rethrows without declaring the checked exception. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Declared to return RuntimeException so callers can write "throw sneakyThrow(e)" and
		// satisfy flow analysis; it never returns normally.
		throw (T) thrown;
	}
}
