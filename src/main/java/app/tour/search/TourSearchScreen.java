/*
 * Runs a tour search dialog: a filter form built from a settings panel, a background search whose
 * results fill a shared pager list, and loading of a chosen tour onto the map. Search settings are
 * stored in and restored from the search manager singleton, and the last result is kept in a
 * static field so the list can be shown again without a new search. The list lives in
 * TrackSearch.instance.screen, which this class creates, clears and nulls. The static
 * fromSearchForm flag decides whether a finished search switches the display to that list and
 * where BACK leads. While the list is shown, a location listener repeats the search for each new
 * GPS fix if the widget is visible.
 */
package app.tour.search;

import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.WidgetContract;
import app.ui.ActionDialog;
import app.ui.BitmapImage;
import shared.onyx.microedition.lcdui.ItemWidget;
import app.ui.ProgressToast;

import java.io.IOException;

import app.geo.Coordinate;
import lib.core.net.AuthException;
import app.track.Track;
import app.track.TrackPoint;
import app.tour.Tour;
import app.util.ObjectList;
import app.util.Logger2;
import app.util.Task;
import app.util.TaskExecutor;
import app.core.observable.ChangeListener;

import app.gps.GpsLocation;
import app.history.EntryOpener;
import app.profile.ActivityType;
import app.ui2.DisplayController2;
import app.ui2.Alerts;
import device.info.DeviceInfo;
import app.core.IconLoader;
import app.core.UsageStats;
import tour.search.TourFormatter;
import tour.search.TourSearchSettings;
import app.search.SearchResult;
import app.search.TourSearchManager;

import device.info.DeviceInfo;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.PagerList;
import shared.onyx.microedition.lcdui.VisibilityEvent;
import shared.onyx.microedition.lcdui.Widget;

import account.ui.AccountSettingsScreen;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrialTimer;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.Switch;
import app.map4.MapDownloader;
import app.map4.MapView2;
import app.map4.MapMarker;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;

/**
 * Serves as the command listener for both the form and the result list; run() only clears the
 * ticker.
 */
public class TourSearchScreen extends ActionDialog implements ActionListener, Runnable {

  /**
   * Shared by all instances: written by the search task, read by hasResults and showLastResults.
   */
  private static SearchResult lastResult;
  private static final ActionLabel SEARCH = new ActionLabel(StringTable.jc, 4, 2);
  private static final ActionLabel OPTIONS = new ActionLabel(StringTable.kc, 1, 3);
  private static final ActionLabel BACK = WidgetContract.DEFAULT_ITEM;
  private static final ActionLabel SHOW_ON_MAP = new ActionLabel(StringTable.Em, 5, 6);
  private static final ActionLabel SAVE = new ActionLabel(StringTable.k8, 5, 6);
  /**
   * True after a search completes; set false by showLastResults and by location-driven searches,
   * so showResultList leaves the display alone and hiding the list also hides this screen.
   */
  public static boolean fromSearchForm = true;
  private app.search.settings.TourSearchSettings filterPanel;
  private ObjectList<Tour> results;
  /**
   * One array shared by every list item; onItemAction tells SAVE and SHOW_ON_MAP apart by
   * identity.
   */
  private ActionLabel[] itemCommands = {TourSearchScreen.SHOW_ON_MAP, TourSearchScreen.SAVE};
  /**
   * True while a tour load shows progress; onItemAction ignores list commands meanwhile.
   */
  private boolean loading = false;
  private ProgressToast ticker = new ProgressToast("...");
  private TourSearchScreen self = this;
  public LocationUpdater locationUpdater = new LocationUpdater(this);
  /**
   * Only chooses which error message a failed search logs (1 versus any other value).
   */
  private int mode;
  /**
   * Starts at the map centre; used for the query position and the distance shown per tour.
   */
  private Coordinate location;

