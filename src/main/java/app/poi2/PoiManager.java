/*
 * PoiManager is a lazily created singleton that gathers POIs from a global database, from optional
 * extra stores, from an online source and from the recording and opened tracks, then clusters them
 * for the map and pushes the result to listeners. updatePois checks whether anything relevant
 * changed and, if so, schedules fetchPois on the network thread. fetchPois collects track and
 * database POIs, may queue a PoiLoadTask for online results, and calls deliverPois. deliverPois
 * replaces the shared pois field and notifies the one-shot callback and every registered callback.
 * POI writes travel as numbered CallbackTask actions that come back through accept.
 */
package app.poi2;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import app.core.CallbackTask;
import app.core.Listener;
import app.core.PropertyManager;
import app.navigation.TrackManagementDialog;
import tour.search.TourSearchSettings;
import app.search.SearchResult;
import app.search.TourSearchManager;
import app.archive.FileOperation;
import executor.ExecutorFactory;
import app.geo.BoundingBox;
import app.geo.Coordinate;
import app.poi.Location2;
import app.poi.Poi;
import app.poi.PoiBase;
import app.poi.PoiSet;
import app.geo.index.GridClusterer;
import app.poi.model.PoiCategoryRegistry;
import app.schedule.SchedulerBase;
import app.track.Track;
import app.track.TrackTools;
import app.track.TrackWaypoint;
import app.tour.Tour;
import app.tour.level.Range;
import app.tour.level.Season;
import app.util.CollectionUtils;
import app.util.ElementId;
import app.util.Logger2;
import app.util.MathUtil;
import app.util.ObjectList;
import app.util.Task;
import app.util.Tristate;

import fendelor.apps.common.ActionQueue;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.TrackLayer;
import fendelor.apps.common.TrackRecorder;
import fendelor.apps.common.TrialTimer;
import fendelor.map.descriptor.MapDescriptor;

import shared.onyx.lang.StringTable;

public class PoiManager extends SchedulerBase implements ActionQueue, Listener {

	/**
	 * Created by getInstance on first use without synchronisation, and reset to null by
	 * destroyInstance.
	 */
	private static PoiManager instance;
	private int nameCounter = 0;
	/**
	 * Stays null until getCategories loads it from the property or fills it with the defaults.
	 */
	private ObjectList<Integer> enabledCategories;
	/**
	 * Opened lazily by getPoiStores; set back to null by clearStores so that the next access
	 * reopens the stores.
	 */
	private ObjectList<DatabasePoiSearch> poiStores;
	/**
	 * Keyed by identifier, so registering the same identifier again replaces the earlier listener;
	 * every entry is notified on each delivery.
	 */
	private Hashtable<String, LocationListener2> callbacks = new Hashtable<String, LocationListener2>();
	private boolean enabled = true;
	/**
	 * OFF marks that the setting has not been read yet. isPoisEnabled loads it on demand, and
	 * enableCategory does nothing while it is still OFF.
	 */
	private Tristate poiState = Tristate.OFF;
	/**
	 * updatePois compares these two by identity; a new search result makes the next update fetch,
	 * and deliverPois then copies clustering into previousClustering.
	 */
	private SearchResult clustering = null;
	private SearchResult previousClustering = null;
	private DatabasePoiSearch globalPois;
	/**
	 * Holds the zoom recorded when the last fetch was scheduled, not a speed.
	 */
	private double lastSpeed;
	private boolean lastSensorState;
	/**
	 * Track identity and sample count captured at the last scheduled fetch, used by
	 * hasRouteChanged to detect route edits.
	 */
	private Track previousTrackRoute;
	private int previousTrackRouteSize;
	private Track previousAltRoute;
	private int previousAltRouteSize;
	/**
	 * Map view cached by action 4 in accept.
	 */
	private TrackLayer lastLocation;
	/**
	 * Set by scheduleRefresh to force the next updatePois to fetch, and cleared only after a
	 * successful delivery.
	 */
	private boolean pending;

