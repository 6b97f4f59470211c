/*
 * Serves the tours listed in a pack's "tour.mf" manifest, where each line names a file under the
 * pack's "tours" folder. The list is read once, on the first search, and then filtered per search.
 * loadTour copies the chosen tour into the local "touren" area, repoints tour.path at the copy and
 * downloads from there. TourSearchManager builds one of these whenever the current track layer
 * lives inside a pack.
 */
package app.search;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tour.search.TourSearchSettings;
import app.tour.search.TrackDownloader;
import app.archive.FileOperation;
import app.archive.LineReader;
import app.log2.Log2;
import app.tour.Tour;
import app.util.Logger2;
import app.util.ObjectList;
import fendelor.apps.common.AppContext;

public class PackTourSource implements TourSource {

	/**
	 * Pack directory, fixed at construction.
	 */
	String path;
	/**
	 * Lazily filled cache; null until the first search.
	 */
	ObjectList<Tour> tours;

	public PackTourSource(String path) {
		this.path = path;
	}

	private void loadPackTours() {
		if (tours == null) {
			// The list is set before reading, so a missing manifest or a failed read leaves it
			// empty or partial and it is not read again for this instance.
			tours = new ObjectList<Tour>();
			try {
				String mf = FileOperation.joinPath(path, "tour.mf");
				if (!FileOperation.exists(mf)) {
					return;
				}
				new FileOperation(mf) {

					@Override
					protected void process(InputStream input, OutputStream output, Object extra) {
						try {
							LineReader lineReader = new LineReader(input);
							while (true) {
								String line = lineReader.readLine();
								if (line == null) {
									break;
								}
								// Each manifest line is a path relative to the pack's "tours"
								// folder; for example "a.gpx" becomes path/tours/a.gpx.
								Tour tour = new Tour(FileOperation.joinPath(FileOperation.joinPath(PackTourSource.this.path, "tours"), line));
								// Every pack tour is marked favorite and tagged with this source
								// for isOwnedBy.
								tour.setFavorite(true);
								tour.data = PackTourSource.this;
								PackTourSource.this.tours.add(tour);
							}
						} catch (Throwable e) {
							throw sneakyThrow(e);
						}
					}

				}.execute();
			} catch (Exception e) {
				// Failures are only logged; search then works with whatever was loaded.
				Log2.printError("Loading tours from PK failed '" + path + "'", e);
			}
		}
	}

	/** Rethrows without declaring the checked exception. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public boolean isOwnedBy(Tour tour) {
		// A tour with null data throws here. Pack tours are given this as data.
		return tour.data == this;
	}

	@Override
	public TrackDownloader loadTour(Tour tour) throws IOException {
		// Copy tour to touren directory
		String localToursDirectory = FileOperation.joinPath(AppContext.getApp().resolveName("touren"), FileOperation.stemName(path));
		String newTourPath = FileOperation.joinPath(localToursDirectory, FileOperation.baseName(tour.path));
		// An existing copy is reused and not overwritten.
		if (!FileOperation.existsSafe(newTourPath)) {
			try {
				FileOperation.createFile(localToursDirectory);
				FileOperation.copyFile(tour.path, newTourPath);
			} catch (Exception e) {
				// A copy failure is only logged; the tour is still repointed below.
				Logger2.warn("error copying tour from " + tour.path + " to " + newTourPath);
				e.printStackTrace();
			}
		}

		// This mutates the caller's Tour, so later loads use the local copy's path.
		tour.path = newTourPath;
		TrackDownloader downloader = new TrackDownloader(tour);
		if (downloader.download()) {
			return downloader;
		}
		return null;
	}

	public String getPath() {
		return path;
	}

	@Override
	public SearchResult search(TourSearchSettings settings) {
		// Loads the manifest on first use; later calls reuse the cached list.
		loadPackTours();

		ObjectList<Tour> filtered = new ObjectList<Tour>();
		for (Tour tour : tours) {
			if (SearchUtil.matchesFilter(tour, settings)) {
				filtered.add(tour);
			}
		}

		return new SearchResult(settings, filtered);
	}
}
