package app.tour.search;

import ui.lcdui.core.Command;
import ui.lcdui.core.CommandListener;
import ui.lcdui.core.Displayable;
import ui.lcdui.core.Form;
import ui.lcdui.core.Image;
import ui.lcdui.core.ItemList;
import ui.lcdui.core.Ticker;

import java.io.IOException;

import lib.core.geo.Location;
import lib.core.net.AuthException;
import app.track.Track;
import app.track.TrackPoint;
import lib.core.track.tour.TourInfo;
import lib.core.util.ArrayVector;
import lib.core.util.ErrorReporter;
import app.util.Task;
import lib.core.util.Tasks;
import app.core.observable.ChangeListener;

import app.gps.GpsLocation;
import app.library.TourLibrary;
import app.main.Application;
import app.main.Dialogs;
import device.info.DeviceInfo;
import app.util.ImageLoader;
import app.core.UsageStats;
import tour.search.TourFormatter;
import app.web.tours.TourIcons;
import app.web.tours.TourSearchQuery;
import app.web.tours.filter.SearchFilterPanel;
import app.web.tours.service.TourSearchResult;
import app.web.tours.service.TourSearchService;

import device.info.DeviceInfo;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.PagerList;
import shared.onyx.microedition.lcdui.VisibilityEvent;
import shared.onyx.microedition.lcdui.Widget;

import fendelor.apps.common.AccountDialog;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrialTimer;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.Switch;
import app.map4.MapCatalog;
import app.map4.MapMode;
import app.map4.MapPoint;
import fendelor.map.sources.MapLayer;
import fendelor.map.sources.MapSource;
import fendelor.map.sources.MapSources;

public class TourSearchScreen extends Form implements CommandListener, Runnable {

  private static TourSearchResult lastResult;
  private static final Command SEARCH = new Command(StringTable.jc, 4, 2);
  private static final Command OPTIONS = new Command(StringTable.kc, 1, 3);
  private static final Command BACK = Application.BACK;
  private static final Command SHOW_ON_MAP = new Command(StringTable.Em, 5, 6);
  private static final Command SAVE = new Command(StringTable.k8, 5, 6);
  public static boolean fromSearchForm = true;
  private SearchFilterPanel filterPanel;
  private ArrayVector<TourInfo> results;
  private Command[] itemCommands = {TourSearchScreen.SHOW_ON_MAP, TourSearchScreen.SAVE};
  private boolean loading = false;
  private Ticker ticker = new Ticker("...");
  private TourSearchScreen self = this;
  public LocationUpdater locationUpdater = new LocationUpdater(this);
  private int mode;
  private Location location;

  public TourSearchScreen(int mode) {
    super(StringTable.Cm);
    setTicker(null);
    self = this;
    this.mode = mode;
    AppHost app = ToursModule.app;
    if (app != null && app.getMapView() != null) {
      location = ToursModule.app.getMapView().getCenter();
    }
    addCommand(SEARCH);
    addCommand(BACK);
    setCommandListener(this);
    buildForm();
  }

  private void searchAtLocation() {
    // No ticker means no search is running; without a map centre or fix there is nothing to search
    // around.
    if (getTicker() == null && location != null) {
      ticker.setString(StringTable.Q0);
      self.setTicker(ticker);
      // The query is saved before the search so it can be restored when the form is rebuilt.
      storeQuery();
      search(buildQuery());
    }
  }

  private void search(TourSearchQuery query) {
    if (self.getTicker() == null) {
      ticker.setString(StringTable.Q0);
      self.setTicker(ticker);
    }
    ItemList list = ToursModule.instance.resultList;
    if (list != null) {
      list.setTicker(ticker);
    }
    Tasks.start(new Task() {
      @Override
      public void execute() throws IOException {
        // The result is kept in a static field so showLastResults can show it again after this
        // screen is gone.
        TourSearchScreen.lastResult = TourSearchService.getInstance().search(query);
        ToursModule.app.getPanels().getSearchPanel().refresh();
      }

      @Override
      public void onFinished() {
        TourSearchScreen screen = TourSearchScreen.this;
        // Restores this screen as the command listener once the search task ends.
        screen.setCommandListener(screen.self);
        TourSearchScreen.this.self.setTicker(null);
        ItemList list = ToursModule.instance.resultList;
        if (list != null) {
          list.setTicker(null);
        }
        Throwable failure = error;
        if (failure == null) {
          TourSearchScreen.this.showResults(TourSearchScreen.lastResult);
          TourSearchScreen.fromSearchForm = true;
        } else {
          // An authentication failure opens the required account dialog, and the error is still
          // reported below.
          if (failure instanceof AuthException) {
            AppHost mainApp = AppContext.getApp();
            AccountDialog dialog = new AccountDialog();
            dialog.setRequired(true);
            mainApp.showAccountDialog(dialog);
          }
          error.printStackTrace();
          // Mode 1 uses its own error message; every other mode shares the second one.
          if (TourSearchScreen.this.mode == 1) {
            ErrorReporter.showError(StringTable.vj, error);
          } else {
            ErrorReporter.showError(StringTable.wj, error);
          }
        }
      }
    });
  }

