/*
 * Single entry point for tour search, combining the web, local directory and optional pack sources
 * behind one TourSource. search queries them in order and merges and sorts the results; loadTour
 * sends a tour to the source whose isOwnedBy accepts it and caches the last downloader. It also
 * keeps the enabled flag and the search settings, persisted in the screen settings, and notifies
 * listeners through a ChangeDispatcher when either is changed. setTrack decides whether a pack
 * source exists, based on the current track layer's file path.
 */
package app.search;

import java.io.IOException;

import tour.search.TourSearchSettings;
import app.tour.search.TrackDownloader;
import app.archive.FileOperation;
import app.tour.Tour;
import app.tour.level.Activity2;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.Tristate;
import app.core.observable.ChangeDispatcher;
import app.core.observable.ChangeSource;
import app.platform.AppInitializer;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrackLayer;

public final class TourSearchManager implements TourSource, SearchSettingsHolder {
	/**
	 * Downloader from the previous loadTour; returned again when the same tour is requested.
	 */
	private TrackDownloader lastTour;
	/**
	 * Cached settings, loaded lazily from storage and replaced by setSearchSettings.
	 */
	private TourSearchSettings searchSettings;
	private LocalTourSource localSource = new LocalTourSource();
	private WebTourSource webSource = new WebTourSource();
	private TrackLayer trackLayer;
	/**
	 * Null unless the current track layer comes from a .pk path; see setTrack.
	 */
	private PackTourSource packSource;

	/**
	 * OFF doubles as "not yet read", which makes isEnabled consult stored settings.
	 */
	private Tristate enabled = Tristate.OFF;

	private ChangeDispatcher<SearchStub> searchStatusChanges = new ChangeDispatcher<SearchStub>();

	private static TourSearchManager instance;

	/**
	 * Singleton, set to private to avoid multiple instances.
	 */
	private TourSearchManager() {
	}

	/**
	 * Lazily created; there is no synchronization around creation.
	 */
	public static TourSearchManager getInstance() {
		if (instance == null) {
			instance = new TourSearchManager();
		}
		return instance;
	}

	/**
	 * The search feature is on/off
	 */
	@Override
	public boolean isEnabled() {
		// While the flag is OFF, each call reads the stored setting, which defaults to true.
		if (enabled == Tristate.OFF) {
			try {
				enabled = Tristate.of(AppInitializer.getSettings().getScreen().getBoolean("TourSearch.Settings.enabled", true));
			} catch (Exception e) {
				Logger2.errorLine("Getting enabled failed.");
			}
		}
		// True only when the flag is ON.
		return !(enabled != Tristate.ON);
	}

	/**
	 * Download the given Tour
	 */
	@Override
	public TrackDownloader loadTour(Tour tour) throws IOException {

		// Matching the cached downloader's source skips a second download of the same tour.
		if (lastTour != null && tour.equals(lastTour.source)) {
			return lastTour;
		}

		TrackDownloader downloader = null;
		// All three checks run in turn, so a later matching source replaces an earlier downloader.
		// A tour with null data is owned only by the web source.
		if (localSource.isOwnedBy(tour)) {
			downloader = localSource.loadTour(tour);
		}

		if (webSource.isOwnedBy(tour)) {
			downloader = webSource.loadTour(tour);
		}

		if (packSource != null && packSource.isOwnedBy(tour)) {
			downloader = packSource.loadTour(tour);
		}

		// If no source owns the tour, or a download fails, the cache becomes null.
		lastTour = downloader;

		return downloader;
	}