  public TourSearchScreen(int mode) {
    super(StringTable.Cm);
    setTicker(null);
    self = this;
    this.mode = mode;
    AppHost app = TrackSearch.app;
    // Without an app or map view the location stays null, and searchAtLocation does nothing until
    // setLocation supplies one.
    if (app != null && app.getMapView() != null) {
      location = TrackSearch.app.getMapView().getCenter();
    }
    addCommand(SEARCH);
    addCommand(BACK);
    setCommandListener(this);
    buildForm();
  }

  /**
   * A non-null ticker means a search is already running, so a second one is not started; the query
   * is stored before searching so the form can be restored later.
   */
  private void searchAtLocation() {
    if (getTicker2() == null && location != null) {
      ticker.setMessage(StringTable.Q0);
      self.setTicker(ticker);
      storeQuery();
      search(buildQuery());
    }
  }

  /**
   * The query is built by the caller; init runs the search and records lastResult, and complete
   * clears the tickers on the form and the list before showing results or reporting the error.
   */
  private void search(TourSearchSettings query) {
    if (self.getTicker2() == null) {
      ticker.setMessage(StringTable.Q0);
      self.setTicker(ticker);
    }
    ItemWidget list = TrackSearch.instance.screen;
    if (list != null) {
      list.setTicker(ticker);
    }
    TaskExecutor.executeDefault(new Task() {
      @Override
      public void init() throws IOException {
        TourSearchScreen.lastResult = TourSearchManager.getInstance().search(query);
        TrackSearch.app.refreshUi();
      }

      @Override
      public void complete() {
        TourSearchScreen screen = TourSearchScreen.this;
        screen.setCommandListener(screen.self);
        TourSearchScreen.this.self.setTicker(null);
        ItemWidget list = TrackSearch.instance.screen;
        if (list != null) {
          list.setTicker(null);
        }
        Throwable failure = error;
        if (failure == null) {
          TourSearchScreen.this.showResults(TourSearchScreen.lastResult);
          // Reset only after showResults has read the old value, so a location-driven search
          // refreshes the list without switching screens, and later searches switch again.
          TourSearchScreen.fromSearchForm = true;
        } else {
          // An authentication failure also opens the account settings before the error is logged.
          if (failure instanceof AuthException) {
            AppHost mainApp = AppContext.getApp();
            AccountSettingsScreen.open(mainApp.getLocationProvider());
          }
          error.printStackTrace();
          if (TourSearchScreen.this.mode == 1) {
            Logger2.error(StringTable.vj, error);
          } else {
            Logger2.error(StringTable.wj, error);
          }
        }
      }
    });
  }

  private void buildForm() {
    clearItems();
    // The panel is created once and reused; clearItems removes the form's items, loadSettings adds
    // them back, then restoreQuery fills them.
    if (filterPanel == null) {
      filterPanel = new app.search.settings.TourSearchSettings(TourSearchManager.getInstance(), true, true);
    }
    filterPanel.loadSettings(this);
    restoreQuery();
  }

  private void showResults(SearchResult result) {
    // prepareList must run first: it creates or clears the list that fillList appends to.
    prepareList();
    fillList(TrackSearch.instance.screen, result.getResults());
    showResultList();
  }

  private void showResultList() {
    if (fromSearchForm) {
      DisplayController2.getScreen().setCurrent(TrackSearch.instance.screen);
    }
  }

  private void storeQuery() {
    TourSearchManager.getInstance().setSearchSettings(buildQuery());
  }

  private ListItem createItem(boolean licensed, Tour tour) {
    BitmapImage icon;
    // Tours that are neither favourites nor covered by an unlocked licence get the alternate icon
    // variant.
    if (!tour.isFavorite() && !licensed) {
      icon = IconLoader.getIconVariant(tour.category, true);
    } else {
      icon = IconLoader.getIconVariant(tour.category, false);
    }
    // Falls back to the generic waypoint icon when no category icon exists.
    BitmapImage image = icon == null ? IconLoader.getIcon("wp.svg") : icon;
    Coordinate here = location;
    Coordinate start;
    String distance;
    if (here != null && (start = tour.schedule) != null) {
      // The distance is divided by 1000 and truncated by the int cast, so 2750 becomes 2 km and
      // anything under 1000 shows 0 km.
      int km = (int) (here.distanceTo(start) / 1000.0);
      distance = "\n" + StringTable.P0 + " " + km + "km";
    } else {
      distance = "";
    }
    // The difficulty, shifted up by one so a value of 0 becomes 1, gives both the stars and the
    // difficulty label.
    ListItem item = new ListItem(tour.name, image, TourFormatter.describe(tour) + distance, tour.difficulty + 1, tour.difficulty + 1);
    item.actions = itemCommands;
    return item;
  }

