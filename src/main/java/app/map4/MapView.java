/*
 * A canvas layer drawn over the map (MapView2) that hosts the on-screen controls: info pane,
 * compass overlay, scale bar, lock button, button bar, gesture menu and one popup layer at a time.
 * Key, press and release events go to these controls before the map. GPS fixes and position
 * changes are passed on to the map, statistics and track diagram, and fired into positionHistory.
 * Most handlers use the map field, which setMap or onMapLoaded sets. release creates the auto-hide
 * timer that hasKey and isInside restart. Popup layers are shown and hidden through tasks posted
 * to the UI thread. pendingUi marks a show that has been queued but not yet confirmed.
 */
package app.map4;

import app.menu.AbstractMenuItem;
import app.menu.KeyValuePair;
import app.menu.Level;
import app.archive.HttpClient;
import app.archive.ProgressListener;
import app.archive.TransferStats;
import app.core.ThreadLight;
import app.core.PropertyManager;
import app.core.UsageStats;
import app.core.VersionInfo;
import app.device.Platform;
import app.widgets.DateTimeDialogAlt;
import app.widgets.PagerDiagramView;
import app.elevation.ElevationRegistry;
import app.elevation.ElevationSource;
import app.draw.CanvasTransforms;
import app.ui.CanvasGraphics;
import app.license2.LicenseManager;
import app.geo.Coordinate;
import app.geo.Fix;
import app.geo.Label;
import app.geo.FixSource;
import app.location2.CoordFormatter;
import app.location2.HeadingTracker;
import app.location2.LocationSource;
import app.location2.TimeoutTimer;
import app.map.TimerService;
import app.menu2.Menu;
import app.menu2.MenuConfig;
import app.menu2.MenuController;
import app.menu3.NavMenu;
import app.search.SearchSettingsHolder;
import app.search.SearchStub;
import app.search.TourSearchManager;
import app.poi2.PoiManager;
import app.stats.StatisticsManagerImpl;
import app.pager.CurrentTrackPager;
import app.pager.PagerStatisticsItem;
import app.pager.RecordingTrackPager;
import app.theme.Theme;
import app.track.Track;
import app.ui2.Alerts;
import app.ui2.CanvasLayer;
import app.ui2.DisplayController2;
import app.ui2.MenuBar;
import app.ui2.MenuGroup;
import app.ui2.ToggleItem;
import app.ui2.WaypointsPage;
import app.ui2.Widget;
import app.util.ElementId;
import app.util.Filter;
import app.util.ContentKey;
import app.util.LayoutOptions;
import app.util.Logger2;
import app.util.MathUtil;
import app.util.MeasureType;
import app.util.ObjectList;
import app.util.OptionSpec;
import app.util.Logger;
import app.util.Receiver;
import app.util.Session;
import app.util.TaskExecutor;
import app.core.observable.ChangeDispatcher;
import app.core.observable.ChangeListener;
import app.core.observable.ChangeSource;
import app.poi.Poi;
import app.poi.PoiSet;
import app.waypoint.PoiSets;
import app.poi.ui.CategoryFilterForm;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.HitTester;
import shared.onyx.microedition.lcdui.InputHandler;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppEvent;
import fendelor.apps.common.AppEventListener;
import fendelor.apps.common.ApplicationState;
import fendelor.apps.common.DeviceInfo;
import fendelor.apps.common.IconSet;
import fendelor.apps.common.MapItemOverlay;
import fendelor.apps.common.MapViewControl;
import fendelor.apps.common.Permission;
import fendelor.apps.navBrowser.NavBrowser;
import app.map4.MapView2.Kind;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;

