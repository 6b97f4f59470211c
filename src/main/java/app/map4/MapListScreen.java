/*
 * Shows the installed maps as a grouped list and turns list commands into map operations. loadMaps
 * and reloadMaps read the descriptors into mapDescriptors, mostly on a background task.
 * finishLoading(true, ...) then rebuilds the rows from that array, and updateItemStates redraws
 * their icons from the selection, the current position and the cache state. onItemAction
 * dispatches each command by identity against the labels in commands. Opening, deleting or
 * clearing a map goes through MapCacheTask or onTaskFinish. Subclasses supply the selected map,
 * map preparation and the callbacks those tasks fire.
 */
package app.map4;

import java.util.Hashtable;

import app.archive.PageCache;
import app.archive.Resource;
import app.archive.ResourceOpener;
import app.core.IconLoader;
import app.core.PropertyManager;
import app.core.ThreadLight;
import app.crypto.CryptoUtil;
import app.geo.Coordinate;
import app.license2.BlockIo;
import app.license2.LicensePacket;
import app.nms.SmsHandler;
import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.BitmapImage;
import app.ui.ChoiceItem;
import app.ui.ProgressToast;
import app.ui.TextButton;
import app.ui.TextInputItem;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.util.ElementId;
import app.util.ImageUtils;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.OptionSpec;
import app.util.Receiver;
import app.util.Task;
import app.util.TaskExecutor;
import app.util.TextUtils2;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ItemWidget;
import shared.onyx.microedition.lcdui.ListItem;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.DeviceInfo;
import fendelor.map.descriptor.MapDescriptor;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;
import fendelor.map.menu.MapEntry;
import fendelor.map.menu.MapTreeBuilder;

/**
 * A screen showing the list of maps, grouped, with commands to open, delete,
 * group and configure them.
 */