  private void fillList(ItemWidget list, ObjectList<Tour> tours) {
    // An empty result adds one placeholder item in place of tours.
    boolean licensed = TrialTimer.isUnlocked(0);
    if (tours.size() > 0) {
      for (Tour tour : tours) {
        list.addModel(createItem(licensed, tour));
      }
    } else {
      list.appendItem(StringTable.rc, null);
    }
    // The list was cleared in prepareList, so the first entry is selected only when more than one
    // item was added.
    if (list.size() > 1) {
      TrackSearch.instance.screen.selectItem(0, true);
    }
    // Kept so a list index maps straight to a tour in onItemAction.
    results = tours;
  }

  private TourSearchSettings buildQuery() {
    TourSearchSettings query = filterPanel.buildSettings();
    // The position may be null when no location is known.
    query.setPosition(location);
    query.language = DeviceInfo.instance.getLanguage();
    return query;
  }

  public static boolean hasResults() {
    SearchResult result = lastResult;
    // False when no search has finished yet or the last one returned nothing.
    return result != null && result.getResults().size() > 0;
  }

  private void prepareList() {
    String title = StringTable.q0;
    TrackSearch module = TrackSearch.instance;
    ItemWidget list = module.screen;
    // An existing list is cleared and reused; otherwise a new pager list is created with its own
    // visibility handling.
    if (list != null) {
      list.clear();
    } else {
      module.screen = new PagerList(title, 241) {
        @Override
        public void onVisibilityChanged(VisibilityEvent event) {
          // Follow location updates only while the list is shown
          if (event == VisibilityEvent.SHOWN && TourSearchScreen.this.locationUpdater != null) {
            // Removing before adding keeps a single registration when SHOWN arrives more than
            // once.
            AppContext.getApp().getLocationHistory().removeListener(TourSearchScreen.this.locationUpdater);
            AppContext.getApp().getLocationHistory().addListener(TourSearchScreen.this.locationUpdater);
          }
          if (event == VisibilityEvent.HIDDEN && TourSearchScreen.this.locationUpdater != null) {
            AppContext.getApp().getLocationHistory().removeListener(TourSearchScreen.this.locationUpdater);
            // Hiding a list that was not opened from the search form also takes this screen off
            // the display and returns to the main screen.
            if (!TourSearchScreen.fromSearchForm) {
              TourSearchScreen.this.hide();
            }
          }
        }

        @Override
        public String getIconName3() {
          return "pager_toursearch.svg";
        }

        @Override
        public String getWidgetId() {
          return "tourswidget";
        }
      };
    }
    // Listener, layout and commands are set on every call, for both new and reused lists.
    TrackSearch.instance.screen.setListener(this);
    TrackSearch.instance.screen.setLayoutMode(1);
    TrackSearch.instance.screen.addCommand(BACK);
    TrackSearch.instance.screen.addCommand(OPTIONS);
  }

  private static boolean isLocked(Tour tour) {
    // A tour counts as locked when it is not a favourite and no licence is unlocked.
    return !tour.isFavorite() && !TrialTimer.isUnlocked(0);
  }

  private static boolean isCurrentTrack(TrackDownloader loaded) {
    Track current = TrackSearch.app.getTrack().getCurrentTrack();
    // Tracks are matched by name only; a missing current track or name gives false.
    return current != null && current.getName() != null && current.getName().equals(loaded.track.getName());
  }

  private void restoreQuery() {
    filterPanel.applySettings(TourSearchManager.getInstance().getSearchSettings());
  }