	/**
	 * Latest delivered set, replaced whole by deliverPois. lastPois is what listeners get while
	 * the manager is inactive.
	 */
	private PoiSet pois = new PoiSet();
	private PoiSet lastPois = new PoiSet();

	/**
	 * Package-visible so that PoiLoadTask can fetch online results with it.
	 */
	OnlinePoiSearch localPois;
	/**
	 * Holds only the camera category; it is queried online in place of the full list when extra
	 * stores exist.
	 */
	private ObjectList<Integer> fallbackCategories;

	private GridClusterer clusterer;

	/** Creates a new instance of PoiManager */
	public PoiManager() {
		super(new ExecutorFactory());

		try {
			// If creating a store fails, globalPois stays null, and fetchPois, updatePois and
			// storePoi then return early. The clusterer below is still created because it is
			// outside the try.
			globalPois = new DatabasePoiSearch(AppContext.getApp().resolveName("pois"));
			localPois = new OnlinePoiSearch();

			// The schema update is queued on the network thread instead of running inside the
			// constructor.
			executeOn(ElementId.NETWORK_THREAD, new Runnable() {
				@Override
				public void run() {
					globalPois.updateSchema();
				}
			});

			fallbackCategories = new ObjectList<Integer>();
			fallbackCategories.add(PoiCategoryRegistry.getInstance().camera.getId());
		} catch (final RuntimeException ex) {
			ex.printStackTrace();
			Logger2.errorLine("ERR: Creating Global Poi Storage! " + ex);
		} catch (final Exception ex) {
			Logger2.errorLine("ERROR: Creating Global Poi Storage! " + ex);
		}
		clusterer = new GridClusterer();
	}

	private void scheduleRefresh(final boolean isEager, final LocationListener2 callback) {
		// Setting pending before the call makes updatePois fetch even when no position, zoom or
		// route change is detected.
		pending = true;
		updatePois(isEager, callback);
	}