public abstract class MapListScreen extends ItemWidget implements
    ActionListener, MapTaskListener {

  /**
   * restore() consumes this once: when set, it clears it and runs a full loadMaps instead of only
   * rebuilding the rows.
   */
  public static boolean reloadPending;

  /**
   * Last descriptor list read by loadMaps, reloadMaps or a delete task; it is written from
   * background tasks, and finishLoading rebuilds the rows from it.
   */
  private MapDescriptor2[] mapDescriptors;

  /**
   * Rows made by the last rebuildItems, each group row followed by its map rows; updateItemStates
   * walks only these.
   */
  private ObjectList<ListItem> listItems;

  /**
   * Set by showWaitScreen and cleared only by finishLoading; while it is true, onItemAction
   * ignores every command.
   */
  private boolean loading;

  private MapGroupChooser renameDialog;

  /**
   * Optional; onTaskFinish hands it each descriptor it tried to open, on a low-priority executor.
   */
  private Receiver<MapDescriptor2> selectionListener;

  /**
   * Supplies the ActionLabels that onItemAction compares by identity, plus the row items and their
   * icons.
   */
  private MapStyles commands = new MapStyles();

  /**
   * Lets updateItemStates auto-select the selected map's row only the first time it finds it.
   */
  private boolean firstLoad = true;

  private MapListScreen self3 = this;

  /**
   * Group assignments keyed by map nickname; rebuildItems builds the tree from them and
   * updateItemStates aggregates flags per group.
   */
  private MapGroups groups = new MapGroups();

  /**
   * When true, loading and deleting never call prepareMap for the selected map.
   */
  private boolean readOnly;

  public boolean loadFailed;

  /**
   * The style value gains 128 in small mode on top of 0x65; titleStyle becomes the default
   * command, and this screen listens for its own commands.
   */
  public MapListScreen(AppHost host, boolean smallMode, boolean readOnly) {
    super(StringTable.mapsLabel, (smallMode ? 128 : 0) | 0x65);
    new ProgressToast(StringTable.saveMapArea);
    this.readOnly = readOnly;
    loadFailed = false;
    addCommand(commands.defaultStyle);
    addCommand(commands.titleStyle);
    addCommand(commands.smallStyle);
    setDefaultCommand(commands.titleStyle);
    setListener(this);
  }

  // extract the items we need
  private void rebuildItems(MapDescriptor2[] items) {
    // An empty or null descriptor array leaves the widget cleared and listItems empty.
    clear();
    ObjectList<ListItem> knownItems = new ObjectList<ListItem>();
    if (items != null) {
      ObjectList<MapEntry> list = MapTreeBuilder.buildTree(groups, items);
      for (MapEntry item : list) {
        ListItem listItem = commands.createMapItem(item);
        if (listItem != null) {
          // Children are added straight after their parent and linked to it. For example, group A
          // with maps a1 and a2 and group B with b1 gives rows A, a1, a2, B, b1.
          addModel(listItem);
          knownItems.add(listItem);
          // create entries for sub groups items
          for (MapEntry child : item.children) {
            ListItem childItem = commands.createMapItem(child);
            childItem.parent = listItem;
            addModel(childItem);
            knownItems.add(childItem);
          }
        }
      }
    }
    this.listItems = knownItems;
  }

  private MapCacheTask createActionTask(MapDescriptor2 map, boolean remove) {
    // Builds a delete task when remove is true, otherwise a clear-cache task, with this screen as
    // its listener.
    return new MapCacheTask(new MapLabel(map), remove ? MapCacheAction.Delete : MapCacheAction.ClearCache, self3) {

      @Override
      protected void afterItem(MapLabel item) throws Exception {
        // After a delete, the list is re-read and relinked and the maps hash stored before any
        // list errors are thrown, so the new list is kept even when the read reported problems.
        if (getAction() == MapCacheAction.Delete) {
          StringBuffer out = new StringBuffer();
          mapDescriptors = MultiMap.listMapsSorted(7, out);
          PropertyManager.getInstance().putString("maps_hash", "" + MultiMap.getMapsHash2());
          linkMaps(mapDescriptors);
          if (out.length() > 0) {
            throw new Exception(StringTable.mapListErrors + " " + out.toString());
          }
        }
        if (!readOnly && getSelectedMap() != null) {
          prepareMap(getSelectedMap());
        }
        // Runs after the optional prepareMap, so subclasses see the map only once it is prepared.
        self3.onMapLoaded(item.getSource());
      }

      @Override
      protected void notifyDone(boolean finished) {
        super.notifyDone(finished);
        // Only a finished delete rebuilds the rows and icons; a clear-cache leaves the rows as
        // they are.
        if (finished) {
          if (getAction() == MapCacheAction.Delete) {
            finishLoading(true, false);
            updateItemStates();
          }
        }
      }

      @Override
      protected void beforeItem(MapLabel item) {
        onMapChanged(item.getSource());
      }

      @Override
      protected void onStart(MapLabel mapItem) {
        super.onStart(mapItem);
        onLoadComplete();
      }
    };
  }

  /**
   * Asks each MultiMap for its alternate name so that it gets resolved now; the first exception
   * stops the loop and is only logged.
   */
  private void markDescriptionsLoaded(MapDescriptor2[] descriptors) {
    if (mapDescriptors != null) {
      try {
        for (MapDescriptor2 descriptor : descriptors) {
          if (descriptor instanceof MultiMap) {
            descriptor.getAlternateName(true);
          }
        }
      } catch (Exception e) {
        Logger2.logErrorDetail("enforeDescriptionOfAtlasLoaded", e);
      }
    }
  }

  /**
   * An entry's own action takes priority; otherwise the entry's map is opened through onTaskFinish
   * with no follow-up.
   */
  private void runItemAction(ListItem item) {
    MapEntry mapEntry = (MapEntry) item.data;
    Runnable action = mapEntry.getAction();
    if (action != null) {
      action.run();
    } else {
      onTaskFinish(mapEntry.card, null);
    }
  }

  /**
   * Synchronized because background task completions and UI commands both call it. Rebuilding only
   * happens when force is true, and the first row is selected only when there are more than two
   * rows.
   */
  private synchronized void finishLoading(boolean force, boolean showScreen) {
    loading = false;
    if (force) {
      rebuildItems(mapDescriptors);
      if (this.size() > 2)
        setSelected(0, false);
    }
    if (showScreen) {
      DisplayController2.getScreen().setCurrent(this);
    }
  }

  /**
   * Only MultiMaps without tags are resolved against the whole list; tagged descriptors are left
   * untouched.
   */
  private void linkMaps(MapDescriptor2[] items) {
    for (MapDescriptor2 mapDescriptor : items) {
      if (mapDescriptor.tags == null && mapDescriptor instanceof MultiMap) {
        MultiMap multiMap = (MultiMap) mapDescriptor;
        multiMap.updateFromMaps(items);
      }
    }
  }

  private boolean isSelected(MapDescriptor2 item) {
    return item.equals(getSelectedMap());
  }

  private void showMapInfo(final MapDescriptor2 descriptor) {
    // Runs off the UI thread and casts to MultiMap, so callers must pass one. The alternate name
    // is the text unless a cache file exists, in which case its name, path and decoded image are
    // shown. A failure there is logged and the alert still appears with what was gathered.
    TaskExecutor.executeDefault(new Runnable() {
      @Override
      public void run() {
        MapDescriptor2 mapDescriptor = descriptor;
        MultiMap multiMap = (MultiMap) mapDescriptor;
        String infoText = mapDescriptor.getAlternateName(true);
        String title = null;
        BitmapImage image = null;
        try {
          Resource cacheFile = multiMap.getCacheFile();
          if (cacheFile != null) {
            infoText = cacheFile.getName();
            image = cacheFile.getData() != null ? ImageUtils.decodeImage(cacheFile.getData()) : null;
            title = cacheFile.getPath();
          }
        } catch (Exception e) {
          Logger2.logErrorDetail("showMapInfo " + e.getMessage(), e);
        }
        Alerts.showPromptAlert("Informationen zur Karte", infoText, title,
            image);
      }
    });
  }

  private void showSizeForm(MapDescriptor2 mapDescriptor) {
    MapSizeForm sizeForm = new MapSizeForm((MultiMap) mapDescriptor);
    sizeForm.show9();
  }

  public void updateItemStates() {
    // Two passes: map rows are redrawn first while group rows are set aside, and then group rows
    // are redrawn from the flags collected for their group.
    if (listItems == null || listItems.size() == 0) return;
    MapDescriptor2 selectedMap = getSelectedMap();
    Coordinate position = AppContext.getApp().getMapView().getPosition();
    Hashtable flags = new Hashtable();
    ObjectList tempItems = new ObjectList();
    // Order value of the first row showing the selected map, or -1 when no row does.
    int selectedQuery = -1;
 items:
    for (ListItem item : listItems) {
      Object itemData = item.data;
      if (itemData instanceof MapEntry) {
        MapEntry entry = (MapEntry) itemData;
        MapDescriptor2 map = entry.card;
        // Rows without a map are group headers; they are handled in the second pass.
        if (map == null) {
          tempItems.add(item);
          continue items;
        }
        boolean isSelected = map.equals(getSelectedMap());
        boolean isLoaded = map.isCached();
        boolean inPosition = position != null && map.contains3(position);
        insertItem(item.order, map.getDisplayNickname(true), commands.iconFor(entry, inPosition, isSelected));
        if (isSelected && selectedQuery == -1) selectedQuery = item.order;
        
        // save flags
        String group = groups.getGroup(map.getDisplayNickname(false), map.isOverlay());
        if (group != null) {
          FlagAccumulator flag = (FlagAccumulator) flags.get(group);
          if (flag == null) {
            flag = new FlagAccumulator();
            flags.put(group, flag);
          }
          // Example: group G with m1 covering the position and m2 not gives a flag of true, so G's
          // row gets the in-position icon.
          flag.accumulate(inPosition, isLoaded);
        }
      }
    }
    
    // update the group rows
    final int numItems = tempItems.size();
    for (int i = 0; i < numItems; i++) {
      // getAt is indexed relative to startIndex, so i counts from the list's first element.
      ListItem item = (ListItem) tempItems.getAt(tempItems.startIndex(), i);
      // A group row's text is its group name and serves as the key into flags.
      String group = item.text;
      FlagAccumulator flag = (FlagAccumulator) flags.get(group);
      // A group with no map rows has no flag, so its icon stays unchanged.
      if (flag != null)
        insertItem(item.order, group, commands.iconFor((MapEntry) item.data, flag.getAnyOfFirst(), false));
    }
    
    // select the current on start
    if (firstLoad && selectedQuery != -1) {
      firstLoad = false;
      selectItem(selectedQuery, true);
    }
  }

  public abstract void onLoadComplete();

  public void refreshAsync(final boolean updateOnCompete) {
    // loadInBackground runs in init on the executor; complete calls onLoadComplete only when asked
    // to.
    TaskExecutor.executeDefault(new Task() {
      @Override
      public void init() {
        loadInBackground();
      }

      @Override
      public void complete() {
        if (updateOnCompete) {
          onLoadComplete();
        }
      }
    });
  }

  public abstract MapDescriptor2 getSelectedMap();

  public abstract void onMapLoaded(MapDescriptor2 map);

  public abstract void onMapChanged(MapDescriptor2 item);

  public abstract void prepareMap(MapDescriptor2 map) throws Exception;

  public abstract void loadInBackground();

  public void reloadMaps(int reloadFlags, Runnable postFlush) {
    // Only flag value 2 forces a full reload; any other value reloads fully only when the stored
    // maps hash differs from the current one.
    boolean refresh = reloadFlags == 2;
    groups.restore();
    PropertyManager.getInstance().putWithCallback("maps_hash", "0", OptionSpec.DEFAULT_OPTION);
    int loadedHash = PropertyManager.getInstance().getInt("maps_hash");
    int mapsHash = MultiMap.getMapsHash2();
    // Example: stored hash 0 and current hash 1234 differ, so 1234 is stored and loadMaps runs,
    // which calls postFlush at the end of its task. Otherwise the quick path below runs postFlush
    // directly on the calling thread.
    if (refresh || loadedHash != mapsHash) {
      if (loadedHash != mapsHash) {
        PropertyManager.getInstance().putString("maps_hash", "" + mapsHash);
      }
      loadMaps(false, postFlush);
    }
    else {
      // The quick path reads the list with flags 3 and skips groups, prepareMap and the row
      // rebuild.
      mapDescriptors = MultiMap.listMaps(3);
      markDescriptionsLoaded(mapDescriptors);
      linkMaps(mapDescriptors);
      if (postFlush != null)
        postFlush.run();
    }
  }

  public void reloadMapsInBackground(final int reloadFlags, final Runnable postFlush) {
    TaskExecutor.executeDefault(new Runnable() {
      @Override
      public void run() {
        try {
          // postFlush is wrapped so that it runs on the UI thread even though reloadMaps runs here
          // on a background thread.
          reloadMaps(reloadFlags, postFlush == null ? null : new Runnable() {
            @Override
            public void run() {
              DisplayController2.runOnUiThread(postFlush);
            }
          });
        } catch (Exception exception) {
          Logger2.logErrorDetail("reloadMapsInBackground", exception);
        }
      }
    });
  }

  @Override
  public void onItemAction(ActionLabel command, WidgetContract screen) {
    // Commands arriving during a load are dropped; the first four branches need no selected row,
    // and the rest need one.
    int selectedIndex = getSelectedIndex();
    if (loading)
      return;
    if (command == commands.iconStyle) {
      // Removes the group named by the selected row's label and rebuilds the list.
      groups.removeGroup(getLabel(selectedIndex));
      finishLoading(true, false);
    }
    else if (command == commands.defaultStyle) {
      onLoadComplete();
    }
    else if (command == commands.tileStyle) {
      // Refreshing through the page cache is requested only when network use is allowed.
      loadMaps(AppContext.isNetAllowed(), null);
    }
    else if (command == commands.smallStyle) {
      // Replaces the rows with the wait row and blocks commands until a later finishLoading.
      showWaitScreen();
      refreshAsync(true);
    }
    else if (selectedIndex >= 0) {
      ListItem selected = getItem(getSelectedIndex());
      final MapEntry mapEntry = (MapEntry) selected.data;
      final MapDescriptor2 descriptor = mapEntry.card;
      if (command == commands.allMapsStyle) {
        // Assigns the map's plain nickname to the chosen group and rebuilds the list.
        renameDialog = new MapGroupChooser(groups.getGroupNames()) {
          @Override
          public void onGroupSelected(String group) {
            groups.assign(group, descriptor.getDisplayNickname(false));
            self3.finishLoading(true, false);
          }

          @Override
          public void hide() {
            DisplayController2.getScreen().setCurrent(DisplayController2.getInstance().canvas);
          }
        };
        DisplayController2.getScreen().setCurrent(renameDialog);
      }
      else if (command == commands.apemapStyle) {
        // Takes the map out of its group and rebuilds the list.
        groups.removeMap(descriptor.getDisplayNickname(false));
        finishLoading(true, false);
      }
      else if (command == commands.offlineStyle || command == commands.netStyle) {
        // offlineStyle deletes and netStyle clears the cache; deleting the map currently in use is
        // refused with an alert before any task starts.
        if (command == commands.offlineStyle) {
          if (isSelected(descriptor)) {
            Alerts.showAlertWithListener(StringTable.infoHeader,
                StringTable.currentMapNotDeletable, null);
            return;
          }
        }
        createActionTask(descriptor, command == commands.offlineStyle).fetchList();
      }
      else if (command == commands.overlayStyle) {
        final ChoiceItem choice = new ChoiceItem(StringTable.mapPreScaling, 1);
        choice.appendItem(StringTable.mapPreScaling + " x1", null);
        choice.appendItem(StringTable.mapPreScaling + " x2", null);
        choice.appendItem(StringTable.mapPreScaling + " x4", null);
        // The three choices map to indices 0 to 2, which are preselected from getCount2 and
        // written back through setBigScale on yes.
        choice.setSelected(descriptor.getCount2(), true);
        ActionListener actionListener = new ActionListener() {
          WidgetContract previous = DisplayController2.getScreen().getActiveScreen();

          @Override
          public void onItemAction(ActionLabel c, WidgetContract did2) {
            if (c == Alerts.yesCommand) {
              MapListScreen.this.refreshAsync(false);
              ((MultiMap) descriptor).setBigScale(choice.getSelectedIndex());
            }
            DisplayController2.getScreen().setCurrent(DisplayController2.getInstance().canvas);
          }
        };
        Alerts.showScreen(StringTable.mapPreScaling, new app.ui.ListItem[] { choice }, null, actionListener, null, new ActionLabel[] { DisplayController2.titleStyle, Alerts.yesCommand });
      }
      else if (command == commands.layerStyle) {
        MapCommandForm.runMapCommand(AppContext.getApp(), descriptor);
      }
      else if (command == commands.allMapsTileStyle) {
        showMapInfo(descriptor);
      }
      else if (command == commands.apemapNetStyle) {
        showSizeForm(descriptor);
      }
      else if (command == commands.netTileStyle || command == commands.tabbedStyle) {
        // Picking another version prepares it and then reloads the whole list.
        new VersionSelectScreen((MultiMap) descriptor, ElementId.DEFAULT_THREAD) {
          @Override
          protected void switchVersion(MultiMap multiMap) throws Exception {
            prepareMap(multiMap);
            loadMaps(false, null);
          }
        }.applyStyle(null);
      }
      else {
        // forward command to item
        runItemAction(selected);
      }
    }
  }

  /**
   * Reloads the map descriptors and the map groups in the background and
   * rebuilds the list.
   */
  public void loadMaps(final boolean refresh, final Runnable postFlush) {
    // The ticker stays on until complete runs, whether or not init threw.
    DisplayController2.setTicker(true, StringTable.loadMaps);
    TaskExecutor.executeDefault(new Task() {
      @Override
      public void init() throws Exception {
        StringBuffer out = new StringBuffer();
        // A refresh (except on devices where isVendor(1) holds) shuts the resource opener down and
        // lists with flags 39 instead of 7.
        if (refresh && !DeviceInfo.isVendor(1)) {
          ResourceOpener.shutdown();
          mapDescriptors = MultiMap.listMapsSorted(39, out);
        }
        else {
          mapDescriptors = MultiMap.listMapsSorted(7, out);
        }
        String mapGroups = PageCache.getInstance().getMapGroups(refresh);
        // Groups are replaced from the page cache, and the refresh flag is passed on to it.
        groups.replaceGroups(mapGroups);
        markDescriptionsLoaded(mapDescriptors);
        linkMaps(mapDescriptors);
        // do the stuff to get the current map
        if (!readOnly && getSelectedMap() != null) {
          prepareMap(getSelectedMap());
        }
        // List errors do not abort loading. They become the task error, which complete() reports
        // as a warning after the list of the maps read is rebuilt.
        if (out.length() > 0) {
          error = new Exception(StringTable.mapListErrors + " " + out.toString());
        }

      }

      @Override
      public void complete() {
        // Set from the tracking state at completion time; it only drives the error log below.
        loadFailed = DisplayController2.isTrackingActive();
        DisplayController2.setTicker(false, null);
        // Rows are rebuilt without switching screens, then list errors are reported, and postFlush
        // runs last.
        self3.finishLoading(true, false);
        if (error != null) {
          onLoadComplete();
          Logger2.warn(error.toString());
        }
        if (loadFailed) {
          Logger2.error("Karten konnte nicht geladen werden, abgebrochen!", error);
        }
        if (postFlush != null)
          postFlush.run();

      }
    });
  }

  /**
   * Returns this so it can be chained after construction.
   */
  public MapListScreen withSelectionListener(Receiver<MapDescriptor2> selectionListener) {
    this.selectionListener = selectionListener;
    return this;
  }

  /**
   * A pending reload runs loadMaps and ignores updateNow; otherwise the rows are rebuilt and the
   * screen is shown only when updateNow is true.
   */
  public void restore(boolean updateNow) {
    if (reloadPending) {
      reloadPending = false;
      loadMaps(false, null);
    }
    else {
      finishLoading(true, updateNow);
    }
  }
  
  @Override
  public void onTaskStart(MapDescriptor2 map, Runnable doAfter) {
    MapCacheTask action = createActionTask(map, false);
    action.setOnComplete(doAfter);
    action.start();
  }

  @Override
  public void onTaskFinish(final MapDescriptor2 item, final Runnable action) {
    if (item instanceof MultiMap) {
      MultiMap multiMap = (MultiMap) item;
    }
    final MapDescriptor2 descriptor = item;
    TaskExecutor.executeDefault(new Task() {
      ActionListener listener;

      Throwable failure = null;
      
      int licenseNumber = -1;

      @Override
      public void init() throws Exception {
        StringBuffer out = new StringBuffer();
        int ec = descriptor.appendDescription(out);
        listener = null;
        if (ec == 2) {
          final MapDescriptor mapDescriptor = descriptor.createLoader();
          // Without license data no request can be built, so the open fails.
          if (mapDescriptor.getInfo().license == null) {
            failure = new Exception("Empty licenseid is not allowed here!");
            return;
          }
          // The number shown in the alert is the first int of the license data.
          licenseNumber = CryptoUtil.toIntArray(mapDescriptor.getInfo().license)[0];
          listener = new ActionListener() {
            @Override
            public void onItemAction(ActionLabel command, WidgetContract screen) {
              // On cancelCommand the palette bytes, license and remote key number are packed by
              // BlockIo and sent through SmsHandler on their own thread; any other button only
              // calls onLoadComplete.
              if (command == Alerts.cancelCommand) {
                Alerts.showInfoAlert(StringTable.licenseLabel, StringTable.licenseRequested);
                new ThreadLight(StringTable.errSendLicenseRequest) {
                  @Override
                  public void execute() {
                    byte[] dataMan = BlockIo.create(mapDescriptor.getPalette().bytes,
                        mapDescriptor.getInfo().license, mapDescriptor.getInfo().remoteKeyNr).toBytes();
                    SmsHandler.getInstance().sendBinary(LicensePacket.encode((short) 512, dataMan), "+15555550100");
                    onLoadComplete();
                  }
                }.start();
              }
              else {
                onLoadComplete();
              }
            }
          };
          return;
        }
        else if (ec == 3) {
          failure = new Exception(StringTable.errLicenseExpired);
          return;
        }
        else if (ec != 0) {
          failure = new Exception(
              StringTable.errOpenMapFailed + "\n" + out.toString() + ","
                  + descriptor.nickName);
          return;
        }
        if (descriptor instanceof MultiMap) {
          MultiMap multiMap = (MultiMap) descriptor;
          Coordinate position = AppContext.getApp().getMapView().getPosition();
          // A MultiMap first selects the part covering the current position, and then the map is
          // prepared.
          multiMap.selectCovering(position);
        }
        prepareMap(item);
      }

      @Override
      public void complete() {
        // Every outcome calls onLoadComplete, immediately or after the license alert closes.
        if (failure == null) {
          if (listener != null) {
            Alerts.showAlertWithOk(StringTable.infoHeader, TextUtils2.substitute(
                StringTable.errNoLicenseForMap, new String [] {descriptor.nickName, "" + licenseNumber}), listener);
          }
          else {
            onLoadComplete();
          }
        } else {
          onLoadComplete();
          Logger2.error(StringTable.mapOpenFailed, failure);
        }
        // The selection listener and action run even when opening failed.
        if (selectionListener != null) {
          TaskExecutor.executeOn(new Runnable() {
            @Override
            public void run() {
              selectionListener.accept(descriptor);
            }
          }, ElementId.LOW_PRIORITY);
        }
        if (action != null) action.run();
      }
    });
  }

  public void showWaitScreen() {
    // Only finishLoading clears the loading flag set here.
    clear();
    appendItem(StringTable.wait, IconLoader.getIcon("hourglass.svg"));
    loading = true;
  }

  /**
   * Dialog that edits a MultiMap's online key. show9 adds the hint and an input prefilled with the
   * current key (at most 64 characters), and the back command returns to the canvas and then
   * stores the edited text; failures are only logged.
   */
  static class MapSizeForm extends ActionDialog implements ActionListener {

    private MultiMap map;

    private TextButton nameField;

    private TextInputItem progressGauge;

    private MapSizeForm self4 = this;

    private static final ActionLabel backCommand = DisplayController2.titleStyle;

    public MapSizeForm(MultiMap map) {
      super(StringTable.onlineKeyInput);
      setTicker(null);
      addCommand(backCommand);
      setCommandListener(this);
      this.map = map;
    }

    public void goBack() {
      setTicker(null);
      DisplayController2.getScreen().setCurrent(DisplayController2.getInstance().canvas);
    }

    public void show9() {
      addItem(nameField = new TextButton(null, StringTable.onlineKeyInfo));
      addItem(progressGauge = new TextInputItem(null, map.getOnlineKey(), 64, 1));
      DisplayController2.getScreen().setCurrent(this);
    }

    @Override
    public void onItemAction(ActionLabel command, WidgetContract did) {
      try {
        if (command == backCommand) {
          goBack();
          map.setOnlineKey(progressGauge.getEditText());
        }
      } catch (Exception ioe) {
        Logger2.logThrowable(ioe);
      }
    }
  }

  /**
   * Each flag is an OR over all accumulate calls: once true it stays true. For example, (false,
   * true) then (true, false) leaves both true.
   */
  static class FlagAccumulator {
    private boolean anyOfFirst, anyOfSecond;

    public boolean getAnyOfFirst() {
      return anyOfFirst;
    }

    public void accumulate(boolean firstPart, boolean secondPart) {
      if (!anyOfFirst)
        anyOfFirst = firstPart;
      if (!anyOfSecond)
        anyOfSecond = secondPart;
    }    
  }
  
}
