/*
 * A place tours can be searched in and then loaded from as tracks.
 */
package app.search;

import java.io.IOException;

import tour.search.TourSearchSettings;
import app.tour.search.TrackDownloader;
import app.tour.Tour;

public interface TourSource {
	SearchResult search(TourSearchSettings settings) throws IOException;

	TrackDownloader loadTour(Tour tour) throws IOException;
}