	@Override
	public TourSearchSettings getSearchSettings() {
		try {
			if (searchSettings == null) {
				// Settings are stored as a property string under this key; see
				// TourSearchSettings.toProperties.
				String stored = AppInitializer.getSettings().getScreen().getString("TourSearch.Settings");
				if (stored != null) {
					searchSettings = TourSearchSettings.load(stored);
				}
			}
		} catch (Exception ee) {
			Logger2.logErrorDetail("getSearchSettings failed! " + ee.getMessage(), ee);
		}
		if (searchSettings == null) {
			// Without stored settings, the default searches hiking tours only.
			searchSettings = new TourSearchSettings();
			searchSettings.types.add(Activity2.hiking);
		}
		// Callers get a copy, so changes to its scalar fields do not reach the cache; copy() keeps
		// the same types list.
		return searchSettings.copy();
	}

	@Override
	public SearchResult search(TourSearchSettings settings) throws IOException {
		SearchResult onlineResults = null;
		// The web is searched only when the settings ask for it and the app permits network
		// access.
		if (settings.source.isSearchOnline() && AppContext.isNetAllowed()) {
			onlineResults = webSource.search(settings);
		}

		boolean doLocal = settings.source.isSearchOffline();
		// Any online hit suppresses the local directory search; for example 3 web results mean no
		// local scan.
		if (onlineResults != null) {
			if (onlineResults.getResults() != null && onlineResults.getResults().size() > 0) {
				doLocal = false;
			}
		}

		if (doLocal) {
			SearchResult localResults = localSource.search(settings);
			if (localResults != null) {
				if (onlineResults != null) {
					// Local results are appended to the online list in place.
					onlineResults.getResults().addAll(localResults.getResults());
				} else {
					onlineResults = localResults;
				}
			}
		}

		// Pack tours are added independently of the online outcome; with 3 web tours and 2 pack
		// tours, 5 go to sorting.
		if (settings.source.isSearchPk2() && packSource != null) {
			SearchResult packResults = packSource.search(settings);
			if (packResults != null) {
				if (onlineResults != null) {
					onlineResults.getResults().addAll(packResults.getResults());
				} else {
					onlineResults = packResults;
				}
			}
		}

		// With no source returning anything, the result is an empty sorted list rather than null.
		return new SearchResult(settings, SearchUtil.sortResults(onlineResults != null ? onlineResults.getResults() : new ObjectList<Tour>(), settings));
	}

	@Override
	public void setSearchSettings(TourSearchSettings searchSettings) {
		// Null is ignored. Storing comes first, so if it throws, neither the cache nor the
		// listeners change.
		if (searchSettings != null) {
			try {
				AppInitializer.getSettings().getScreen().putString("TourSearch.Settings", searchSettings.toProperties());
				this.searchSettings = searchSettings;
				searchStatusChanges.fireChanged(new SearchStub());
			} catch (Exception e) {
				Logger2.logErrorDetail("storeSearchSettings failed! " + e.getMessage(), e);
			}
		}
	}

	public ChangeSource<SearchStub> getListeners() {
		return searchStatusChanges;
	}

	public void setTrack(TrackLayer trackLayer) {
		// Compared by reference; the same layer object again changes nothing.
		if (trackLayer != this.trackLayer) {
			this.trackLayer = trackLayer;
			if (trackLayer.getBounds() != null) {
				String layerPath = trackLayer.getBounds().getFilePath();
				// A file path containing ".pk" means the track lives in a pack, whose directory is
				// the parent of that file.
				if (layerPath.contains(".pk")) {
					String path = FileOperation.parentPath(layerPath);
					// An existing pack source for the same directory is kept, so its loaded tour
					// list survives.
					if (packSource == null || !packSource.getPath().equals(path)) {
						packSource = new PackTourSource(path);
					}
				} else {
					packSource = null;
				}
			} else {
				packSource = null;
			}
		}
	}

	public void setEnabled(boolean b) {
		// The in-memory flag changes before storing, so it holds even if storing fails.
		enabled = Tristate.of(b);
		try {
			AppInitializer.getSettings().getScreen().putString("TourSearch.Settings.enabled", enabled.getState() ? "true" : "false");
			searchStatusChanges.fireChanged(new SearchStub());
		} catch (Exception e) {
			Logger2.errorLine("Storing enabled failed.");
		}
	}
}
