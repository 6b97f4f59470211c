package fendelor.apps.navBrowser;

import javax.microedition.midlet.MIDlet;

import account.auth.AccountService;
import app.account.AccountManagerImpl;
import app.archive.FileOperation;
import app.ui2.MainMenu;
import app.core.RatingScreen;
import app.navigation.TrackDirectory;
import app.stats.StatisticsManagerImpl;
import app.audio.AndroidServiceManager;
import k.a.service.BaseServiceManager;
import app.audio.ServiceClient;
import app.core.MapFileRef;
import app.core.PropertyManager;
import app.core.Version;
import app.core.observable.ChangeSource;
import app.geo.Coordinate;
import app.license2.LicenseManager;
import app.location.LandmarkSource;
import app.location.store.FileLandmarkSource;
import app.location2.LocationProvider;
import app.location2.MapPlaceSearch;
import app.location2.PlaceSearchScreen;
import app.map2.MapScreen;
import app.map4.Map3DView;
import app.map4.MapCommandRegistrar;
import app.map4.MapLayer2D;
import app.map4.MapMarker;
import app.map4.MapView;
import app.map4.MapView2;
import app.map4.MapView2.Kind;
import app.map4.VectorMapView;
import app.navigation.TrackManagementDialog;
import app.gps.GpsScreen;
import app.nms.MapMessageList;
import app.nms.MessageListScreen;
import app.nms.NmsReceiver;
import app.nms.NmsRecord;
import app.nms.SmsHandler;
import app.platform.AppInitializer;
import app.plugin.PluginManager;
import app.poi2.LegacyPoiImporter;
import app.poi2.PoiManager;
import app.util.ObjectList;
import app.track.QueryOptionsFactory;
import app.track.Track;
import app.track.action.TrackActions;
import app.ui.PlatformHost;
import app.ui2.Alerts;
import app.ui2.CanvasLayer;
import app.ui2.DisplayController2;
import app.ui2.SplashScreen;
import app.util.Callback;
import app.util.FileStore;
import app.util.Filter;
import app.util.Logger2;
import app.util.Session;
import app.util.TextUtils2;
import app.util.ThresholdExecutor;
import device.info.DeviceInfo;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppEventListener;
import fendelor.apps.common.MapItemBuilder;
import fendelor.apps.common.Mode;
import fendelor.apps.common.Switch;
import fendelor.apps.common.TrackList;
import fendelor.apps.common.TrialTimer;
import fendelor.apps.navBrowser.startup.interaction.InteractionRunner;
import fendelor.apps.navBrowser.y.b.StepRunner;
import fendelor.map.chain.StepChain;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;
import shared.onyx.lang.StringTable;
import shared.onyx.lang.StringTableManager;
import shared.onyx.web.MapFileUrl;

import app.history.EntryStore;
import app.history.HistoryStore;
import app.util.ElementId;
import app.util.TaskExecutor;
import fendelor.apps.common.ActionQueue;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.ApplicationState;
import fendelor.apps.common.IconSet;
import fendelor.apps.common.ItemActionListener;
import fendelor.apps.common.MapViewControl;
import fendelor.apps.common.NotificationSink;
import fendelor.apps.common.StateListener;
import fendelor.apps.common.TrackLayer;
import fendelor.apps.common.TrackRecorder;
import fendelor.apps.common.event.EventDispatcher;
import fendelor.apps.common.event.ListenerRegistry;

/**
 * The app's activity and its AppHost. The start sequence (initApp) fills the parts below; the host
 * methods hand on to them: folders to FolderPaths, settings to the MIDlet properties, history and
 * directory to their EntryStores, the map to the MapView and its current map layer, GPS to the
 * LocationProvider.
 */
public class NavBrowser extends MIDlet implements AppHost {

	public static NavBrowser instance;
	private static final ThresholdExecutor taskRunner = new ThresholdExecutor(1);

	protected FolderPaths folders;
	protected EntryStore history;
	protected EntryStore directory;
	protected final ListenerRegistry eventBus = new EventDispatcher();
	protected ApplicationState state;
	protected MapViewControl mapControl;
	protected TrackLayer mapView;
	protected TrackRecorder track;
	protected IconSet iconSet;
	protected StateListener stateListener;
	protected ActionQueue actionQueue;
	protected ItemActionListener itemListener;
	protected NotificationSink notifier;
	private FileStore stateStore;
	private AccountService accounts;
	private MapFileUrl pendingUrl;
	private boolean started;
	private int startupMode;