  private void buildForm() {
    deleteAll();
    // The panel is created once and kept, so the filter choices survive a rebuild.
    if (filterPanel == null) {
      filterPanel = new SearchFilterPanel(TourSearchService.getInstance(), true, true);
    }
    filterPanel.appendTo(this);
    restoreQuery();
  }

  private void showResults(TourSearchResult result) {
    prepareList();
    fillList(ToursModule.instance.resultList, result.getTours());
    showResultList();
  }

  private void showResultList() {
    if (fromSearchForm) {
      Application.getDisplay().setCurrent(ToursModule.instance.resultList);
    }
  }

  private void storeQuery() {
    TourSearchService.getInstance().storeQuery(buildQuery());
  }

  private ListItem createItem(boolean licensed, TourInfo tour) {
    Image icon;
    // A tour that is not free and has no licence gets the locked variant of its category icon.
    if (!tour.isFree() && !licensed) {
      icon = TourIcons.getIcon(tour.category, true);
    } else {
      icon = TourIcons.getIcon(tour.category, false);
    }
    // Falls back to a generic waypoint icon when the category has none.
    Image image = icon == null ? ImageLoader.load("wp.svg") : icon;
    Location here = location;
    Location start;
    String distance;
    if (here != null && (start = tour.startLocation) != null) {
      // Whole kilometres, rounded down: 12,800 m gives "12km".
      int km = (int) (here.distanceTo(start) / 1000.0);
      distance = "\n" + StringTable.P0 + " " + km + "km";
    } else {
      distance = "";
    }
    // difficulty and rating are passed shifted up by one, so a value of 0 becomes 1.
    ListItem item = new ListItem(tour.name, image, TourFormatter.describe(tour) + distance, tour.difficulty + 1, tour.rating + 1);
    item.commands = itemCommands;
    return item;
  }

  private void fillList(PagerList list, ArrayVector<TourInfo> tours) {
    boolean licensed = TrialTimer.isUnlocked(0);
    if (tours.size() > 0) {
      for (TourInfo tour : tours) {
        list.addItem(createItem(licensed, tour));
      }
    } else {
      list.append(StringTable.rc, null);
    }
    // The first row is selected only when there are at least two rows; an empty result leaves just
    // the message row.
    if (list.size() > 1) {
      ToursModule.instance.resultList.setSelectedIndex(0, true);
    }
    results = tours;
  }

  private TourSearchQuery buildQuery() {
    TourSearchQuery query = filterPanel.getQuery();
    query.setLocation(location);
    query.language = DeviceInfo.instance.getLanguage();
    return query;
  }

  public static boolean hasResults() {
    TourSearchResult result = lastResult;
    return result != null && result.getTours().size() > 0;
  }