public class MapView extends CanvasLayer implements MapViewControl, ProgressListener, FixSource, 
                                                             AppEventListener, Logger {
  public static String title = StringTable.loadingDots;
  public static app.menu3.MenuButton statsButton;
  public static app.menu3.MenuButton posButton;

  static {
    String gpsDisconnected = StringTable.gpsDisconnected;
    String gpsConnected = StringTable.gpsConnected;
    // Both toolbar buttons are static and shared. Index 2 matches the stats case in onItemSelected
    // and index 7 matches the position case.
    statsButton = new app.menu3.MenuButton(2, "statsettings.svg", "STATISTIK", 16, true);

    posButton = new app.menu3.MenuButton(7, "pos.svg", "POS", 16, false);
  }

  /**
   * Handed to the TimerService in release.
   */
  protected MapView self = this;
  private MapDescriptor2 lastMap;

  private MapMenu routeMenu;

  /**
   * Set when a layer show is queued and cleared by onLayerShown. While it is set, onLayerHidden
   * does not hide the active layer.
   */
  private boolean pendingUi;
  /**
   * Set when a press only reveals the button bar or the gesture menu, so that contains ignores the
   * release of that same press once.
   */
  protected boolean suppressNextInput;
  /**
   * The single popup layer currently attached. showLayer invalidates the previous one before it
   * replaces it.
   */
  private InputHandler activeLayer;

  private TimeoutTimer autoHideTimer;

  /**
   * Last value passed to setZoomLevel. An equal value skips the compass update and the redraw.
   */
  private int heading;

  /**
   * Time in ms of the last single tap on the info pane. It is reset to 0 after a double tap, so a
   * third tap starts a new pair.
   */
  private long lastTapTime;
  /**
   * Receives each map position from centerOn and each GPS position from dispatchFix;
   * getPositionHistory exposes it to listeners.
   */
  private ChangeDispatcher<Coordinate> positionHistory = new ChangeDispatcher<>();
  boolean touchBlocked = false;

  private MenuGroup overlayManager;
  public InfoPane infoOverlay;
  protected MenuButton compassWidget;
  protected ScaleBar zoomControl;
  private HotButtonManager mapCenter;
  protected CompassOverlay mapDrawables;
  private ToggleItem searchButton;
  private AbstractMenuItem[] menuItems;

  protected MenuBar buttonBar;
  protected Menu gestureLayer;
  private NavMenu overlayLayer;

  private static Object currentOwner;
  /**
   * The client and permission from the last setCurrentSource call, kept so that a repeated
   * identical call can be detected.
   */
  private static Permission currentSource;

  private DateTimeDialogAlt tracker;

  protected static LockButton overlay;

  /**
   * Set by every finished or zero progress report. The hide thread clears it before each 1.5 s
   * sleep and keeps sleeping while new reports set it again.
   */
  private boolean hasPendingProgress;
  /**
   * True when a partial percentage has been shown since the last finish report. In that case the
   * hide thread leaves the notice in place.
   */
  private boolean progressShown;

  /**
   * The one thread that hides the progress notice. It is non-null while it runs, so a second
   * thread is not started.
   */
  private Thread hideThread;

  private Coordinate lastPosition;

  private TrackInfoScreen trackInfo;
  PagerStatisticsItem trackOverlay;
  PagerStatisticsItem recordOverlay;
  PagerDiagramView trackLayer;

  protected MapView2 map;


  /**
   * Builds the widgets, the button bar and the gesture menu, then registers as app listener and
   * registers the auto-position setting. map is still null here; it is set later through setMap or
   * onMapLoaded.
   */
  public MapView() throws Exception {
    new ToggleItem(3, "sensor.svg", "sensor.svg", true, null, false) {
      @Override
      public boolean keepOpen() {
        if (activeLayer != null && activeLayer instanceof MapItemOverlay) {
          hideLayerAsync();
        } else {
          MapItemOverlay layerMenu = new MapItemOverlay(StringTable.operations, null, map.getSourceProvider());
          MapView.this.setListener(layerMenu);
        }
        return true;
      }
    };

    overlayManager = new MenuGroup();

    int height = this.getHeight();
    int width = this.getWidth();

    // A positive MapComponent screen size overrides this canvas's size for the menu layout.
    if (MapComponent.screenHeight > 0) {
      height = MapComponent.screenHeight;
    }

    if (MapComponent.screenWidth > 0) {
      width = MapComponent.screenWidth;
    }

    infoOverlay = new InfoPane(this);
    compassWidget = new MenuButton(this);

    // overlay is static, so building a MapView replaces the lock button that every instance draws
    // and hit-tests.
    overlay = new LockButton(this) {
    };
    overlay.setEnabled(true);

    zoomControl = new ScaleBar(this);
    self = this;
    mapCenter = new HotButtonManager(overlayManager);
    mapDrawables = new CompassOverlay();

    searchButton = new ToggleItem(0, "search_a.svg", null, false, null, false) {
      @Override
      public boolean keepOpen() {
        AppContext.getApp().openSearch();
        return true;
      }
    };

    // isDebug is true only when a map is set and it is not already of this item's type. The 3D and
    // vector items follow the same pattern.
    AbstractMenuItem map2dItem = new AbstractMenuItem(app.util.MenuItem2.map2dItem, Level.LOW) {
      @Override
      public boolean isDebug() {
        MapView2 current = map;
        return current != null && current.getMapType() != Kind.MAP_TYPE_2D;
      }

      @Override
      public Object invoke(KeyValuePair context, Session session) {
        switchTo2D();
        return null;
      }
    };

    AbstractMenuItem map3dItem = new AbstractMenuItem(app.util.MenuItem2.map3dItem, Level.LOW) {
      @Override
      public boolean isDebug() {
        MapView2 current = map;
        return current != null && current.getMapType() != Kind.MAP_TYPE_3D;
      }

      @Override
      public Object invoke(KeyValuePair context, Session session) {
        switchTo3D();
        return null;
      }
    };

    AbstractMenuItem mapVectorItem = new AbstractMenuItem(app.util.MenuItem2.mapVectorItem, Level.LOW) {
      @Override
      public boolean isDebug() {
        MapView2 current = map;
        return current != null && current.getMapType() != Kind.MAP_TYPE_VECTOR;
      }

      @Override
      public Object invoke(KeyValuePair context, Session session) {
        switchToVector();
        return null;
      }
    };

    // the vector map entry is only offered where the platform supports vector maps
    if (device.info.DeviceInfo.instance.supportsVectorMaps()) {
      menuItems = new AbstractMenuItem[]{map2dItem, map3dItem, mapVectorItem};
    } else {
      menuItems = new AbstractMenuItem[]{map2dItem, map3dItem};
    }

    Widget searchItem = searchButton;
    Widget statsItem = statsButton;
    app.menu3.MenuButton routeItem = posButton;
    routeItem.setEnabled(true);

    // The bar holds the search, stats and position buttons, in that order.
    buttonBar = new MenuBar(new Widget[]{searchItem, statsItem, routeItem}, MenuBar.alignTop) {
      @Override
      public boolean pointerReleased(int viewportX, int viewportY) {
        boolean res = super.pointerReleased(viewportX, viewportY);
        
        if (res) {
          getSelectedItem();
        }
        return res;
      }

      @Override
      public boolean contains2(int viewportX, int viewportY) {
        // A press that hitsLeftEdge reports counts as inside the bar even outside its bounds.
        if (hitsLeftEdge(viewportX, viewportY))
          return true;
        return super.contains2(viewportX, viewportY);
      }

      @Override
      public int onItemSelected(Widget model) {
        if (model instanceof app.menu3.MenuButton) {
          app.menu3.MenuButton chosen = (app.menu3.MenuButton) model;
          int itemId = chosen.getIndex();

          switch (itemId) {
            case 2:
              statsButton.clearFlags(2);
              break;

            case 7:
              // On the position button, flag 2 goes with following and flag 64 with heading
              // rotation (applyState(true)). The branches below read these flags together with the
              // GPS signal and the map lock.
              boolean gpsEnabled2 = posButton.hasFlags(2);
              posButton.hasFlags(64);
              boolean signal = AppContext.getApp().isGpsConnected();
              boolean followEnabled = AppContext.getApp().isMapLocked();

              // In full mode each press moves the button one step along the cycle: start
              // following, connect GPS, add heading rotation, and finally disconnect. Following
              // needs a signal: without one it ends at once (the map gets no position), so the
              // press connects GPS instead.
              if (!map.isInteractive()) {
                // Example: the map is ready and not tracking, flag 2 is clear and GPS has a
                // signal. Flag 2 is set, rotation is turned off and setFollow(true) below starts
                // following.
                if (map.isMapReady() && !map.isTracking() && !gpsEnabled2 && signal) {
                  posButton.addFlags(2);
                  posButton.clearFlags(64);
                  HeadingTracker.applyState(false);
                  gpsEnabled2 = true;

                } else if (!signal && !gpsEnabled2) {
                  posButton.addFlags(2);
                  posButton.clearFlags(64);
                  AppContext.getApp().connectGps();
                  HeadingTracker.applyState(false);
                } else if (gpsEnabled2 && map.isTracking() && followEnabled) {
                  posButton.clearFlags(2);
                  posButton.addFlags(64);
                  HeadingTracker.applyState(true);
                  gpsEnabled2 = true;
                } else if (signal) {
                  // Otherwise, with a signal, both flags are cleared. GPS is disconnected only
                  // outside satellite mode, through the locked variant when the map is locked.
                  posButton.clearFlags(2);
                  posButton.clearFlags(64);

                  if(!infoOverlay.isSatMode()) {
                    if (followEnabled) {
                      AppContext.getApp().disconnectLockedGps();
                    } else {
                    AppContext.getApp().disconnectGps();
                  }}
                  HeadingTracker.applyState(false);
                  gpsEnabled2 = false;
                } else if (map.isTracking()) {
                  gpsEnabled2 = false;
                }

                if (gpsEnabled2)
                  setFollow(true);
                else
                  setFollow(false);

              } else {
                // On an interactive map the press resets the heading state and only changes the
                // GPS connection. It connects when flag 2 is set and there is no signal, and
                // disconnects when flag 2 is clear and there is a signal.
                HeadingTracker.applyState(false);
                HeadingTracker.setState(0);
                if (!signal && gpsEnabled2) {
                  AppContext.getApp().connectGps();
                } else if (signal && !gpsEnabled2) {
                  AppContext.getApp().disconnectGps();
                }
              }
              break;              
          }
        }
        return 0;
      }

      @Override
      public void setEnabled(boolean type) {
        super.setEnabled(type);
      }
    };

    // Enabling the gesture menu re-dispatches the nav menu. The null check covers calls made
    // before overlayLayer is created below.
    MenuController menuController = new MenuController(new MenuConfig(width, height, this)) {
      @Override
      public void setEnabled(boolean type) {
        super.setEnabled(type);

        if (type) {
          if (overlayLayer != null) {

            overlayLayer.dispatchMenu();
          }
        }
      }
    };
    gestureLayer = menuController;

    overlayLayer = new NavMenu(menuController);

    // Must follow the NavMenu creation, because it loads NMS data into overlayLayer.
    initOverlayIfNeeded();

    AppContext.addListener(this);

    tracker = new DateTimeDialogAlt();

    registerSettings();

    // Forces a full map refresh whenever the tour search changes.
    TourSearchManager.getInstance().getListeners().addListener(new ChangeListener<SearchStub>() {
      @Override
      public void changed(SearchStub search) {
        map.refresh(true);
      }
    });
  }

  /**
   * Builds the map-type menu from menuItems over the given source provider. Whenever an item
   * changes, its tracks are refreshed from the current map's provider.
   */
  private MapItemOverlay createMenu(SourceProvider m1) {
    return new MapItemOverlay(StringTable.operations, menuItems, m1) {
      @Override
      protected void onItemChanged(Session item) {
        updateTracks(menuItems, map.getSourceProvider());
      }
    };
  }

  /**
   * Runs on the UI thread. If a waypoints page is open, it is reused: it opens the set's owner
   * route when that is the selected POI, or takes the new list when PoiSets.samePoiSets matches
   * the sets. Otherwise the open layer is dropped and a new page is shown.
   */
  private void showRouteResult(PoiSet tracks) {
    pendingUi = true;
    Poi selectedRoute;
    if (activeLayer instanceof WaypointsPage) {
      WaypointsPage als = (WaypointsPage) activeLayer;
      selectedRoute = als.getSelected();

      if (PoiSets.samePoiName(selectedRoute, tracks.getOwner()) && als.tryOpenRoutePoi(tracks.getOwner())) {
        return;
      }
      if (PoiSets.samePoiSets(als.getWaypointList(), tracks)) {
        als.setWaypoints(tracks);
        return;
      }
    }
    dismissLayer();
    setListener(new WaypointsPage(tracks, false, false));
  }

  /**
   * Category filter seeded with the given manager's categories and the global POI switch. Both
   * callbacks write back to the PoiManager singleton and force a map refresh.
   */
  private CategoryFilterForm createSettingsLayer(final PoiManager lm) {
    ObjectList selectedCategories = lm.getCategories();
    boolean enabled = PoiManager.getInstance().isPoisEnabled();

    CategoryFilterForm selector = new CategoryFilterForm(selectedCategories, enabled) {
      @Override
      protected void onAllChanged(boolean linked) {
        PoiManager.getInstance().setPoisEnabled(linked);

        map.refresh(true);
      }

      @Override
      protected void onCategoriesChanged(ObjectList<Integer> items) {
        PoiManager.getInstance().setCategories(items);

        map.refresh(true);
      }
    };
    selector.setTitleText(VersionInfo.getProductName());
    return selector;
  }

  private OptionsScreen createPositionLayer(SearchSettingsHolder src) {
    OptionsScreen pos = new OptionsScreen(PoiManager.getInstance(), src);
    pos.setTitleText(VersionInfo.getProductName());
    return pos;
  }

  /**
   * The vector type resolves the map named for vectors. Other types take the last map opened with
   * that type. 2D and 3D fall back to the map named "OpenStreetMap" when none is stored. For any
   * type, the same fallback applies when a position is given and the map does not contain it. Any
   * exception is logged and yields null.
   */
  private MultiMap findMapForType(Kind type, Coordinate pos) {
    try {
      if (type == Kind.MAP_TYPE_VECTOR) {
        return (MultiMap) MultiMap.findByName("Vektorkarte World");
      } else {
        ApplicationState.MapState st = AppContext.getApp().getState().getLastOpenedMapByType(type);
        MapDescriptor2 m = st != null ? MultiMap.findByIdentifier(st.mMapId) : null;

        if (m == null && (type == Kind.MAP_TYPE_2D || type == Kind.MAP_TYPE_3D)) {
          m = MultiMap.findByName("OpenStreetMap");
        }

        if (m != null && pos != null && !m.contains(pos))
          m = MultiMap.findByName("OpenStreetMap");
        return (MultiMap) m;
      }
    } catch (Exception ex) {
      Logger2.logErrorDetail("#getMapDescriptorForMapType", ex);
      return null;
    }
  }
  private static LocationSource toRenderable(MapView2 map, MapDescriptor2 descriptor) {
    // Uses the map itself as the location source when it implements LocationSource, otherwise its
    // descriptor.
    return map instanceof LocationSource ? (LocationSource) map : descriptor;
  }

  private boolean hasActiveLayer() {
    return activeLayer != null;
  }
  /**
   * Invalidates and forgets the active layer. With no layer open it does nothing, so repeated
   * hides have no effect.
   */
  private void dismissLayer() {
    if (activeLayer != null) {
      activeLayer.invalidate();
      activeLayer = null;
    }
  }

  /**
   * Toolbar for a 2D map: stats disabled, position enabled. The following flag mirrors whether the
   * map is tracking, unless heading rotation (flag 64) is already set. The auto-follow setting is
   * then re-applied through log.
   */
  private void applyMode2D() {
    statsButton.setEnabled(false);
    posButton.setEnabled(true);

    buttonBar.selectDefault();

    if (map.isTracking()) {
      if (!posButton.hasFlags(64)) {
        posButton.addFlags(2);
      }
    } else {
      posButton.clearFlags(2);
      posButton.clearFlags(64);
    }

    try {
      log("auto position mode");
    } catch (Exception ex) {
    }
  }

  /**
   * Turns the tracking display off and redraws the scale bar with rotation 0 at the map centre. A
   * failure is only logged.
   */
  private void applyMode3D() {
    statsButton.setEnabled(false);
    posButton.setEnabled(true);
    buttonBar.selectDefault();

    infoOverlay.setTracking(false);
    try {
      zoomControl.updateMap(toRenderable(map, map.getDescriptor()), 0.0F, map.getCenter());
    } catch (Exception ex) {
      Logger2.logErrorDetail("setScale", ex);
    }
  }

  private void applyModeVector() {
    statsButton.setEnabled(false);
    posButton.setEnabled(true);
    buttonBar.selectDefault();

    infoOverlay.setTracking(false);
    try {
      log("auto position mode");
    } catch (Exception ex) {
    }
  }

  /**
   * Registers the auto-position toggle with default "false" and this view as its callback, then
   * applies the stored value at once through log.
   */
  private void registerSettings() {
    PropertyManager cfg = PropertyManager.getInstance();
    cfg.putWithCallback("auto position mode", "false", new OptionSpec(
        MeasureType.TOGGLE, 2, 2, StringTable.autoPosition, StringTable.crosshairAutoHint, OptionSpec.NO_VALIDATOR, this));
    log("auto position mode");
  }

  /**
   * 3D is allowed when the platform forces it or the beta property is set. Otherwise it needs an
   * unrestricted device, both display offsets at least 270 and an SdkVersion above 7; for example,
   * SdkVersion "7" gives false. SdkVersion is parsed before the beta property is read, so a
   * missing or non-numeric value ends in the catch and returns false.
   */
  private static boolean is3dPossible() {
    try {
    if (Platform.is3dForced()) {
        return true;
      }

    boolean allowRotation = !DeviceInfo.getInstance().restricted;
    boolean bigCompass = DisplayController2.instance.getTopOffset() < 270
        || DisplayController2.instance.getMinOffset() < 270;

    String sdkProp = AppContext.getApp().getSetting("SdkVersion");
    boolean bMapsSdk = Integer.parseInt(sdkProp) <= 7;

    boolean betaEnable = PropertyManager.getInstance().getBoolean("prop_3d_notsupported", false);

    if (betaEnable) {
      Logger2.errorLine("User has enabled 3D beta!");
      return true;
    }
    return allowRotation && !(bigCompass || bMapsSdk);
    } catch (Exception ioe) {
      Logger2.logErrorDetail("#is3dPossibleForCurrentDevice", ioe);

      return false;
    }
  }

  /**
   * Pushes the map-type items, the current source provider and the POI settings into the map menu,
   * so routeMenu must be set.
   */
  private void updateMenu() {
    PoiManager lm = PoiManager.getInstance();


    routeMenu.applyLayerSettings(menuItems, map.getSourceProvider(), lm.getCategories(), lm.isPoisEnabled());
  }

  private boolean switchTo2D() {
    // Each switch first sets the 3D buttons on the display, and returns false when no map is set.
    if (map != null) {
      DisplayController2.getScreen().getDisplayable().set3dButtons(false);
      return setMap2D();
    }
    return false;
  }

  private boolean switchTo3D() {
    if (map != null) {
      DisplayController2.getScreen().getDisplayable().set3dButtons(true);
      return setMapType(Kind.MAP_TYPE_3D);
    }
    return false;

  }

  private boolean switchToVector() {
    if (map != null) {
      DisplayController2.getScreen().getDisplayable().set3dButtons(false);
      return setMapType(Kind.MAP_TYPE_VECTOR);
    }
    return false;
  }

  /**
   * Runs on the UI thread. Installs a touch listener that queues a hide on any widget touch and
   * reports whether a layer was open. It then replaces the active layer and attaches the new one
   * with a 5 px gap below the button bar when enabled, else below the info pane. Example: a bar of
   * total height 60 gives an offset of 65.
   */
  private void showLayer(InputHandler layer) {
    DisplayController2.getScreen().getDisplayable().setWidgetTouchListener(new HitTester() {
      @Override
      public boolean containsPoint(int x, int y) {
        boolean res = activeLayer != null;
        hideLayerAsync();
        return res;
      }
    });

    dismissLayer();
    activeLayer = layer;


    int offsetY = infoOverlay.getHeight() + 5;
    if (buttonBar.isEnabled())
      offsetY = buttonBar.getTotalHeight() + 5;

    LayoutOptions pos = new LayoutOptions(LayoutOptions.AnchorMode.ShiftFromTop);

    layer.attachTo(DisplayController2.getInstance().canvas, offsetY, pos);
    return;
  }

  /**
   * Returns false when the same client and permission are passed again, compared by identity.
   * Otherwise it stores the new pair and returns true.
   */
  public static boolean setCurrentSource(Object client, Permission type) {
    if (currentOwner == client && currentSource == type) {
      return false;
    }
    currentSource = type;
    currentOwner = client;
    return true;
  }

  @Override
  public void clearState() {
    tracker.invalidate();
  }

  @Override
  public void openRecorder() {
    tracker.applyStyle(null);
  }

  @Override
  public boolean isLocked() {
    return infoOverlay.isTracking();
  }
   
  @Override
  public void setOverlay(PoiSet tracks, boolean type) {
    if (tracks != null) {

      final PoiSet tracks2 = tracks;

      Runnable task = new Runnable() {
        public void run() {
          showRouteResult(tracks2);
        }
      };

      DisplayController2.runOnUiThread(task);
    }
  }

  /**
   * The value is used as a heading in degrees. The compass drawing is rotated by 360 minus it, so
   * 90 gives 270.
   */
  @Override
  public void setZoomLevel(int angle) {
    if (heading != angle) {
      heading = angle;
      mapDrawables.setRotation(360 - angle);
      startController();
    }
  }

  /**
   * Restarts the auto-hide timer and handles a key. With the gesture menu open, any key clears the
   * notice, and a key the menu maps to a direction closes it. Action 8 on a still map opens the
   * menu on vendor 5, or else toggles the centre-coordinate notice. Soft keys -6 and -7 open the
   * menu. Returns whether the key was used, and redraws only then.
   */
  @Override
  public boolean hasKey(int keyCode) {
    autoHideTimer.start();

    int action = canvas.mapKeyCode(keyCode);

    boolean activated = false;

    if (gestureLayer.isEnabled()) {
      if (gestureLayer.getDirection(action, keyCode) >= 0) {
        gestureLayer.setEnabled(false);
      }
      infoOverlay.showNotification(null, 1);
      activated = true;
    } else if (action == 8) {

      if (!map.isPanning() && !map.isPaused()) {

        if (DeviceInfo.isVendor(5)) {
          gestureLayer.setEnabled(true);
        }
        else {
          // The notice toggles: if the info pane already has lines of type 1 they are cleared,
          // otherwise the centre with its height is shown.
          if (infoOverlay.hasLines(1))
            infoOverlay.showNotification(null, 1);
          else
            infoOverlay.showNotification(CoordFormatter.describeWithHeight(map.getCenter()), 1);
        }
        activated = true;
      }
    } else if (keyCode == -6 || keyCode == -7) {
      gestureLayer.setEnabled(true);
      infoOverlay.showNotification(null, 1);
      activated = true;
    }
    updateMapGestures();

    if (!activated) {
      infoOverlay.showNotification(null, 1);
    }
    else
      startController();

    return activated;
  }

  /**
   * While pendingUi is set (a show is queued but not yet confirmed by onLayerShown) nothing
   * happens. Otherwise a hide of the active layer is queued.
   */
  @Override
  public void onLayerHidden() {
    if (pendingUi) {
    }
    else {
      hideLayerAsync();
    }
    return;

  }

  @Override
  public void setFollowing(boolean on) {
    
    // This view receives download progress only while following is off.
    HttpClient.getInstance().setListener(on ? null : this);
  }

  /**
   * Acts as the property callback. Only the auto-position key is handled: its stored boolean is
   * copied into the map's auto-follow when a map is set.
   */
  @Override
  public void log(String name) {
    if (name.equals("auto position mode")) {
      if (map != null) {
        map.setAutoFollow(PropertyManager.getInstance().getBoolean("auto position mode", false));
      }
    }
  }

  /**
   * Redraws the scale bar for rotation l at the map centre. A failure is logged, and the redraw is
   * requested either way.
   */
  @Override
  public void setRotation(float l) {
    try {
      zoomControl.updateMap(toRenderable(map, map.getDescriptor()), l, map.getCenter());

    } catch (Exception e) {
      Logger2.logErrorDetail("setScale", e);

    }
    startController();
  }

  public Filter getMapCenter() {
    return mapCenter;
  }

  /**
   * Draws in a fixed order, later items on top: overlayManager, zoomControl, mapDrawables, the
   * navigation arrow, compassWidget, infoOverlay, buttonBar, the gesture menu and the lock button.
   * Any Throwable is caught and logged, and widgets after the failing one are not drawn in that
   * frame.
   */
  @Override
  public void paint(CanvasGraphics g) {
    try {
      overlayManager.handleKey(g);

      boolean enabled2 = gestureLayer.isEnabled();
      // The scale bar and compassWidget are hidden only while a selectable gesture menu is open.
      boolean scaleBarVisible = !enabled2 || !gestureLayer.isSelectable();

      if (map != null && map.getCurrentDescriptor() != null && scaleBarVisible) {
        zoomControl.handleKey(g);
      }

      mapDrawables.handleKey(g);
      
      if (map != null && map.isNavigating()) {
        int position = 0;
        // The navigation arrow is drawn at the view centre with direction 0.
        MapSymbols.drawArrow(g, getWidth() / 2, getHeight() / 2, position, 1);
      }

      if (scaleBarVisible) {
        compassWidget.handleKey(g);
      }
      

      infoOverlay.handleKey(g);

      buttonBar.handleKey(g);

      if (enabled2) {
        gestureLayer.onKeyEvent(g);
      }


      if (overlay.isEnabled()) {
        overlay.handleKey(g);
      }


    } catch (Throwable e) {
      e.printStackTrace();
      Logger2.logErrorDetail(StringTable.errMapPaint, e);
    }
  }

  @Override
  public void onEvent(AppEvent type, Object track) {
    // Statistics updates run on the caller's thread and widget work is posted to the UI thread.
    // Every event ends with a redraw. A track counts as opened only if it has more than a few
    // points and has segment bounds.
    if (type == TRACK_OPENED) {
      if (track instanceof Track) {
        Track t = (Track) track;
        if(!t.hasFewPoints() && t.hasSegmentBounds()) {
          StatisticsManagerImpl.getInstance().refresh();

          
          final Track tt = t;

          Runnable task = new Runnable() {
            public void run() {
              if (trackOverlay == null)
                trackOverlay = new CurrentTrackPager(StatisticsManagerImpl.getInstance());

              // An existing diagram that can close is reused with the new track. Otherwise a new
              // diagram is built and shown after the pager.
              if (trackLayer != null && trackLayer.canClose()) {
                trackLayer.setTrack(tt);
                trackLayer.show();
                trackOverlay.show();
              } else {
                trackLayer = new PagerDiagramView(tt);
                trackOverlay.show();
                trackLayer.show();
              }
            }
          };

          DisplayController2.runOnUiThread(task);
        }
      }

    } else if (type == TRACK_CLOSED) {
      StatisticsManagerImpl.getInstance().refresh();
      
      Runnable task = new Runnable() {
        public void run() {
          if (trackLayer != null)
            trackLayer.hide();
            if (trackOverlay != null)
                trackOverlay.hide();
        }
      };

      DisplayController2.runOnUiThread(task);
      
    } else if (type == TRACK_START) {
      // Recording turns satellite mode on, which keeps the position button from disconnecting GPS
      // during a recording; the track menu's rows follow the recording (its start and its stop).
      StatisticsManagerImpl.getInstance().start(track);
      setNavigationMode(false);
      
      Runnable task = new Runnable() {
        public void run() {
          if (recordOverlay == null)
            recordOverlay = new RecordingTrackPager(StatisticsManagerImpl.getInstance());
          recordOverlay.show();
          overlayLayer.showNmsTab();
          clearState();
        }
      };

      DisplayController2.runOnUiThread(task);
      
      
    } else if (type == TRACK_STOP) {
      StatisticsManagerImpl.getInstance().stop(track);
      setNavigationMode(true);

      Runnable task = new Runnable() {
        public void run() {
          if (recordOverlay != null)
            recordOverlay.hide();
        }
      };

      DisplayController2.runOnUiThread(task);
    } else if (type == TRACK_PAUSE) {
      // a paused track is not the recording: the track menu's info and stop rows go
      AppContext.getApp().getIconSet().getPinIcon().refreshVisibility();
    }
    startController();
  }

  public Coordinate getLastPosition() {
    return lastPosition;
  }

  /**
   * Re-lays out after a size or theme change. It queues a hide of any layer, rescales and
   * recolours the widgets from the theme, and passes the view's width and height to each widget
   * through pointerPressed. It then closes the gesture menu and enables the button bar.
   */
  @Override
  public void flush() {
    int width = getWidth();
    int height = getHeight();

    hideLayerAsync();

    Theme theme = Platform.getTheme();
    buttonBar.setScale(theme.getScale());
    infoOverlay.setScale(theme.getScale());
    mapDrawables.setScale(theme.getScale());

    if (trackInfo != null) {
      trackInfo.setScale(theme.getScale());
    }

    mapCenter.setColors(Platform.getTheme().getFillColor(), Platform.getTheme().getBorderColor());
    compassWidget.setColor(theme.getForeground());
    zoomControl.setColor(theme.getBackground());

    compassWidget.pointerPressed(width, height);
    mapDrawables.pointerPressed(width, height);
    overlay.pointerPressed(width, height);
    infoOverlay.pointerPressed(width, height);
    zoomControl.pointerPressed(width, height);
    gestureLayer.onPointerMoved(width, height);
    gestureLayer.setEnabled(false);
    buttonBar.pointerPressed(width, height);
    buttonBar.setEnabled(true);
    overlayManager.pointerPressed(width, height);
  }

  public ChangeSource<Coordinate> getPositionHistory() {
    return positionHistory;
  }

  public IconSet getOverlayLayer() {
    return overlayLayer;
  }

  @Override
  public void setRotating(boolean view) {
    infoOverlay.setTracking(view);
  }

  /**
   * Queues dismissLayer on the UI thread, so the layer stays open until that task runs.
   */
  public  void hideLayerAsync() {

    Runnable task = new Runnable() {
      public void run() {
        dismissLayer();
      }
    };

    DisplayController2.runOnUiThread(task);
    return;
  }

  @Override
  public void setListener(final InputHandler layer) {
    // The flag is set at once, before the UI thread attaches the layer, so an onLayerHidden
    // arriving in between does not hide it.
    pendingUi = true;

    Runnable task = new Runnable() {
      public void run() {
        showLayer(layer);
      }
    };

    DisplayController2.runOnUiThread(task);
  }

  public void zoomIn() {
    map.zoomIn();
  }

  public void initOverlayIfNeeded() {
    if (Platform.isNmsAvailable()) {
      overlayLayer.loadNmsData();
    }
  }

  @Override
  public void paintBackground(CanvasGraphics g) {
    paint(g);
  }

  public void forwardTrack(Track track) {
    if (tracker != null) {
      tracker.onTrackChanged(track);
    }
  }

  /**
   * On a non-interactive map it switches to the 2D map found for the current centre. It falls back
   * to resetMap when none is found or switching throws. On an interactive map it clears the
   * pending refresh and resumes. Returns true in every case.
   */
  public boolean setMap2D() {
    if (!map.isInteractive()) {

      try {
        Coordinate center = map.getCenter();
        MultiMap s = findMapForType(Kind.MAP_TYPE_2D, center);

        if (s != null) {
          AppContext.getApp().switchMap(s, map
              .getCameraState(), Kind.MAP_TYPE_2D);
          return true;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      AppContext.getApp().resetMap();

    } else {
      DisplayController2.pendingRefresh = false;

      map.resume();

    }
    return true;
  }

  @Override
  public void showTracks(ContentKey[] trackList, String title2,
      Permission model) {

    // Any previous track info screen is removed first. A new one is added only when the permission
    // is not granted or is temporary, and each addition increments the usage counter.
    if (trackInfo != null) {

      overlayManager.remove(trackInfo);
      trackInfo = null;
    }

    if (!model.isGranted() || model.isTemporary()) {

      trackInfo = new TrackInfoScreen(LicenseManager.getInstance(), trackList, title2, model.getRemainingSupplier());

      trackInfo.setScale(Platform.getTheme().getScale());
      overlayManager.add(trackInfo);
      UsageStats.getInstance().trackInfoCount++;

    }

    startController();
  }

  /**
   * When 3D is not possible, every requested type only re-applies the screen size and resumes the
   * current map, returning true. Otherwise the current type returns true at once. A found map is
   * switched to, unless it lacks 3D, the type is not vector and no height map exists. Example: 3D
   * on a map without 3D and no height map shows an alert and returns false.
   */
  public boolean setMapType(Kind mapType) {
    if (!is3dPossible()) {
      DisplayController2.pendingRefresh = true;

      DisplayController2.getInstance().applyScreenSize();
      map.resume();

      return true;
    }
    boolean success = false;
    DisplayController2.pendingRefresh = false;

    if (mapType == map.getMapType())
      return true;

    MultiMap s = findMapForType(mapType, null);

    if (s != null) {
      if (!s.is3dEnabled() && mapType != Kind.MAP_TYPE_VECTOR && MultiMap.findHeightMap() == null)
        Alerts.showAlert(StringTable.openMaps, StringTable.threeDNotPossibleMaps);
      else {
        success = AppContext.getApp().switchMap(s, map
            .getCameraState(), mapType);
      }
    } else {
      Alerts.showAlert(StringTable.openMaps, StringTable.chooseMapHint);

      success = false;
    }

    return success;
  }

  /**
   * Handles a press and returns false until release has created the timer and a map is set. The
   * lock button toggles without ending the press. A compass hit resets rotation and returns at
   * once, skipping the redraw below. With the gesture menu closed, the press is tried in order on
   * overlayManager, compassWidget, the button bar, a scale-bar drag and the info pane. With the
   * menu open, only the bar is checked and everything else goes to the menu.
   */
  @Override
  public boolean isInside(int x, int y) {
    Track track = AppContext.getApp().getTrack().getCurrentTrack();
    boolean layerShown = hasActiveLayer();
    boolean handled = false;
    // While a layer is open and a track is edited, the press is reported as handled even when
    // nothing consumed it.
    boolean keepEvent = layerShown && track != null && track.frozen;

    TimeoutTimer timer = autoHideTimer;
    if (timer != null && map != null) {
      timer.start();
      map.isInside(x, y);

      if (overlay.isEnabled() && overlay.hitTest(x, y)) {
        CanvasTransforms.startApp();
        overlay.toggleLock();
      }

      if (mapDrawables.hitTest(x, y)) {
        CanvasTransforms.startApp();
        map.resetRotation();
        return true;
      }

      boolean consumed;
      if (!gestureLayer.isEnabled()) {
        if (!overlayManager.isHit(x, y)) {
          if (compassWidget.isInTouchArea(x, y)) {
            CanvasTransforms.startApp();
            buttonBar.setEnabled(true);
            gestureLayer.setEnabled(true);
            // suppressNextInput makes contains skip the release of this same press.
            suppressNextInput = true;
            consumed = true;
          } else if (buttonBar.contains2(x, y)) {
            if (!buttonBar.isEnabled()) {
              CanvasTransforms.startApp();
              buttonBar.setEnabled(true);
              suppressNextInput = true;
            } else {
              buttonBar.pointerReleased(x, y);
            }
            consumed = true;
          } else if (!infoOverlay.isHit2(x, y)) {
            // A negative drag direction zooms out and a positive one zooms in. The zoom runs on
            // its own ThreadLight thread.
            final int zoomDirection = zoomControl.getDragDirection(x, y);
            MapView2 current;
            if (zoomDirection != 0 && (current = map) != null && current.isOpen()) {
              CanvasTransforms.startApp();
              new ThreadLight(StringTable.zooming) {
                @Override
                public void execute() {
                  if (zoomDirection < 0) {
                    MapView.this.zoomOut();
                  } else {
                    MapView.this.zoomIn();
                  }
                }
              }.start();
              consumed = true;
            } else {
              buttonBar.isEnabled();
              consumed = false;
            }
          } else {
            long now = System.currentTimeMillis();
            // a second tap on the info pane within 1.5 s turns on following
            if (now - lastTapTime < 1500L) {
              setFollow(true);
              lastTapTime = 0L;
            } else {
              CanvasTransforms.startApp();
              lastTapTime = now;
              // The satellite count takes precedence. Accuracy is used only when the count is
              // negative; for example, 5 satellites gives a suffix of a line break, the satellites
              // label and 5.
              Fix fix = infoOverlay.getSelection();
              String suffix;
              if (fix != null) {
                if (fix.getSatelliteCount() >= 0) {
                  suffix = "\n" + StringTable.satellites + " " + fix.getSatelliteCount();
                } else if (fix.getAccuracy() >= 0.0F) {
                  suffix = "\n" + StringTable.accuracy + " " + fix.getAccuracy() + " m";
                } else {
                  suffix = null;
                }
              } else {
                suffix = null;
              }

              Coordinate position;
              if (fix != null) {
                MapView2 current = map;
                // The fix's own position is shown only while the map is tracking or no map is set.
                // Otherwise position stays null and the map centre is described below instead.
                if (current == null || current.isTracking()) {
                  position = fix.getPosition();
                  if (position != null) {
                    Label details = fix.getLabel();
                    String detailText = details != null ? details.getText() : "";
                    Alerts.showAlert(StringTable.positionInfo,
                        CoordFormatter.describe(position) + (suffix != null ? suffix : "") + detailText);
                  }
                } else {
                  position = null;
                }
              } else {
                position = null;
              }

              MapView2 current = map;
              // When no fix position was shown, a LookupTask describes the map centre after adding
              // its elevation. A null suffix becomes "", because Java string concatenation would
              // otherwise append "null".
              if (current != null && position == null) {
                Coordinate center = current.getCenter();
                if (suffix == null) {
                  suffix = "";
                }
                if (center != null) {
                  TaskExecutor.executeOn(new LookupTask(this, center, suffix), ElementId.NULL_THREAD);
                }
              }
            }
            consumed = true;
          }
        } else {
          consumed = true;
        }
      } else {
        if (buttonBar.contains2(x, y)) {
          CanvasTransforms.startApp();
          if (buttonBar.isEnabled()) {
            buttonBar.pointerReleased(x, y);
            gestureLayer.setEnabled(false);
          } else {
            buttonBar.setEnabled(true);
            suppressNextInput = true;
          }
        } else {
          gestureLayer.onPointerPressed(x, y);
        }
        consumed = true;
      }

      // A press nothing used closes the gesture menu and clears any type-1 notice.
      if (!consumed) {
        gestureLayer.setEnabled(false);
        if (infoOverlay.hasLines(1)) {
          infoOverlay.showNotification(null, 1);
        }
      }
      updateMapGestures();
      startController();
      if (consumed || keepEvent) {
        handled = true;
      }
    }
    return handled;
  }

  /**
   * Each source updates the info pane. In states 1 and 4, a fix records lastPosition and fires it
   * into the history, and tracking feeds statistics and the diagram. In those states nothing
   * reaches the map while this view is not showing. Other states clear lastPosition and pass on to
   * the map. A redraw follows only when the info pane matched an item.
   */
  @Override
  public void dispatchFix(app.geo.Receiver source, Fix fix) {

    if (source != null) {
      int state = source.getState();
      boolean itemFound = infoOverlay.updateSelection(source, state, fix);
      if (state == 1 || state == 4) {

        if (fix != null) {
          lastPosition = fix.getPosition();
          // A GPS fix joins the location history as a GpsLocation, so its listeners tell it from
          // a map move.
          positionHistory.fireChanged(new app.gps.GpsLocation(lastPosition));
        }

        if (map.isTracking()) {
          StatisticsManagerImpl.getInstance().updateFromGame(fix);
          if (trackLayer != null) {
            trackLayer.setPos(lastPosition);
          }
        }

        if (!isShowing()) {
          return;
        }
      }
      else
        lastPosition = null;
      

      map.dispatchFix(source, fix);

      if (itemFound) {

        startController();
      }
    }
  }

  @Override
  public void setStatus(String text, int id, boolean selected) {
    infoOverlay.setText(text, id, selected);
  }

  /**
   * false turns satellite mode on and asks the nav browser to reconnect GPS; true turns satellite
   * mode off. Either way the pin icon's visibility is refreshed.
   */
  public void setNavigationMode(boolean navigationMode) {
    if (navigationMode) {
      infoOverlay.setSatMode(false);
    } else {
      NavBrowser.instance.reconnectGps();
      infoOverlay.setSatMode(true);
    }

    AppContext.getApp().getIconSet().getPinIcon().refreshVisibility();
  }

  public void setFollow(boolean value) {
    map.setFollowing(value);
  }

  public void updateMapGestures() {
    // The backlight is on unless a selectable gesture menu is open.
    DisplayController2.getScreen().setBacklight(!gestureLayer.isEnabled() || !gestureLayer.isSelectable());
  }

  /**
   * The history fires before the task thread fills in the altitude, so its listeners may see the
   * coordinate without it. The info pane selects the position only when the position is on top.
   */
  @Override
  public void centerOn(final Coordinate info) {
    positionHistory.fireChanged(info);

    if (trackLayer != null) {
      trackLayer.setPos(info);
    }

    TaskExecutor.executeOn(new Runnable() {
      public void run() {
        try {
          ElevationSource mgr = ElevationRegistry.getDefault();
          info.setAltitude(mgr.findIndex(info, false));

          StatisticsManagerImpl.getInstance().dispatchEvent(info);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, ElementId.NULL_THREAD);

    if (infoOverlay.isPosOnTop()) {
      infoOverlay.selectItem(info);
      startController();
    }
  }

  /**
   * Returns false in every case and does nothing without an open map. A value other than 0 and
   * below 100 shows its percentage; for example, 40 shows "(40%)". 0 or 100 and above counts as a
   * finish: 100 and above shows 99%. A finish also starts a single hide thread, which sleeps in
   * 1.5 s steps until no new finish arrives. It then clears the notice, unless a percentage came
   * in meanwhile.
   */
  @Override
  public boolean onProgress(
      int progress, TransferStats op) {

    if (map == null || !map.isOpen()) {
      return false;
    } else if (progress < 100 && progress != 0) {
      progressShown = true;

      infoOverlay.showNotification(StringTable.loadMaps2 + "(" + progress
          + "%)", 1);

    }

    else {
      hasPendingProgress = true;
      progressShown = false;
      if (progress >= 100)
        infoOverlay.showNotification(StringTable.loadMaps2 + " (99%)", 1);

      if (hideThread == null) {
        hideThread = new Thread() {
          public void run() {
            while (hasPendingProgress) {
              hasPendingProgress = false;
              try {
                Thread.sleep(1500);
              } catch (Exception ex) {

              }
            }
            if (!progressShown) {
              infoOverlay.showNotification(null, 1);
            }

            hideThread = null;
          }
        };
        hideThread.start();
      }

    }

    return false;
  }

  /**
   * One back press closes both the popup layer and the gesture menu. Returns true if either was
   * open.
   */
  @Override
  public boolean handleBack() {
    boolean closed = false;

    if (hasActiveLayer()) {
      hideLayerAsync();
      closed = true;

    }

    if (gestureLayer.isEnabled()) {
      gestureLayer.setEnabled(false);
      startController();
      closed = true;

    }
    return closed;
  }

  @Override
  public String[] getLabels(int type) {
    return infoOverlay.getLines(type);
  }

  /**
   * Handles a release. The map centre is always selected in the info pane. A release flagged by
   * suppressNextInput is skipped once and returns false. Otherwise the release goes to
   * overlayManager, and unless that takes it or the bar is hit, to the gesture menu together with
   * the press coordinates.
   */
  @Override
  public boolean contains(int x, int y) {

    infoOverlay.selectItem(map.getCenter());

    boolean handled = false;

    if (suppressNextInput) {
      suppressNextInput = false;

    } else {
      handled = true;
      if (buttonBar.isEnabled() && buttonBar.isHit(x, y)) {
        buttonBar.setEnabled(true);
      }
      if (!(overlayManager.pointerReleased(x, y) || buttonBar.isHit(x, y))) {
        handled = gestureLayer.isInside(x, y, this.canvas.pressX, this.canvas.pressY);
      }
      updateMapGestures();

      startController();
    }
    return handled;
  }

  @Override
  public void editTrack() {
    // Source type 3 replays a recorded gps.trk file.
    if (app.location2.LocationProvider.getSourceType() == 3) {
      Alerts.showNotice(StringTable.infoHeader, StringTable.threeDOnly2D);
    } else if (map instanceof MapDataSource && ((MapDataSource) map).getData() != null) {
      // while a track is drawn, the point at the map's centre is added to it
      ((MapDataSource) map).getData().addPoint(map.getCenter());
    } else if (AppContext.getApp().getTrack().getOpenedTrack() != null) {
      AppContext.getApp().getTrack().stop();
    } else {
      // the track to edit is picked on the track open screen
      new app.navigation.TrackDialog(AppContext.getApp()).requestOpen();
    }
  }

  /**
   * Disposes the map menu, so the next showMap rebuilds it. The auto-hide timer also calls this on
   * timeout.
   */
  @Override
  public void reset() {
    if (routeMenu != null) {
      routeMenu.dispose();
    }

    routeMenu = null;
    return;
  }

  @Override
  public boolean isTouching(int viewportX, int viewportY) {
    // 2500 is the squared distance for a 50 px move; a move of (30, 40) is exactly 2500 and does
    // not exceed it. A longer move the gesture menu does not take returns false, as does any
    // release while the bar is disabled. Otherwise the result is whether the bar contains the
    // point.
    boolean exceeds = 2500 < MathUtil.squaredDistance(this.canvas.pressX, this.canvas.pressY, viewportX, viewportY);

    if ((exceeds && !gestureLayer.onPointerReleased(viewportX, viewportY))
        || !buttonBar.isEnabled())
      return false;

    return buttonBar.contains2(viewportX, viewportY);
  }

  @Override
  public void onLayerShown() {
    pendingUi = false;
  }

  /**
   * Attaches this view to the timer service. It creates the auto-hide timer once, and only if the
   * gesture menu exists. On timeout the timer closes the menu, redraws and disposes the map menu.
   */
  @Override
  public void release() {
    super.release();

    TimerService service = TimerService.instance;
    if (service != null) {
      service.attach(self);
    }

    if (autoHideTimer == null && gestureLayer != null) {
      autoHideTimer = new TimeoutTimer(16) {
        @Override
        public void onTimeout() {
          if (gestureLayer.isEnabled()) {
            gestureLayer.setEnabled(false);
            MapView.this.startController();
          }
          reset();
        }

        @Override
        public String toString() {
          return "autoHide - " + super.toString();
        }
      };
      TimerService.instance.addTimer(autoHideTimer);
    }

    if (tracker != null) {
      tracker.showWidget();
    }
  }

  @Override
  public void setMap(MapView2 map, boolean loading) {

    MapDescriptor2 s = map.getDescriptor();

    // Reporting 0 starts the hide countdown, so a finished progress notice of the previous map is
    // cleared.
    onProgress(0, null);

    // Acts only when the map, its descriptor or the loading flag changed. this.map is updated even
    // without a descriptor, but lastMap is not, so the next call acts again.
    if (this.map != map || lastMap != s || loading) {
      this.map = map;
      map.setMode(buttonBar.getTotalHeight());

      if (s != null) {
        zoomControl.updateMap(toRenderable(map, s), currentZoom(),
            this.map.getCenter());

        MultiMap m = s instanceof MultiMap ? (MultiMap) s : null;

        // Progress listening is decided from the map's type flags only once it has finished
        // loading.
        if (m != null && !loading) {
          int flags = m.type;
          // maps without flag 4 or 0x10 need no download progress listener
          if ((flags & 4) == 0 && (flags & 0x10) == 0) {
            if (HttpClient.instance != null) {
              HttpClient.getInstance().setListener(null);
            }
          } else {
            HttpClient.getInstance().setListener(this);
          }
        }
        // The toolbar mode is applied per map type only after loading; any type other than 3D and
        // vector gets the 2D mode.
        if (!loading) {
          Kind t = map.getMapType();

          if (t == Kind.MAP_TYPE_3D)
            applyMode3D();
          else if (t == Kind.MAP_TYPE_VECTOR)
            applyModeVector();
          else
            applyMode2D();

        }

        lastMap = s;
        startController();
      }

    }
  }

  @Override
  public String toString() {
    return "GuiLayer " + map;
  }

  @Override
  public int getCount() {
    return buttonBar.getTotalHeight();
  }

  public int currentZoom() {
    // Without a map the zoom is reported as 1.
    return map != null ? map.currentZoom() : 1;
  }

  @Override
  public void showStatus(boolean spinnerVisible, String text) {
    DisplayController2.setTicker(spinnerVisible, text);
  }

  @Override
  public void showTitle(String title2, int flags) {
    infoOverlay.showNotification(title2, flags);
  }

  /**
   * The menu is built once. The first call loads the map list in the background and, in the
   * callback, builds routeMenu from the list, category filter, search options and layer menu, then
   * shows it. Later calls refresh and reshow that menu until reset disposes it.
   */
  @Override
  public void showMap() {

    if (routeMenu != null) {
      updateMenu();
      setListener(routeMenu);
    }
    else {
    showStatus(true, StringTable.loading);

    Receiver<MapListScreen> mapFilter= new Receiver<MapListScreen>() {
      @Override
      public void accept(final MapListScreen s) {
        showStatus(false, StringTable.loading);
        final SourceProvider systemDefaultCriteria = map.getSourceProvider();
        final MapItemOverlay m = createMenu(systemDefaultCriteria);

        // Choosing a map refreshes the layer menu's tracks and the map menu from the now current
        // map.
        s.withSelectionListener(new Receiver<MapDescriptor2>() {
          @Override
          public void accept(MapDescriptor2 description) {
            if (map != null) {
              m.updateTracks(menuItems, map.getSourceProvider());

              updateMenu();

            }
          }
        });

        s.onTitleChanged(VersionInfo.getProductName());
        m.onTitleChanged(VersionInfo.getProductName());

        routeMenu = new MapMenu(s,
            createSettingsLayer(PoiManager.getInstance()),
            createPositionLayer(TourSearchManager.getInstance()), m);
        setListener(routeMenu);
      }
    };

    loadMapAsync(mapFilter);
    }
      
  }

  public void zoomOut() {
    map.zoomOut();
  }

  @Override
  public int getCapacity() {
    return 0;
  }

  /**
   * Builds the list of maps for the map menu, reloads the maps in the background and hands the
   * list to the callback once they are read. Choosing a map in the list switches this view to it.
   */
  public void loadMapAsync(final Receiver<MapListScreen> callbackRef) {
    final MapListScreen list = new MapListScreen(AppContext.getApp(), false, false) {
      @Override
      public MapDescriptor2 getSelectedMap() {
        return map != null ? map.getDescriptor() : null;
      }

      @Override
      public void prepareMap(MapDescriptor2 m) throws Exception {
        // The map on show stays open; loading the list asks for it again.
        if (m != null && m != getSelectedMap()) {
          AppContext.getApp().switchMap(m, map != null ? map.getCameraState() : null, Kind.MAP_TYPE_FROM_DESCRIPTOR);
        }
      }

      @Override
      public void onMapChanged(MapDescriptor2 item) {
      }

      @Override
      public void onMapLoaded(MapDescriptor2 item) {
        if (map != null) {
          map.refresh(true);
        }
      }

      @Override
      public void onLoadComplete() {
        // Once loading completes, the open layer is hidden.
        hideLayerAsync();
      }

      @Override
      public void loadInBackground() {
        reloadMaps(2, null);
      }
    };
    // The callback gets the list only after the background reload has finished.
    list.reloadMapsInBackground(0, new Runnable() {
      @Override
      public void run() {
        callbackRef.accept(list);
      }
    });
  }

  @Override
  public int getLayerZPosition() {
    return 2;
  }

  @Override
  public void setZoom(int direction) {
  }

  @Override
  public boolean isVisible() {
    // Visibility and zoomed-in state both report only whether this layer is showing.
    return isShowing();
  }

  @Override
  public boolean isZoomedIn() {
    return isShowing();
  }

  @Override
  public boolean isTracking() {
    return infoOverlay.isTracking();
  }

  /**
   * Redraws after the map's view or tracking state changed.
   */
  @Override
  public void reset3() {
    startController();
  }

  @Override
  public void invalidate() {
    startController();
  }

  @Override
  public void setDialogOpen(boolean open) {
    // Only stores the flag; nothing in this view reads touchBlocked.
    touchBlocked = open;
  }

  @Override
  public void saveTrack() {
    app.navigation.TrackManagementDialog.saveCurrentTrack();
  }

  @Override
  public void openScreen(app.history.BrowserScreen screen) {
    screen.showPopup(null);
  }

  @Override
  public void onMapLoaded(MapLayer2D map, boolean loading) {
    // Treats a loaded 2D layer like any other map passed to setMap.
    setMap(map, loading);
  }

  @Override
  public void onPositionChanged(Coordinate position) {
    centerOn(position);
  }

}