  /**
   * A null tour is ignored; the usage counter goes up when the load is scheduled, whatever its
   * outcome.
   */
  private void loadTour(Tour tour, boolean save, boolean showOnMap) {
    if (tour != null) {
      TaskExecutor.executeDefault(new Task() {
        private void showProgress(WidgetContract displayable, String message) {
          TourSearchScreen.this.loading = message != null;
          // Device flag 512 selects a ticker on the list itself instead of the global display
          // ticker.
          if (fendelor.apps.common.DeviceInfo.getInstance().hasFlag(512)) {
            if (message != null) {
              displayable.setTicker(new ProgressToast(message));
            } else {
              displayable.setTicker(null);
            }
          } else if (message != null) {
            DisplayController2.setTicker(true, message);
          } else {
            DisplayController2.setTicker(false, null);
          }
        }

        @Override
        public void start() {
          showProgress(TrackSearch.instance.screen, StringTable.R0);
        }

        @Override
        public void init() throws Exception {
          TrackDownloader loaded = TourSearchManager.getInstance().loadTour(tour);
          // A null download is turned into an exception so complete reports it.
          if (loaded == null) {
            throw new Exception("Load Failed!");
          }
          boolean show = showOnMap;
          boolean mapAvailable = true;
          // The added track gets focus when showing on the map, in multi-select mode, for a locked
          // tour, or when it matches the current track by name.
          boolean focus = show || TrackSearch.instance.screen.isMultiSelect() || TourSearchScreen.isLocked(tour) || TourSearchScreen.isCurrentTrack(loaded);
          // Saving opens the downloaded tour's directory and skips all map handling.
          if (save) {
            new EntryOpener(AppContext.getApp().getDisplayInfo()).openTour(new Tour(loaded.track.getDirectory()));
          } else {
            // The first track point decides map coverage and is where a switched map is centred.
            TrackPoint start = loaded.track.getPoint(0);
            loaded.track.setActivityType(ActivityType.fromId(tour.activityIndex));
            if (TrackSearch.app.getMapView() != null) {
              MapDescriptor2 layer = TrackSearch.app.getMapView().getCurrentMap();
              boolean covered;
              // When the current map contains the start, no other map is needed and source stays
              // null.
              if (layer != null && layer.contains(start)) {
                covered = true;
              } else {
                covered = false;
              }
              MapDescriptor2 source;
              if (!covered) {
                // Without layer coverage, first try a catalog map whose sections hold the track's
                // start and end, then any source of type 3 covering the start point; if neither is
                // found the load fails with a message.
                MapDownloader.MapEntry region = MapDownloader.findMapEntry(start, loaded.track.getEndPoint());
                if (region != null) {
                  source = MapDownloader.openMap(region);
                  if (source != null) {
                    covered = true;
                  }
                } else {
                  source = null;
                }
                if (!covered) {
                  // Example: a catalog region was found but openMap returned null, so the first
                  // type 3 map covering the start is used; if that list is empty or its first
                  // entry is null, the load fails.
                  MapDescriptor2[] sources = MultiMap.filterByLocation(MultiMap.listMaps(3), start);
                  if (sources != null && sources.length > 0) {
                    source = sources[0];
                    if (source == null) {
                      mapAvailable = covered;
                    }
                  } else {
                    mapAvailable = covered;
                  }
                } else {
                  mapAvailable = covered;
                }
              } else {
                mapAvailable = covered;
                source = null;
              }
              if (!mapAvailable) {
                throw new Exception(StringTable.M9);
              }
              // Existing tracks are cleared before the map switch and the new track is added.
              AppContext.getApp().getTrack().clear();
              if (source != null) {
                AppContext.getApp().switchMap(source, MapMarker.of(start), MapView2.Kind.MAP_TYPE_2D);
              }
              try {
                Thread.sleep(50L);
              } catch (Exception e) {}
              // The track takes the tour's display name before being added.
              loaded.track.setName(tour.name);
              TrackSearch.app.getTrack().addTrack(loaded.track, focus, Switch.ENABLED);
              DisplayController2.setTicker(false, null);
              DisplayController2.instance.canvas.refresh();
            }
          }
        }

        @Override
        public void complete() {
          showProgress(TrackSearch.instance.screen, null);
          Throwable failure = error;
          // Every failure is reported; only an IOException also offers a retry.
          if (failure != null) {
            Alerts.reportError(StringTable.yj, failure);
            error.printStackTrace();
            if (error instanceof IOException) {
              // The retry re-runs this same task, which reloads the same tour with the same flags.
              Task retryTask = this;
              Alerts.showAlertWithOk(StringTable.Fm, StringTable.Gm, new ActionListener() {
                @Override
                public void onItemAction(ActionLabel command, WidgetContract displayable) {
                  // The screen is hidden whichever button is chosen; the early return skips the
                  // small-screen hide below.
                  TourSearchScreen.this.hide();
                  if (command == Alerts.okCommand) {
                    TaskExecutor.executeDefault(retryTask);
                  }
                }
              });
              return;
            }
          }
          // On small screens a finished load returns to the main canvas.
          if (DeviceInfo.instance.isSmallScreen()) {
            TourSearchScreen.this.hide();
          }
        }
      });
      UsageStats.getInstance().tourLoadCount++;
    }
  }