  private void prepareList() {
    String title = StringTable.q0;
    ToursModule module = ToursModule.instance;
    ItemList list = module.resultList;
    if (list != null) {
      list.clear();
    } else {
      // The result list belongs to the module and outlives this screen; it is cleared and reused
      // when it exists, otherwise created once with these overrides.
      module.resultList = new PagerList(title, 241) {
        @Override
        public void onVisibilityChanged(VisibilityEvent event) {
          // Follow location updates only while the list is shown
          if (event == VisibilityEvent.SHOWN && TourSearchScreen.this.locationUpdater != null) {
            // Removing first keeps the same updater from being registered twice when the list is
            // shown again; LocationUpdater's equals and hashCode make any two instances match, so
            // the remove also drops an updater left by an earlier screen.
            AppContext.getApp().getLocationManager().removeListener(TourSearchScreen.this.locationUpdater);
            AppContext.getApp().getLocationManager().addListener(TourSearchScreen.this.locationUpdater);
          }
          if (event == VisibilityEvent.HIDDEN && TourSearchScreen.this.locationUpdater != null) {
            AppContext.getApp().getLocationManager().removeListener(TourSearchScreen.this.locationUpdater);
            // Hiding the list also takes this screen off the display and returns to the main
            // screen.
            TourSearchScreen.this.hide();
          }
        }

        @Override
        public String getIconName() {
          return "pager_toursearch.svg";
        }

        @Override
        public String getWidgetId() {
          return "tourswidget";
        }
      };
    }
    // Listener, mode and menu commands are set every time because the list may have been made by
    // an earlier screen.
    ToursModule.instance.resultList.setListener(this);
    ToursModule.instance.resultList.setMode(1);
    ToursModule.instance.resultList.addMenuCommand(BACK);
    ToursModule.instance.resultList.addMenuCommand(OPTIONS);
  }

  private static boolean isLocked(TourInfo tour) {
    return !tour.isFree() && !TrialTimer.isUnlocked(0);
  }

  private static boolean isCurrentTrack(LoadedTour loaded) {
    Track current = ToursModule.app.getTrack().getActive();
    return current != null && current.getName() != null && current.getName().equals(loaded.track.getName());
  }

  private void restoreQuery() {
    filterPanel.setQuery(TourSearchService.getInstance().getLastQuery());
  }