	public NavBrowser() {
		instance = this;
	}

	/**
	 * The host's task runner: tasks wait until the start has finished, then run on the given
	 * executor (null: the UI thread).
	 */
	public static boolean runTask(Runnable task, ElementId executor) {
		taskRunner.post(task, executor);
		return true;
	}

	@Override
	public String resolveName(String name) {
		return folders.getStoragePath(name);
	}

	@Override
	public String getDataDirPath(String name) {
		return folders.getInstalledPath(name);
	}

	@Override
	public String getSetting(String key) {
		// the app's folder and its media folder are asked for as settings
		if ("app".equals(key) || "media".equals(key)) {
			return resolveName(key);
		}
		return getProperty(key);
	}

	@Override
	public boolean isOnline() {
		return hasNetwork();
	}

	@Override
	public EntryStore getScreenInfo() {
		return history;
	}

	@Override
	public EntryStore getDisplayInfo() {
		return directory;
	}

	@Override
	public ListenerRegistry getEventBus() {
		return eventBus;
	}

	@Override
	public MIDlet getMidlet() {
		return this;
	}

	@Override
	public void exit() {
		// the MENU tab's GPS row (gps.svg) is the only caller: it opens the GPS menu
		new NavGpsScreen(this).startGpsMenu();
	}

	@Override
	public ApplicationState getState() {
		return state;
	}

	@Override
	public MapViewControl getMapControl() {
		return mapControl;
	}

	@Override
	public TrackLayer getMapView() {
		return mapView;
	}

	@Override
	public TrackRecorder getTrack() {
		return track;
	}

	@Override
	public IconSet getIconSet() {
		return iconSet;
	}

	@Override
	public StateListener getStateListener() {
		return stateListener;
	}

	@Override
	public ActionQueue getActionQueue() {
		return actionQueue;
	}

	@Override
	public ItemActionListener getItemListener() {
		return itemListener;
	}

	@Override
	public NotificationSink getNotifier() {
		return notifier;
	}

	@Override
	protected void initApp() {
		TaskExecutor.reset();
		// tasks posted from here on wait for this start, as on the first one
		taskRunner.reset();
		PropertyManager.reload();
		AppInitializer.getInstance().init(new NavPlatformInfo(this));
		new AndroidServiceManager(this, AppInitializer.getSettings().getProperties());
		DisplayController2.init(PlatformHost.getInstance(this));
		SplashScreen splash = new SplashScreen(AppInitializer.getSettings().getAppName(), "logo.svg") {
			@Override
			public void doWork() {
				startApp();
			}
		};
		DisplayController2.getScreen().setCurrent(splash);
	}