  public void setLocation(Coordinate location) {
    // A null location is ignored, and any other location starts a new search.
    if (location != null) {
      this.location = location;
      searchAtLocation();
    }
  }

  @Override
  public void onItemAction(ActionLabel command, WidgetContract displayable) {
    try {
      if (command == BACK) {
        // BACK on the list returns to the form only when the list came from it; otherwise the
        // screen is hidden and the list dropped, so the next showResults creates a new one.
        if (displayable == TrackSearch.instance.screen && fromSearchForm) {
          DisplayController2.getScreen().setCurrent(self);
        } else {
          hide();
          TrackSearch.instance.screen = null;
        }
        setTicker(null);
        // The form's current filters are stored on every BACK.
        storeQuery();
      } else if (command == SEARCH) {
        // Searches again at the current location; with none known, nothing happens.
        setLocation(location);
      } else if (command == OPTIONS) {
        TrackSearch.openOptions();
      } else if (displayable == TrackSearch.instance.screen) {
        if (loading) {
          return;
        }
        int selected = TrackSearch.instance.screen.getSelectedIndex();
        if (selected >= 0) {
          boolean save = command == SAVE;
          boolean showOnMap = command == SHOW_ON_MAP;
          loadTour(results.elementAt(selected), save, showOnMap);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean showLastResults() {
    if (hasResults()) {
      // Cleared so showing old results does not switch screens, and BACK or hiding the list closes
      // this screen.
      fromSearchForm = false;
      showResults(lastResult);
      return true;
    }
    return false;
  }

  @Override
  public void hide() {
    setTicker(null);
    DisplayController2.getScreen().setCurrent(DisplayController2.getInstance().canvas);
  }

  @Override
  public void run() {
    setTicker(null);
  }

  /**
   * Listens to location history and repeats the search on new GPS fixes.
   */
  static class LocationUpdater implements ChangeListener<Coordinate> {
    private TourSearchScreen screen;

    public LocationUpdater(TourSearchScreen screen) {
      this.screen = screen;
    }

    @Override
    public void changed(Coordinate location) {
      TrackSearch module = TrackSearch.instance;
      if (module != null) {
        ItemWidget list = module.screen;
        if (list != null) {
          Widget widget = list.getWidget();
          // Re-run the search for new GPS fixes while the widget is visible
          if (location instanceof GpsLocation && widget != null && widget.getVisibleMode() > 0) {
            DisplayController2.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // Runs on the UI thread; clearing the flag keeps the refresh from switching the
                // display to the list.
                TourSearchScreen.fromSearchForm = false;
                LocationUpdater.this.screen.setLocation(location);
              }
            });
          }
        }
      }
    }

    @Override
    public boolean equals(Object other) {
      return other != null && "SearchLoc".equals(other.toString());
    }

    @Override
    public int hashCode() {
      return -512809896;
    }

    @Override
    public String toString() {
      return "SearchLoc";
    }
  }
}