  private void loadTour(TourInfo tour, boolean save, boolean showOnMap) {
    if (tour != null) {
      Tasks.start(new Task() {
        private void showProgress(Displayable displayable, String message) {
          TourSearchScreen.this.loading = message != null;
          if (fendelor.apps.common.DeviceInfo.getInstance().hasFlag(512)) {
            if (message != null) {
              displayable.setTicker(new Ticker(message));
            } else {
              displayable.setTicker(null);
            }
          } else if (message != null) {
            Application.showStatus(true, message);
          } else {
            Application.showStatus(false, null);
          }
        }

        @Override
        public void onStart() {
          showProgress(ToursModule.instance.resultList, StringTable.R0);
        }

        @Override
        public void execute() throws Exception {
          LoadedTour loaded = TourSearchService.getInstance().load(tour);
          if (loaded == null) {
            throw new Exception("Load Failed!");
          }
          boolean show = showOnMap;
          boolean mapAvailable = true;
          // The new track gets focus when the user asked for the map, is picking several tours,
          // the tour is not free without the licence, or it is the track already active.
          boolean focus = show || ToursModule.instance.resultList.isMultiSelect() || TourSearchScreen.isLocked(tour) || TourSearchScreen.isCurrentTrack(loaded);
          if (save) {
            new TourLibrary(AppContext.getApp().getStorage()).add(new TourInfo(loaded.track.toTourData()));
          } else {
            TrackPoint start = loaded.track.getPoint(0);
            loaded.track.category = tour.category;
            if (!Application.isMapUnavailable()) {
              MapLayer layer = ToursModule.app.getMapView().getMapLayer();
              boolean covered;
              // A start point inside the current map layer needs no map switch, so source stays
              // null and the view is left as it is.
              if (layer != null && layer.contains(start)) {
                covered = true;
              } else {
                covered = false;
              }
              MapSource source;
              if (!covered) {
                // Without layer coverage, first try a catalog map for the track's region and
                // bounds, then any source of type 3 covering the start point; if neither is found
                // the load fails with a message.
                MapCatalog.Region region = MapCatalog.findRegion(loaded.track.getRegionName(), loaded.track.getBounds());
                if (region != null) {
                  source = MapCatalog.getMap(region);
                  if (source != null) {
                    covered = true;
                  }
                } else {
                  source = null;
                }
                if (!covered) {
                  MapSource[] sources = MapSources.findCovering(MapSources.byType(3), start);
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
              // The active track set is cleared before the tour is added, so only the loaded tour
              // is shown.
              AppContext.getApp().getTrack().clear();
              if (source != null) {
                AppContext.getApp().showMap(source, MapPoint.from(start), MapMode.Type.MAP_TYPE_2D);
              }
              try {
                // Short pause after switching the map before the track is added; an interruption
                // is ignored.
                Thread.sleep(50L);
              } catch (Exception e) {}
              loaded.track.setName(tour.name);
              ToursModule.app.getTrack().addTrack(loaded.track, focus, Switch.ENABLED);
              Application.showStatus(false, null);
              Application.instance.mainScreen.refresh();
            }
          }
        }

        @Override
        public void onFinished() {
          showProgress(ToursModule.instance.resultList, null);
          Throwable failure = error;
          if (failure != null) {
            ErrorReporter.showWarning(StringTable.yj, failure);
            error.printStackTrace();
            if (error instanceof IOException) {
              // Retrying runs this same task object again, so save, showOnMap and the tour are
              // kept.
              Task retryTask = this;
              Dialogs.confirm(StringTable.Fm, StringTable.Gm, new CommandListener() {
                @Override
                public void commandAction(Command command, Displayable displayable) {
                  TourSearchScreen.this.hide();
                  if (command == Dialogs.YES) {
                    Tasks.start((Task) retryTask);
                  }
                }
              });
              // Returning here leaves the screen open while the confirm dialog waits for an
              // answer; the dialog's handler hides the screen either way.
              return;
            }
          }
          // Small screens return to the main screen after every load that did not end in an I/O
          // error.
          if (DeviceInfo.instance.isSmallScreen()) {
            TourSearchScreen.this.hide();
          }
        }
      });
      UsageStats.getInstance().tourLoadCount++;
    }
  }

  public void setLocation(Location location) {
    // A null location is ignored and the previous one stays in use.
    if (location != null) {
      this.location = location;
      searchAtLocation();
    }
  }

  @Override
  public void commandAction(Command command, Displayable displayable) {
    try {
      if (command == BACK) {
        // Back from the result list goes to the search form only when the list was opened from it;
        // otherwise the screen closes and the shared list is dropped, so the next search builds a
        // new one.
        if (displayable == ToursModule.instance.resultList && fromSearchForm) {
          Application.getDisplay().setCurrent(self);
        } else {
          hide();
          ToursModule.instance.resultList = null;
        }
        setTicker(null);
        storeQuery();
      } else if (command == SEARCH) {
        // SEARCH searches again at the current location; nothing happens while a search is running
        // or when no location is known.
        setLocation(location);
      } else if (command == OPTIONS) {
        ToursModule.openOptions();
      } else if (displayable == ToursModule.instance.resultList) {
        // While a tour is loading, selections on the list are ignored so that two loads never run
        // at once.
        if (loading) {
          return;
        }
        int selected = ToursModule.instance.resultList.getSelectedIndex();
        if (selected >= 0) {
          boolean save = command == SAVE;
          boolean showOnMap = command == SHOW_ON_MAP;
          // The list index maps straight onto results, which holds only when every tour was added
          // as one item; with no tours the list shows a single message row and results is empty.
          loadTour(results.elementAt(selected), save, showOnMap);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean showLastResults() {
    if (hasResults()) {
      // Shown from stored results, so a later back leaves the screen instead of returning to the
      // form.
      fromSearchForm = false;
      showResults(lastResult);
      return true;
    }
    return false;
  }

  @Override
  public void hide() {
    setTicker(null);
    Application.getDisplay().setCurrent(Application.getInstance().mainScreen);
  }

  @Override
  public void run() {
    setTicker(null);
  }

  static class LocationUpdater implements ChangeListener<Location> {
    private TourSearchScreen screen;

    public LocationUpdater(TourSearchScreen screen) {
      this.screen = screen;
    }

    @Override
    public void changed(Location location) {
      ToursModule module = ToursModule.instance;
      if (module != null) {
        ItemList list = module.resultList;
        if (list != null) {
          Widget widget = list.getWidget();
          // Re-run the search for new GPS fixes while the widget is visible
          if (location instanceof GpsLocation && widget != null && widget.getVisibleMode() > 0) {
            Application.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // A GPS-driven search must not switch the display to the result list;
                // showResultList only does that when fromSearchForm is true.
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
      // Every LocationUpdater equals every other one (and any object whose toString is
      // "SearchLoc"), so a listener collection can never hold more than one of them.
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