	/**
	 * The heavy part of the start, run from the splash screen once it has been drawn.
	 */
	protected void startApp() {
		try {
			new StringTableManager.LoadStrings(DeviceInfo.instance.getLanguage(), StringTable.class, null);
			AppContext.setApp(this);
			folders = new FolderPaths();
			if (!folders.chooseEntry(false, null)) {
				StorageSelector.INSTANCE.selectStorage(folders, true, new ItemPairListener() {
					public void onPairReady(MapFileRef oldStorage, MapFileRef newStorage) {
						folders.chooseEntry(true, newStorage);
					}
				});
			}
			// the log in the app folder, which the error report reads, and the install id
			Logger2.setLogFile(folders.getHomePath() + "navlog.txt");
			NavInfoWriter.getInstallId();
			String statePath = getDataDirPath("app") + "state.json";
			stateStore = new FileStore(statePath);
			state = FileOperation.existsSafe(statePath) ? (ApplicationState) stateStore.load(ApplicationState.class) : null;
			if (state == null) {
				state = new ApplicationState();
			}
			state.setExternalSaver(new ApplicationState.ExternalSaver() {
				public void save() {
					try {
						stateStore.save(state, ApplicationState.class);
					} catch (Exception e) {
						Logger2.logErrorDetail("Saving the app state failed", e);
					}
				}
			});
			history = new HistoryStore("history.txt", 20, true);
			directory = new HistoryStore("directory.txt", 0, false);
			LicenseManager.getInstance().importLicenseFile();
			TrialTimer.start();
			AppContext.applyPowerSettings(false);

			DisplayController2.getInstance().initSettings();
			TrackManagementDialog.registerSettingFilters();
			// the app-folder setting moves the maps to another storage
			PropertyManager.getInstance().getItemInfo("use ape dir").setObserver(StorageSelector.INSTANCE.createMoveAction(folders));
			track = new TrackList();
			stateListener = LocationProvider.getInstance();
			MapView view = new MapView();
			mapControl = view;
			stateListener.onLocationChanged(view);
			iconSet = view.getOverlayLayer();
			notifier = view.infoOverlay;
			MapScreen layer = new MapScreen(view);
			mapView = layer;
			view.setMap(layer, false);
			layer.detach();
			DisplayController2.getScreen().setCurrent(view);
			actionQueue = PoiManager.getInstance();
			// the map opened last opens again where it was left
			ApplicationState.MapState last = state.mLastOpenedMap;
			MapDescriptor2 lastMap = last != null ? MultiMap.findByIdentifier(last.mMapId) : null;
			if (lastMap != null) {
				switchMap(lastMap, last.getMapLayerState(), last.mMapType);
			}
			LegacyPoiImporter.importLegacyPois();
			TrackActions.registerAll(getTrackStorage());
			itemListener = new MapCommandRegistrar(this, PropertyManager.getInstance());
			// the plugins fill the info menu's extensions afresh
			MainMenu.resetExtensions();
			PluginManager.getInstance().init(this);
			try {
				new NmsReceiver(this).start();
			} catch (Exception e) {
				Logger2.write("nms " + e);
			}

			new InteractionRunner().dispatch(this);
			String stored = PropertyManager.getInstance().getValue("version");
			Version current = new Version(AppInitializer.getSettings().getAppVersion());
			startupMode = stored == null ? 1 : 0;
			new StepRunner(this, PropertyManager.getInstance()).run(stored == null ? null : new Version(stored), current);
			PropertyManager.getInstance().putValue("version", AppInitializer.getSettings().getAppVersion());
			AppContext.notifyEvent(AppEventListener.APP_STARTED, null);
			NavInfoWriter.writeInfoFiles();
			started = true;
			// the info menu asks for a review on every third start (RatingScreen's count), until
			// its never-ask choice
			if (!PropertyManager.getInstance().contains("hidden") && RatingScreen.shouldPrompt(false)) {
				DisplayController2.getScreen().setCurrent(new MainMenu(true, true));
			}
			taskRunner.tick();
			if (pendingUrl != null) {
				handleUrl(pendingUrl);
				pendingUrl = null;
			}
		} catch (Exception e) {
			Logger2.logErrorDetail("Start failed", e);
			// the posted tasks are not kept waiting, and the user sees why the start stopped
			taskRunner.tick();
			Alerts.showNotice(StringTable.attention, String.valueOf(e));
		}
	}

	@Override
	protected void onPlatformStart(Object platformLoader) {
		addService(ServiceClient.create(platformLoader));
	}

	@Override
	protected void handleUrl(MapFileUrl url) {
		if (!started) {
			pendingUrl = url;
			return;
		}
		RequestRouter router = new RequestRouter();
		TaskExecutor.executeDefault(router.createHandlerTask(router, url, null));
	}

	@Override
	protected void resumeApp() {
		if (started) {
			TrialTimer.start();
			AppContext.applyPowerSettings(false);
		}
	}

	@Override
	protected void pauseApp() {
		// The trial time counts only while the app is in front; resumeApp starts it again.
		setPaused(true);
		TrialTimer.stop();
	}

	@Override
	protected void setPaused(boolean p) {
		TrialTimer.saveElapsed();
		if (state != null) {
			state.save();
		}
	}

	@Override
	protected void onDoubleBack() {
		close();
	}

	@Override
	public void close() {
		setPaused(true);
		PluginManager.shutdown();
		PoiManager.destroyInstance();
		PlaceSearchScreen.resetInstance();
		MessageListScreen.clearInstance();
		NmsRecord.reset();
		GpsScreen.clearCurrent();
		SmsHandler.closeConnection();
		SmsHandler.clearInstance();
		LicenseManager.reset2();
		TrialTimer.stop();
		StatisticsManagerImpl.destroy();
		DisplayController2.destroy();
		exitApp();
	}

	@Override
	public String lookup(String key) {
		return getProperty(key);
	}

	@Override
	public void run() {
		repaintMap();
	}

	@Override
	public void reconnectGps() {
		if (state != null && state.mGpsConnected && !isGpsConnected()) {
			connectGps();
		}
	}