	private ObjectList<DatabasePoiSearch> getPoiStores() {
		// If opening fails, the field stays null and the next call tries again.
		if (poiStores == null) {
			try {
				poiStores = DatabasePoiSearch.openAll(AppContext.getApp().resolveName("pois"));
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return poiStores;
	}

	private ObjectList<Integer> defaultCategories() {
		// Builds a fresh list on each call, so callers may change it; setCategories compares
		// against it as a set.
		final ObjectList<Integer> cats = new ObjectList<Integer>();
		cats.add(PoiCategoryRegistry.getInstance().waypoint.getId());
		cats.add(PoiCategoryRegistry.getInstance().camera.getId());
		cats.add(PoiCategoryRegistry.getInstance().waypointFlag.getId());
		cats.add(PoiCategoryRegistry.getInstance().peak.getId());
		cats.add(PoiCategoryRegistry.getInstance().hut.getId());
		cats.add(PoiCategoryRegistry.getInstance().city.getId());
		return cats;
	}

	public static PoiManager getInstance() {
		if (instance == null) {
			instance = new PoiManager();
		}
		return instance;
	}

	private PoiSet fetchPois(final double scale, final LocationListener2 callback, final boolean isEager) {
		try {
			final AppHost app = AppContext.getApp();
			// Works out to isEager && isNetAllowed(): an eager request turns non-eager when
			// network use is not allowed.
			final boolean eager = isEager && !AppContext.isNetAllowed() ? false : isEager;

			// Each early exit returns the current pois field without delivering or notifying
			// anyone.
			if (app == null || globalPois == null) {
				return pois;
			}
			final TrackLayer mapView = app.getMapView();
			if (mapView == null) {
				return pois;
			}

			final Coordinate center = mapView.getCenter();
			if (center == null) {
				return pois;
			}

			final Track rTrack = AppContext.getApp().getTrack().getRecordingTrack();
			final MapDescriptor renderer = mapView.getRenderer();
			final Track oTrack = AppContext.getApp().getTrack().getOpenedTrack();

			// Collects track items and global database results; deliverPois later receives it as
			// dbPois and adds to it.
			final PoiSet tracks = new PoiSet();
			tracks.setClusterer(renderer);

			final ObjectList<DatabasePoiSearch> poiStores = getPoiStores();

			final boolean v = mapView.isVisible();
			// Cloned because the camera id may be removed below, and that must not change the
			// stored category list.
			final ObjectList<Integer> all = (ObjectList<Integer>) getCategories().clone();
			if (rTrack != null) {
				rTrack.addFilteredItems(tracks, TrackTools.chooseFormat(rTrack, TourSearchManager.getInstance().isEnabled()), all);
			}
			if (oTrack != null) {
				oTrack.addItems(tracks, all);
			}
			ObjectList<Integer> primary = null;
			// With extra stores present, only the camera category goes online, and only if it was
			// requested; camera is then left out of the database queries. Without stores, every
			// requested category goes online. If stores exist and camera was not requested,
			// primary stays null and nothing is fetched online.
			if (!CollectionUtils.isEmpty(poiStores)) {
				final Integer cam = PoiCategoryRegistry.getInstance().camera.getId();
				if (all.contains(cam)) {
					primary = fallbackCategories;
					all.remove(cam);
				}
			}
			else {
				primary = all;
			}

			// This local shadows the field; the return after the catch refers to the field.
			final PoiSet pois = new PoiSet();
			globalPois.fetch(v, center, all, tracks);

			if (poiStores != null) {
				for (final DatabasePoiSearch db : poiStores) {
					db.fetch(v, center, all, pois);
				}
			}
			if (primary != null) {
				// A non-eager refresh uses only the online results already cached.
				if (!eager) {
					localPois.addCachedTo(pois, primary, center);
				}
				else {
					// The copies are taken before cached results are added and before deliverPois
					// changes tracks, so the background task works on independent sets.
					final PoiSet allCopy = pois.copy();
					final PoiSet consDbCopy = tracks.copy();
					// Cached online results are shown at once only if they were fetched at a scale
					// close to the current zoom (tolerance 0.1).
					if (MathUtil.isRelativelyClose(scale, localPois.getScale(), 0.1)) {
						localPois.addCachedTo(pois, primary, center);
					}
					executeWithFlush(ElementId.DATABASE_THREAD, new PoiLoadTask(this, v, center, primary, allCopy, mapView, consDbCopy, callback));
				}
			}
			// Delivers right away so the map updates without waiting for the online fetch; the
			// PoiLoadTask delivers a second time later.
			deliverPois(mapView, tracks, v, pois, callback);
		} catch (final Exception ex) {
			Logger2.errorLine("ERROR: getPois(...) " + ex);
			ex.printStackTrace();
		}
		// This is the field, so after a successful delivery it is the set that deliverPois just
		// stored.
		return pois;
	}

	public static void destroyInstance() {
		if (instance != null) {
			// Stores are closed before the reference is dropped; the next getInstance builds a
			// fresh manager.
			instance.closeAll();
		}
		instance = null;
	}

	private void notifyListener(final LocationListener2 callback, final PoiSet result) {
		if (callback == null || result == null || callback == null) {
			return;
		}
		// The listener runs on the default executor, not on the calling thread; a null callback or
		// null result is ignored.
		super.executeDefault(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}

	private boolean storePoi(final Poi poi) throws IOException, SQLException {
		if (globalPois == null) {
			return false;
		}
		// Track waypoints save themselves; any other POI goes into the global database, whose
		// insert result is returned.
		if (poi instanceof TrackWaypoint) {
			final TrackWaypoint wpnt = (TrackWaypoint) poi;
			wpnt.saveToStore();
			return true;
		}
		return globalPois.insert(poi);
	}

	private void enableCategory(final int categoryId) {
		if (poiState == Tristate.OFF) {
			return;
		}
		if (enabledCategories == null) {
			enabledCategories = new ObjectList<Integer>();
		}
		if (poiState.getState() == false) {
			setPoisEnabled(true);
		}
		if (!enabledCategories.contains(categoryId)) {
			enabledCategories.append(categoryId);
			setCategories(enabledCategories);
		}
	}

	private void notifyCallbacks(final PoiSet result) {
		if (callbacks != null) {
			for (final LocationListener2 l : callbacks.values()) {
				notifyListener(l, result);
			}
		}
	}

	private boolean shouldRecluster(final TrackLayer mapView, final Coordinate center, final SearchResult clu) {
		if (clu == null) {
			return true;
		}
		// Remembers the new sensor state, so a toggle triggers exactly one recluster.
		if (isSensorActive() != lastSensorState) {
			lastSensorState = isSensorActive();
			return true;
		}
		if (clu.getQuery() != null && center != null) {
			if (TourSearchManager.getInstance().getSearchSettings().isChanged(clu.getQuery(), true)) {
				return true;
			}
			// Moving more than 10000 greatCircleDistance units from the last search position
			// forces a new search; 12000 away reclusters, 9000 does not.
			if (clu.getSearchContext().greatCircleDistance(center) > 10000) {
				return true;
			}
		}
		return false;
	}

	private void savePoi(final Poi poi) throws IOException, SQLException {
		// An unnamed POI without rich info gets the prefix plus a counter, so the first one gets
		// suffix 1 and the next gets suffix 2.
		if ((poi.getName() == null || poi.getName().length() == 0) && poi.getRichInfo() == null) {
			nameCounter++;
			poi.setName(StringTable.poiNamePrefix + nameCounter);
		}

		final Track rTrack = AppContext.getApp().getTrack().getRecordingTrack();
		// The target is chosen in order: a frozen recording track, then the opened track, then the
		// global database. A recording track that is not frozen falls through to the opened track.
		if (rTrack != null && rTrack.frozen) {
			rTrack.addWaypoint(poi);
			return;
		}

		final Track oTrack = AppContext.getApp().getTrack().getOpenedTrack();
		if (oTrack != null) {
			oTrack.addWaypoint(poi);
			return;
		}
		if (globalPois != null) {
			globalPois.persist(poi);
		}
	}

	final void deliverPois(final TrackLayer mapView, final PoiSet dbPois,  final boolean v, final PoiSet aggregate, final LocationListener2 callback) {
		// Runs under the manager's lock so that deliveries from fetchPois and from PoiLoadTask do
		// not interleave on the clusterer and the pois field. dbPois is changed in place.
		synchronized (this) {
			try {
				// cluster cell size derived from the current zoom
				final double delta = ((double) MIDlet.scaleInt(30) * mapView.getZoom() * 0.009259259258) / 1000d;
				// The cell size is half of delta, which grows linearly with zoom, so doubling the
				// zoom doubles the cell size.
				clusterer.setCellSize(delta / 2);
				final PoiSet labeledClusterDetails = new PoiSet();
				if (isPoisEnabled()) {

					final int[] categories = PoiCategoryRegistry.getInstance().getVisibleIds();
					for (final Poi poi : aggregate.getPois()) {
						// THIRD meta-type POIs are kept apart and merged back in after
						// partitioning. Others are clustered only when v is false and their
						// category is not among the visible ids; all remaining POIs stay
						// individual.
						if (poi.getMetaType() == PoiBase.MetaType.THIRD) {
							labeledClusterDetails.add(poi);
						}
						else {
							if (!v && !CollectionUtils.containsInt(categories, poi.getCategoryId())) {
								clusterer.addPoi(poi, false);
							}
							else {
								dbPois.add(poi);
							}
						}
					}
				}
				// Tour search results are added as POIs, so a fresh clustering result shows up in
				// this delivery.
				if (clustering != null) {
					addClusterEntries(clustering.getResults(), dbPois);
				}
				previousClustering = clustering;
				// Grid cells from the clusterer are split by PoiSet.partition between dbPois and
				// the labeled set, and the labeled set is then added to dbPois.
				new PoiSet(clusterer.getGridPois()).partition(dbPois, labeledClusterDetails);
				dbPois.addAll(labeledClusterDetails);
				final ObjectList<Poi> pios = dbPois.getPois();

				for (int i = 0; i < pios.size(); i++) {
					dbPois.updatePosition(pios.elementAt(i));
				}

				// If anything above throws, pois and pending keep their old values, but listeners
				// below are still notified with the previous set.
				pois = dbPois;
				pending = false;

			} catch (final Exception exc) {
				Logger2.logErrorDetail("addPoisToInternalClustering ", exc);
			}
			notifyListener(callback, pois);
			notifyCallbacks(pois);
		}
	}

	private void clearStores() {
		if (poiStores != null) {
			// A store that fails to close is logged and the loop continues with the rest.
			for (final DatabasePoiSearch poiStore : this.poiStores) {
				try {
					poiStore.close();
				} catch (final Exception e) {
					Logger2.logErrorDetail("Deleting: \"" + poiStore + "\" failed!", e);
				}
			}
			poiStores = null;
		}
	}

	private static void addClusterEntries(final ObjectList<Tour> results, final PoiSet poiList) {
		addClusterEntriesFiltered(results, poiList, null);
	}

	private static void addClusterEntriesFiltered(final ObjectList<Tour> results, final PoiSet poiList, final ObjectList<Integer> filter) {
		// Each tour becomes a POI at its schedule location, with the category taken from its
		// activity index. It is hidden unless it is a favorite or trial unlock 0 is granted. A
		// null filter accepts every category.
		for (final Tour tour : results) {
			final int category = PoiCategoryRegistry.getInstance().byIndex(tour.activityIndex).getId();
			if (filter != null && !filter.contains(category)) {
				continue;
			}
			final Poi poi = new Poi(tour.name, category, new Location2(tour.schedule));
			poi.setLoaded(true);
			poi.setUserData(tour);
			poi.setHidden(!tour.isFavorite() && !TrialTimer.isUnlocked(0));
			poiList.add(poi);
		}
	}

	private boolean containsPoi(final Coordinate coordinate) {
		// Returns true when any opened store reports needsReload for the coordinate; it returns
		// false when the stores have not been opened.
		if (poiStores != null) {
			for (final DatabasePoiSearch poiStore : poiStores) {
				if (poiStore.needsReload(coordinate)) {
					return true;
				}
			}
		}

		return false;
	}

	private void refresh(final boolean isEager) {
		scheduleRefresh(isEager, null);
	}

	public ObjectList<Integer> getCategories() {
		if (enabledCategories == null) {
			try {
				// The property holds category ids joined with '@'. When it is missing, blank or
				// unreadable, the defaults are used. The live list is returned, which is why
				// fetchPois clones it.
				final String encoded = PropertyManager.getInstance().getString("enabled.poi.categories");
				if (encoded != null && encoded.trim().length() > 0) {
					enabledCategories = CollectionUtils.split(encoded, '@', Integer.class);
				}
			} catch (final Exception e) {
				Logger2.logErrorDetail("getCategories", e);
			}
		}

		if (enabledCategories == null) {
			enabledCategories = defaultCategories();
		}
		return enabledCategories;
	}

	public boolean isPoisEnabled() {
		if (poiState == Tristate.OFF) {
			try {
				final String encoded = PropertyManager.getInstance().getString("enabled.poi");
				// Any stored value other than "false" counts as enabled. If the state is still OFF
				// after reading, it is forced to ON.
				poiState = Tristate.of(!(encoded != null && encoded.equals("false")));
			} catch (final Exception e) {
				Logger2.logErrorDetail("getPoisEnabled", e);
			}
			if (poiState == Tristate.OFF) {
				poiState = Tristate.ON;
			}
		}
		return poiState.getState();
	}

	public ObjectList<BoundedPoiSearch> getPoiSources() {
		// Sources are listed in order: online, global, then extra stores; the stores appear only
		// if they are already open.
		final ObjectList<BoundedPoiSearch> result = new ObjectList<BoundedPoiSearch>();
		if (localPois != null) {
			result.append(localPois);
		}
		if (globalPois != null) {
			result.append(globalPois);
		}
		if (poiStores != null) {
			for (final BoundedPoiSearch boundedPoiSearch : poiStores) {
				result.append(boundedPoiSearch);
			}
		}
		return result;
	}

	public PoiSet getCurrentPois() {
		if (!isEnabled()) {
			return lastPois;
		}

		// Starts an eager update but returns the current set at once; newer results arrive later
		// through callbacks.
		updatePois(true, null);
		return pois;
	}

	public void getPoisInBBox(final BoundingBox bbox, final ObjectList<Integer> cats, final LocationListener2 cbk) {
		final PoiSet pois = new PoiSet();
		try {
			final ObjectList<DatabasePoiSearch> stores = getPoiStores();

			// With the store list open but empty, the online source is queried on the database
			// thread when network use is allowed. The listener is notified even if nothing was
			// fetched, and errors there are dropped.
			if (stores != null && stores.size() == 0) {
				executeOn(ElementId.DATABASE_THREAD, new Runnable() {

					@Override
					public void run() {
						try {
							if (AppContext.isNetAllowed()) {
								localPois.fetchInto(bbox, cats, 0, pois);
							}
							notifyListener(cbk, pois);
						} catch (final Exception e) {
						}
					}
				});
				return;
			}
			else {
				// With stores present, each one is queried on the calling thread into the same set
				// before the listener is notified.
				for (final DatabasePoiSearch store : stores) {
					store.fetchInto(bbox, cats, 0, pois);
				}
			}
			notifyListener(cbk, pois);
		} catch (final Exception ex) {
			Logger2.logErrorDetail("getPois (BBOX): ", ex);
		}
	}

	public void updatePois(final boolean eager, final LocationListener2 callback) {
		if (!isEnabled()) {
			// While inactive, the listener gets lastPois on the network thread and no fetch
			// happens.
			executeWithFlush(ElementId.NETWORK_THREAD, new Runnable() {
				@Override
				public void run() {
					notifyListener(callback, lastPois);
				}
			});
			return;
		}
		final AppHost app = AppContext.getApp();
		// If the app, map view or recorder is missing, the method returns without notifying the
		// callback.
		if (globalPois == null || app == null || app.getMapView() == null || app.getTrack() == null) {
			return;
		}
		final TrackLayer mapView = app.getMapView();
		final TrackRecorder track = AppContext.getApp().getTrack();
		final Coordinate mapCenter = mapView.getCenter();
		final Track recTrack = track.getRecordingTrack();
		final MapDescriptor renderer = mapView.getRenderer();
		final Track opTrack = track.getOpenedTrack();
		final TrackLayer mapView2 = AppContext.getApp().getMapView();
		final double zoom = mapView2 != null ? mapView2.getZoom() : 0;
		if (eager) {
			// An eager update may start a new tour search first; the search's own refresh follows
			// later.
			if (shouldRecluster(mapView, mapCenter, clustering)) {
				TourSearchManager.getInstance().setTrack(mapView);
				startClustering(mapCenter, callback);
			}
		}
		final boolean containsPoi2 = globalPois.needsReload(mapCenter);
		final boolean containsPoi = containsPoi(mapCenter);
		final boolean changedRecordingTrack = hasRouteChanged("f4 ", recTrack, previousTrackRoute, previousTrackRouteSize, renderer);
		final boolean changedAltTrack = hasRouteChanged("f5 ", opTrack, previousAltRoute, previousAltRouteSize, renderer);
		// A fetch is needed when the zoom is not relatively close (tolerance 0.1) to the zoom of
		// the last scheduled fetch.
		final boolean zoomChanged = !MathUtil.isRelativelyClose(lastSpeed, zoom, 0.1);
		final boolean clusteringChanged = clustering != previousClustering;
		// Any one trigger is enough. The snapshots are updated before scheduling, so the next call
		// compares against this state. Otherwise the current set is sent back without fetching.
		if (pending || containsPoi2 || containsPoi || changedRecordingTrack || changedAltTrack || zoomChanged || clusteringChanged) {
			lastSpeed = zoom;
			previousTrackRoute = recTrack;
			previousTrackRouteSize = recTrack != null ? recTrack.getSampleStore().size() : 0;
			previousAltRoute = opTrack;
			previousAltRouteSize = opTrack != null ? opTrack.getSampleStore().size() : 0;
			executeWithFlush(ElementId.NETWORK_THREAD, new Runnable() {
				@Override
				public void run() {
					fetchPois(zoom, callback, eager);
				}
			});
		}
		else {
			notifyListener(callback, pois);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isSensorActive() {
		return TourSearchManager.getInstance().isEnabled();
	}

	public void startClustering(final Coordinate mapCenter, final LocationListener2 callback) {
		final TourSearchSettings settings = TourSearchManager.getInstance().getSearchSettings();
		// These settings are the search manager's shared object and are changed in place.
		settings.setPosition(mapCenter);
		settings.distance = Range.upTo20;
		settings.sort = Season.none;
		settings.limit = 1000;
		// With search disabled, an empty result is stored immediately; its new identity still
		// makes the next updatePois fetch.
		if (TourSearchManager.getInstance().isEnabled() == false) {
			clustering = new SearchResult(settings, new ObjectList<Tour>());
			return;
		}
		executeWithFlush(ElementId.RENDER_THREAD, new Runnable() {

			@Override
			public void run() {
				try {
					// The search runs on the render thread; scheduleRefresh then forces a
					// non-eager fetch that includes the new results.
					clustering = TourSearchManager.getInstance().search(settings);
					scheduleRefresh(false, callback);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void clearStoresAndClose() {
		// Stores are closed and then reopened right away.
		clearStores();
		getPoiStores();
	}

	public void storePoiAsync(final Poi poi, final Runnable callback) {
		// Action 1 makes accept call storePoi on the IO thread, refresh, then run the callback.
		executeOn(ElementId.IO_THREAD, new CallbackTask(this, new Object[] { Integer.valueOf(1), poi, callback }));
	}

	/** Re-declared so that PoiLoadTask, in this package, can pass its results to another thread. */
	@Override
	protected void executeOn(final ElementId measureId, final Runnable command) {
		super.executeOn(measureId, command);
	}

	public void setCategories(final ObjectList<Integer> categories) {
		// A list equal to the defaults as a set is stored as an empty string, so getCategories
		// falls back to the defaults. The field is updated even if saving fails, and flush
		// refreshes.
		final boolean useDefaults = CollectionUtils.equalsAsSets(categories, defaultCategories());
		try {
			if (useDefaults) {
				PropertyManager.getInstance().putString("enabled.poi.categories", "");
			}
			else {
				final String urlEncoded = CollectionUtils.joinWith(categories, "@");
				PropertyManager.getInstance().putString("enabled.poi.categories", urlEncoded);
			}
		} catch (final Exception e) {
			Logger2.logErrorDetail("setCategories", e);
		}
		this.enabledCategories = categories;
		flush();
	}

	public void setPoisEnabled(final boolean enabled) {
		try {
			PropertyManager.getInstance().putString("enabled.poi", enabled ? "true" : "false");
			// The manager stays active while the sensor is on, even when POIs are disabled.
			setActive(enabled || isSensorActive());
			poiState = Tristate.of(enabled);
		} catch (final Exception e) {
			Logger2.logErrorDetail("setCategories", e);
		}
	}

	public void storePoiPublic(final Poi poi) throws IOException, SQLException {
		savePoi(poi);
	}

	public void registerCallback(final String identifier, final LocationListener2 cbk) {
		// The new listener gets the current set at once and then every later delivery.
		notifyListener(cbk, pois);
		callbacks.put(identifier, cbk);
	}

	public void setActive(final boolean activated) {
		// flush always refreshes; while inactive, that refresh only hands back lastPois.
		this.enabled = activated;
		flush();

	}

	public void applyEnabled(final boolean value) {
		setActive(isPoisEnabled() || value);
		TourSearchManager.getInstance().setEnabled(value);
	}

	@Override
	public void flush() {
		// Non-eager, so only cached online results are used.
		this.refresh(false);

	}

	@Override
	public void post(final Runnable object) {
		TrackManagementDialog.saveTrackThen(null, object);

	}

	@Override
	public void postWithCondition(final Poi object, final Runnable callback) {
		// Action 2 saves through savePoi on the IO thread. Meanwhile the category is enabled and
		// the POI is shown immediately, before the write finishes.
		executeOn(ElementId.IO_THREAD, new CallbackTask(this, new Object[] { Integer.valueOf(2), object, callback }));
		enableCategory(object.getCategoryId());
		pois.add(object);
	}

	@Override
	public void accept(final Object object) {
		// args holds an Integer action, a Poi, and an optional Runnable to run on the default
		// executor after success. Unknown actions are ignored. On an error it is only logged, and
		// the Runnable is not run.
		final Object[] args = (Object[]) object;
		int action = 0;
		try {
			action = ((Integer) args[0]).intValue();

			switch (action) {
				case 2:
					savePoi((Poi) args[1]);
					refresh(false);
					if (args.length >= 3 && args[2] != null) {
						super.executeDefault((Runnable) args[2]);
					}
					break;

				case 1:
					storePoi((Poi) args[1]);
					refresh(false);
					if (args.length >= 3 && args[2] != null) {
						super.executeDefault((Runnable) args[2]);
					}
					break;

				case 4:
					// Action 4 refreshes the map view, caching it on first use.
					if (lastLocation != null) {
						lastLocation.refresh();
					}
					else {
						lastLocation = AppContext.getApp().getMapView();
						if (lastLocation != null) {
							lastLocation.refresh();
						}
					}
					break;
			}
		} catch (final Exception ex) {
			Logger2.logErrorDetail("ERROR: Action " + action + " " + ex, ex);
		}
	}

	public void closeAll() {
		// The first close that throws stops the loop, so later stores stay open.
		try {
			if (globalPois != null) {
				globalPois.close();
			}

			if (poiStores != null) {
				for (final DatabasePoiSearch store : poiStores) {
					store.close();
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	public void deleteFile(final String path, final Runnable callback) {
		executeOn(ElementId.IO_THREAD, new Task() {

			@Override
			public void init() {
				// Stores are closed before the delete, so no open store holds the file. The
				// callback runs in complete even when deletion failed.
				clearStores();
				FileOperation.delete(path);
			}

			@Override
			public void complete() {
				if (error != null) {
					Logger2.logErrorDetail("Deleting file \"" + path + "\" failed!", error);
				}
				if (callback != null) {
					callback.run();
				}
			}
		});
	}

	public boolean hasRouteChanged(final String prefix, final Track rTrack, final Track previousRouteTrack, final int previousRouteSize, final MapDescriptor renderer) {
		// When both tracks exist, a change means the saved size differs from the current waypoint
		// count. Otherwise a change means the identity differs, such as a track appearing or
		// disappearing.
		if (rTrack != null && previousRouteTrack != null) {
			return previousRouteSize == rTrack.getWaypointCount() ? false : true;
		}
		return rTrack != previousRouteTrack ? true : false;
	}
}