	@Override
	public void setTrackingEnabled(boolean value) {
		if (track != null && value) {
			track.startTrack();
		} else if (track != null) {
			track.pause();
		}
	}

	@Override
	public boolean isMapLocked() {
		return mapControl.isLocked();
	}

	@Override
	public ChangeSource<Coordinate> getLocationHistory() {
		return ((MapView) mapControl).getPositionHistory();
	}

	@Override
	public boolean switchMap(MapDescriptor2 map, MapMarker marker, Kind hint) {
		Kind kind = hint == Kind.MAP_TYPE_FROM_DESCRIPTOR ? map.getMapType() : hint;
		MapView2 view = kind == Kind.MAP_TYPE_3D ? new Map3DView(mapControl)
				: kind == Kind.MAP_TYPE_VECTOR ? new VectorMapView(mapControl) : new MapScreen(mapControl);
		try {
			if (!view.loadMap(map, marker)) {
				return false;
			}
		} catch (Exception e) {
			Logger2.logErrorDetail("Opening the map failed", e);
			return false;
		}
		mapControl.setMap(view, true);
		// A 2D map draws on its own surface under the map screen's controls: the old map leaves the
		// canvas and the new 2D layer joins it (the 3D and vector views join it once they are built).
		if (mapView instanceof CanvasLayer) {
			((CanvasLayer) mapView).attach();
		}
		if (view instanceof MapLayer2D) {
			((MapLayer2D) view).detach();
		} else if (view instanceof Map3DView) {
			// shown, the 3D view builds its native view and then joins the canvas
			((Map3DView) view).release();
		}
		// the view's own menu rows (3D, vector) are app commands too: hot buttons, the command view
		if (view.getSourceProvider() != null) {
			try {
				for (Session action : view.getSourceProvider().getSources()) {
					getTrackStorage().handle(action);
				}
			} catch (Exception e) {
				Logger2.logErrorDetail("Registering the map's commands failed", e);
			}
		}
		mapView = (TrackLayer) view;
		// the points are fetched again for the new map, whose marker pane takes only its own map's
		actionQueue.flush();
		mapView.setActive(true);
		state.setLastMap(kind, map.getRelativePath(), marker);
		AppContext.notifyEvent(AppEventListener.MAP_OPENED, map);
		return true;
	}

	@Override
	public Filter getTrackStorage() {
		return ((MapView) mapControl).getMapCenter();
	}

	@Override
	public AccountService getLocationProvider() {
		if (accounts == null) {
			// the one account of the app, which the service manager holds
			accounts = (AccountService) BaseServiceManager.getInstance().getDeviceInfo();
		}
		return accounts;
	}

	@Override
	public boolean verifySignature(byte[] sig) {
		// A licence was added for this content: the feature flags and the map follow it.
		AppContext.applyPowerSettings(false);
		repaintMap();
		return LicenseManager.getInstance().resolve(sig) != null;
	}

	@Override
	public boolean isRecording() {
		return track != null && track.getRecordingTrack() != null;
	}

	@Override
	public void startLocationUpdates() {
		connectGps();
	}

	@Override
	public String translate(String app) {
		return LicenseManager.translate(app);
	}

	@Override
	public String expandText(String text) {
		return TextUtils2.substitute(text, new String[] { AppInitializer.getSettings().getAppName() });
	}

	@Override
	public int getUpdateInterval() {
		return 1000;
	}

	@Override
	public void showLoading() {
		DisplayController2.setTicker(true, StringTable.loadingDots);
	}

	@Override
	public void restartGps() {
		disconnectGps();
		connectGps();
	}

	@Override
	public void openDialog(NmsRecord alert, boolean screenLock) {
		PlatformHost.getInstance(this).setKeepScreenOn(screenLock);
		if (alert != null) {
			mapView.addMarker(Mode.MODE_FOUR, alert.getLocation());
		} else {
			// the messages, new ones at the last position
			MessageListScreen list = MessageListScreen.getInstance() != null ? MessageListScreen.getInstance() : new MapMessageList(this);
			list.setSession(mapControl.getLastPosition());
			list.refreshList();
		}
	}

	@Override
	public void repaintMap() {
		if (mapView != null) {
			mapView.refresh();
		}
	}

	@Override
	public void closeDialog() {
		PlatformHost.getInstance(this).setKeepScreenOn(false);
		DisplayController2.showCanvas();
	}

	@Override
	public boolean isGpsConnected() {
		try {
			return !LocationProvider.isInactive(LocationProvider.getInstance().getState());
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void stopRecording() {
		if (track != null) {
			track.stop();
		}
	}

	@Override
	public void refreshUi() {
		mapControl.invalidate();
	}

	@Override
	public void pauseTrack() {
		if (track != null) {
			track.pause();
		}
	}

	@Override
	public void openTrack(String name, Callback callback, boolean debug) {
		try {
			track.addTrack(Track.open(QueryOptionsFactory.getInstance().create(false, true), FileOperation.joinPath(TrackDirectory.getTracksPath(), name)), true, Switch.ENABLED);
			if (callback != null) {
				callback.run2();
			}
		} catch (Exception e) {
			Logger2.logErrorDetail("Opening the track failed", e);
		}
	}

	@Override
	public void setSelection(MapItemBuilder s) {
		// The map item's steps (load the map, its overlay, clear the state, prefetch) run on the
		// map list once it has loaded.
		((MapView) mapControl).loadMapAsync(StepChain.create(this, s));
	}

	@Override
	public void saveState() {
		state.save();
	}

	@Override
	public void setStatus(String txt) {
		DisplayController2.setStatusText(txt);
	}

	@Override
	public void reloadMap() {
		if (mapView != null && mapView.getCurrentMap() != null) {
			switchMap(mapView.getCurrentMap(), null, Kind.MAP_TYPE_FROM_DESCRIPTOR);
		}
	}

	@Override
	public void resetMap() {
		state.clearLastMap();
		MapScreen layer = new MapScreen(mapControl);
		mapControl.setMap(layer, false);
		if (mapView instanceof CanvasLayer) {
			((CanvasLayer) mapView).attach();
		}
		layer.detach();
		mapView = layer;
	}

	@Override
	public void setConnection(MapFileUrl conn) {
		handleUrl(conn);
	}

	@Override
	public void startRecording() {
		if (track != null) {
			track.startTrack();
		}
	}

	@Override
	public void resumeTrack() {
		if (track != null) {
			track.startTrack();
		}
	}

	@Override
	public void connectGps() {
		try {
			LocationProvider.getInstance().start(getUpdateInterval());
			state.setGpsConnected(true);
		} catch (Exception e) {
			Logger2.logErrorDetail("Connecting GPS failed", e);
		}
	}

	@Override
	public void disconnectGps() {
		try {
			LocationProvider.getInstance().stop();
			state.setGpsConnected(false);
		} catch (Exception e) {
			Logger2.logErrorDetail("Disconnecting GPS failed", e);
		}
	}

	@Override
	public void disconnectLockedGps() {
		mapControl.setFollowing(false);
		disconnectGps();
	}

	@Override
	public int getStartupMode() {
		return startupMode;
	}

	@Override
	public void openSearch() {
		PlaceSearchScreen search = PlaceSearchScreen.getInstance();
		if (search == null) {
			search = new MapPlaceSearch(this);
		}
		// the place directories that the hub offers: the POI searches and the downloaded place
		// directories (net/locationdb: a folder or a .pk each)
		ObjectList<LandmarkSource> sources = new ObjectList<LandmarkSource>();
		sources.appendAll(PoiManager.getInstance().getPoiSources());
		try {
			ObjectList<String> directories = new ObjectList<String>();
			FileOperation.listFiles(resolveName("net/locationdb"), directories, "*");
			for (String directory : directories) {
				if (directory.endsWith(".pk")) {
					sources.append(new FileLandmarkSource(directory));
				} else if (FileOperation.isDir(directory)) {
					sources.append(new FileLandmarkSource(TextUtils2.ensureTrailingSlash(directory)));
				}
			}
		} catch (Exception e) {
			Logger2.logErrorDetail("Listing the place directories failed", e);
		}
		PlaceSearchScreen.publishResults(sources);
		search.setCurrentPosition(mapControl.getLastPosition());
		search.showWidget();
		// the place search's menu: the search hub, with the tour search among its rows
		search.isEditable();
	}

	@Override
	public void prepareNavigation() {
		DisplayController2.showCanvas();
	}

	@Override
	public void requestRestart(boolean ask) {
		if (ask) {
			Alerts.showNotice(StringTable.attention, StringTable.restartNotice);
		} else {
			close();
		}
	}

	@Override
	public String toDisplayPath(String path) {
		return TextUtils2.stripFileUrl(path);
	}
}
