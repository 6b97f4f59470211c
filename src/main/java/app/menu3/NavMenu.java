/*
 * Builds the tabbed navigation menu and routes every item event to application actions. The
 * constructor creates ItemDef buttons with this object as their listener, attaches visibility
 * conditions, and fills one MenuModel per tab through the host Menu. The IconSet getters hand
 * those models out. onEvent passes each event object through a fixed chain of handlers that
 * compare it by identity with the button fields. The NMS tab exists only on devices that are not
 * advanced tier while recording, and its entries are loaded by a background task and rebuilt in
 * updateNmsItems.
 */
package app.menu3;

import app.archive.ServiceUrls;
import k.a.service.BaseServiceManager;
import app.core.VersionInfo;
import app.track.action.TrackActions;
import app.track.action.TrackMenuType;
import app.track.action.TrackTarget;
import app.diary.stats.StatisticsScreen;
import app.location2.PlaceSearchScreen;
import app.maps.MapLauncher;
import app.menu.Level;
import app.menu2.ActionListener;
import app.menu2.Condition;
import app.menu2.ItemDef;
import app.menu2.ItemListener;
import app.menu2.ItemPair;
import app.menu2.Menu;
import app.menu2.MenuDecorators;
import app.menu2.MenuEntry;
import app.menu2.MenuModel;
import app.nms.NmsRecord;
import app.tour.search.TourSearchScreen;
import app.track.Track;
import app.ui.ListScreen;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.ui2.MainMenu;
import app.property.PropertyScreen;
import app.util.ElementId;
import app.util.Logger2;
import app.util.MenuItem2;
import app.util.ObjectList;
import app.util.Session;
import app.util.Task;
import app.util.TaskExecutor;
import app.util.ThresholdExecutor;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppCommandView;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceInfo;
import fendelor.apps.common.IconSet;
import fendelor.apps.navBrowser.NavBrowser;

public class NavMenu implements IconSet, ItemListener {
    /**
     * Written by the loadNmsData task's init step and read in its complete step.
     */
    private  NmsRecord[] waypoints;
    /**
     * Holds only the buttons made by createButtonForId; buttons made from a label by createButton
     * are not added.
     */
    private ObjectList<ItemDef> buttonList = new ObjectList<>();
    /**
     * These initialisers run before the constructor body, so the tab buttons and closeButton exist
     * before any menu is created.
     */
    private ItemDef menuButton = createButton("MENU", "home.svg");
    private ItemDef searchButton = createButton("SUCHE", "search_a.svg");
    private ItemDef saveButton = createButton("SPEICHERN", "download.svg");
    private ItemDef trackButton = createButton("TRACK", "track.svg");
    private ItemDef wpButton = createButton("WP", "wp.svg");
    private ItemDef nmsButton = createButton("NMS", "nms.svg");
    private ItemDef closeButton = createButtonForId(MenuItem2.gpsItem);
    private ItemDef mainButton;
    private ItemDef settingsButton;
    private ItemDef pictureButton;
    private ItemDef reloadButton;
    private ItemDef infoButton;
    private ItemDef mapButton;
    private ItemDef locateButton;
    private ItemDef trackStartButton;
    private ItemDef trackPauseButton;
    private ItemDef trackSaveButton;
    private ItemDef trackInfoButton;
    private ItemDef trackStopButton;
    private ItemDef stopAllButton;
    private ItemDef zoomInButton;
    private ItemDef zoomOutButton;
    private ItemDef wpAddButton;
    private ItemDef wpEditButton;
    private ItemDef mapsButton;
    private ItemDef mapsSettingsButton;
    private ItemDef compassButton;
    private ItemDef zoomLevelButton;
    private ItemDef layerButton;
    private ItemDef layerSwitchButton;
    private ItemDef nmsSendButton;
    private ItemDef cameraSettingsButton;
    private ItemDef cameraListButton;
    private ItemDef cameraRemoveButton;
    private ItemDef launchAppCommand;
    private ItemDef helpCommand;
    private Menu commandHost;
    private MenuModel mainMenu;
    private MenuModel mapMenu;
    private MenuModel mapLayerMenu;
    private MenuModel trackMenu;
    private MenuModel waypointMenu;
    private MenuModel nmsMenu;
    /**
     * Order matters here: every ItemDef must exist before setEnableConditions attaches conditions
     * to some of them and before the tabs add them.
     */
    public NavMenu(Menu host) {
    	mainButton = createButtonForId(MenuItem2.mapItem);
    	mainButton.withMode(Level.MEDIUM);
    	settingsButton = createButtonForId(MenuItem2.helpItem);
    	pictureButton = createButtonForId(MenuItem2.propItem);
    	reloadButton = createButtonForId(MenuItem2.exitItem);
    	infoButton = createButtonForId(MenuItem2.whistleItem);
    	mapButton = createButtonForId(MenuItem2.localSearchItem);
    	locateButton = createButtonForId(MenuItem2.searchResultsItem);
    	trackStartButton = createButtonForId(MenuItem2.setTrackProps);
    	trackPauseButton = createButtonForId(MenuItem2.editTrackItem);
    	trackSaveButton = createButtonForId(MenuItem2.saveTrackItem);
    	trackInfoButton = createButtonForId(MenuItem2.trackInfoItem);
    	trackStopButton = createButtonForId(MenuItem2.stopTrackItem);
    	stopAllButton = createButtonForId(MenuItem2.trackFileItem);
    	zoomInButton = createButtonForId(MenuItem2.zoomInItem);
    	zoomOutButton = createButtonForId(MenuItem2.zoomOutItem);
    	wpAddButton = createButtonForId(MenuItem2.addWaypointItem);
    	wpEditButton = createButtonForId(MenuItem2.waypointListItem);
    	mapsButton = createButtonForId(MenuItem2.mapsItem);
    	mapsSettingsButton = createButtonForId(MenuItem2.mapSettingsItem);
    	compassButton = createButtonForId(MenuItem2.stopAllItem);
    	zoomLevelButton = createButtonForId(MenuItem2.setAutoZoom);
    	layerButton = createButtonForId(MenuItem2.toggleOverlay);
    	layerSwitchButton = createButtonForId(MenuItem2.toggleRecording);
    	nmsSendButton = createButtonForId(MenuItem2.nmsMainItem);
    	cameraSettingsButton = createButtonForId(MenuItem2.nmsSettingsItem);
    	cameraListButton = createButtonForId(MenuItem2.nmsItem);
    	cameraRemoveButton = createButtonForId(MenuItem2.removeSosItem);
    	launchAppCommand = createButton(StringTable.DOWN_LATEST_APP, null);
    	helpCommand = createButton(StringTable.ONLINE_HELP, "help.svg");
        // commandHost is kept for showNmsTab and dispatchMenu, which build or title menus after
        // construction.
        commandHost = host;
        setEnableConditions();
    	// Each tab is created around its tab button, filled, then refreshed; these entries are
    	// added with false, unlike the per-record NMS entries, which updateNmsItems adds with
    	// true.
    	mainMenu = createMenu(host, menuButton);
        mainMenu.addItem(mainButton, false);
        mainMenu.addItem(closeButton, false);
        mainMenu.addItem(pictureButton, false);
        mainMenu.addItem(settingsButton, false);
        // the info menu, which the plugins fill through getAlarmIcon
        mainMenu.addItem(infoButton, false);
        // Devices whose info carries flag 1024 get no reload entry in the main tab.
        if (!DeviceInfo.getInstance().hasFlag(1024)) {
        	mainMenu.addItem(reloadButton, false);
        }
        mainMenu.refresh();
        mapMenu = createMenu(host, searchButton);
        mapMenu.addItem(mapButton, false);
        mapMenu.refresh();
        mapLayerMenu = createMenu(host, saveButton);
        mapLayerMenu.addItem(mapsButton, false);
        mapLayerMenu.addItem(mapsSettingsButton, false);
        mapLayerMenu.addItem(compassButton, false);
        mapLayerMenu.addItem(zoomLevelButton, false);
        mapLayerMenu.addItem(layerButton, false);
        mapLayerMenu.addItem(layerSwitchButton, false);
        mapLayerMenu.refresh();
        trackMenu = createMenu(host, trackButton);
        trackMenu.addItem(trackSaveButton, false);
        trackMenu.addItem(trackPauseButton, false);
        trackMenu.addItem(trackStartButton, false);
        trackMenu.addItem(trackStopButton, false);
        trackMenu.addItem(trackInfoButton, false);
        trackMenu.addItem(stopAllButton, false);
        trackMenu.refresh();
        waypointMenu = createMenu(host, wpButton);
        waypointMenu.addItem(wpAddButton, false);
        waypointMenu.addItem(wpEditButton, false);
        waypointMenu.addItem(zoomInButton, false);
        waypointMenu.addItem(zoomOutButton, false);
        waypointMenu.refresh();
        // Otherwise nmsMenu stays null until showNmsTab creates it; when made here the tab starts
        // empty, because the constructor starts no NMS data load.
        if(!device.info.DeviceInfo.instance.isAdvancedTier() && AppContext.getApp().isRecording()) {
            nmsMenu = createMenu(host, nmsButton);
        }
        // The waypoint and track menus carry recording-dependent conditions; the track menu's are
        // applied again as a recording starts and stops (MapView.setNavigationMode).
        waypointMenu.refreshVisibility();
        trackMenu.refreshVisibility();
    }

    private void setEnableConditions() {
        // One shared condition instance: info and stop are hidden (checked) while no track is
        // recording.
        Condition noTrack = new Condition() {@Override public boolean isVisible() {
            return AppContext.getApp().getTrack().getRecordingTrack() == null;
        }};
        // The locate entry's condition is true only while no place-search list is active and the
        // tour search has no results.
        locateButton.withCondition(new Condition() {@Override public boolean isVisible() {
            return PlaceSearchScreen.getActiveList() == null && !TourSearchScreen.hasResults();
         }});

        // Info and stop share the single noTrack instance, so both follow the same rule and change
        // together.
        trackInfoButton.withCondition(noTrack);

        trackStopButton.withCondition(noTrack);
        // zoomIn's condition is true while a track is recording; zoomOut's is true when none is
        // recording or the recording track is not finished.
        zoomInButton.withCondition(new Condition() {@Override public boolean isVisible() {
                return AppContext.getApp().getTrack().getRecordingTrack() != null;
            }});
        zoomOutButton.withCondition(new Condition() {@Override public boolean isVisible() {
                Track t = AppContext.getApp().getTrack().getRecordingTrack();
                return  t == null || !t.isFinished();
            }});
    }


    
    /**
     * Loads the property screen in the background and shows it once loaded.
     */
    private void openTrackScreen() {
        // The screen is created on the calling thread; reload runs in the task's init step, and
        // the screen is refreshed and shown from complete only when the task recorded no error.
        final PropertyScreen screen = new PropertyScreen();
        TaskExecutor.executeDefault(new Task() {
            @Override
            public void init() {
                screen.reload();
            }

            @Override
            public void complete() {
                if (error == null) {
                    screen.refresh();
                    DisplayController2.getScreen().setCurrent(screen);
                } else {
                    Logger2.error(StringTable.ERROR_OPENING_PROP_VIEWER,error);                    
                }
            }
        });
    }

    private MenuModel createMenu(Menu host, ItemDef button) {
        // Acting on an item of this tab adds the launch and help commands as sub-items of its
        // entry, then registers help info for the item's source; their selection comes back
        // through onEvent as an ItemPair.
        return MenuDecorators.wrapWithListener(host.createModel(button), new ActionListener() {

            @Override
            public void onItemAction(ItemDef target, MenuEntry menuEntry) {
                menuEntry.addSubItem(launchAppCommand);
                menuEntry.addSubItem(helpCommand);
                NavMenu.this.registerHelpInfo(target, target.getSource());
            }
        });
    }
    /**
     * Looks up the app command of the given item and, if there is one,
     * registers it in the background.
     */
    private void registerHelpInfo(ItemDef ie, MenuItem2 target) {
        // Lookup failures and registration failures are logged separately and never reach the
        // menu; a null Session starts no background task.
        try {
            final Session helpInfo = ie.getCommand(target);
            if (helpInfo != null) {
                NavBrowser.runTask(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            AppContext.getApp().getTrackStorage().handle(helpInfo);
                        } catch (Exception e) {
                            Logger2.logErrorDetail("#assignHelpInfoAndRegisterAppCommand-register", e);
                        }
                    }
                }, ThresholdExecutor.defaultExecutor);
            }
        } catch (Exception e) {
            Logger2.logErrorDetail("#assignHelpInfoAndRegisterAppCommand", e);
        }
    }

    /**
     * Label buttons get this object as listener but are not put into buttonList.
     */
    private ItemDef createButton(String label, String iconName) {
        return new ItemDef(label, iconName, this);
    }
    private ItemDef createButtonForId(MenuItem2 target) {
        ItemDef button = new ItemDef(target, this);
        buttonList.add(button);
        return button;
    }
    /**
     * Matches by order: returns the first child session of the track storage whose preferences
     * order equals the source item's order, or null for a null source or when nothing matches.
     */
    private Session findHelpInfo(ItemDef ev) {
        MenuItem2 w = ev.getSource();
        if (w != null) {
            Session[] bookmarks = AppContext.getApp().getTrackStorage().getChildren();
            for (int i = 0; i < bookmarks.length; i++) {
                if (bookmarks[i].getPreferences().getOrder() == w.getOrder()) {
                    return bookmarks[i];
                }
            }
        }
        return null;
    }

    /**
     * Each handler returns true only when it recognised the object, which ends the chain in
     * onEvent; the trailing else returns false without acting.
     */
    private boolean handleMainCommand(Object o) {
    	if(o == mainButton) {
    		AppContext.getApp().getMapControl().showMap();
    	} else if(o == closeButton) {
    		AppContext.getApp().exit();
    	} else if(o == pictureButton) {
    		openTrackScreen();
    	} else if(o == settingsButton) {
			AppContext.getApp().restartGps();
    	} else if(o == infoButton) {
    		DisplayController2.getScreen().setCurrent(new MainMenu(false, false));
    	} else if(o == reloadButton) {
			AppContext.getApp().closeDialog();
    	} else return false;
		return true;
    }
        private boolean handleLaunchCommand(Object o) {
        // Sub-command events arrive as an ItemPair of the parent item and the chosen command. This
        // handler returns false even after acting, which leaves onEvent's result unchanged because
        // it is the last in the chain.
        if (o instanceof ItemPair) {
            ItemPair sw = (ItemPair)o;
            if (sw.getSecond() == launchAppCommand) {
                try {
                    Session info = findHelpInfo(sw.getFirst());
                    if (info != null) {
                        // A view is built around the single matching session and shown; with no
                        // match nothing opens.
                        AppCommandView cmd = new AppCommandView(new Session[]{info}, true);
                        cmd.showAll();
                    }
                } catch (Exception e) {
                    Logger2.logErrorDetail("Launch AppCmd failed!", e);
                }
            } else if (sw.getSecond() == helpCommand) {
                if (sw.getFirst().getSource() != null) {
                    // The source item's menu key is opened when set, otherwise the URL built for
                    // the main page; an item without a source opens nothing.
                    Alerts.openUrl(sw.getFirst().getSource().getMenuKey() != null ? sw.getFirst().getSource().getMenuKey() : ServiceUrls.getInstance().buildUrl(ServiceUrls.mainPage));
                }
            }
        }
        return false;
    }
    private boolean handleTrackCommand(Object o) {
    	if(o == cameraSettingsButton) {
			AppContext.getApp().refreshUi();
    	} else if(o == cameraListButton) {
			AppContext.getApp().openDialog(null, false);
    	} else if(o == nmsSendButton) {
			AppContext.getApp().openDialog(null, true);
    	} else if(o == cameraRemoveButton) {
			// The user source is looked up twice; when it is null the press does nothing but still
			// counts as handled.
			if (BaseServiceManager.getInstance().getUserSource() != null)
					BaseServiceManager.getInstance().getUserSource().stop();
    	} else return false;
		return true;
    }
    private boolean handleGpsCommand(Object o) {
    	if(o == locateButton) {
            // With no active search list the press is still claimed but the current screen stays.
            ListScreen r = PlaceSearchScreen.getActiveList();
            if (r != null) {
                DisplayController2.getScreen().setCurrent(r);
            }
    	} else if(o == mapButton) {
			AppContext.getApp().startLocationUpdates();
    	} else return false;
		return true;
    }
    private boolean handleMapCommand(Object o) {
    	if(o == mapsButton) {
    		Alerts.openMessage(ServiceUrls.mapPackagesPage);
    	} else if(o == mapsSettingsButton) {
			AppContext.getApp().close();
    	} else if(o == compassButton) {
			AppContext.getApp().reloadMap();
    	} else if(o == zoomLevelButton) {
			AppContext.getApp().startRecording();
    	} else if(o == layerButton) {
			AppContext.getApp().resumeTrack();
    	} else if(o == layerSwitchButton) {
            MapLauncher.open(AppContext.getApp(), false);
    	} else return false;
		return true;
    }
    private boolean handleTrackControlCommand(Object o) {
    	if (o == trackStartButton) {
			// The start button opens the recording screen and the stop button calls finish.
			AppContext.getApp().getTrack().openRecorder();
        } else if (o == trackStopButton) {
			AppContext.getApp().getTrack().finish();
        } else if (o == trackSaveButton) {
			AppContext.getApp().getMapControl().saveTrack();
        } else if (o == trackPauseButton) {
			AppContext.getApp().getMapControl().editTrack();
        } else if (o == stopAllButton) {
        	StatisticsScreen.open();
        } else if (o == trackInfoButton) {
        	// The target wraps whatever recording track the app returns at the moment of the
        	// press.
        	TrackActions.startAction(AppContext.getApp(), TrackMenuType.CurrentTrackMenu, new TrackTarget(AppContext.getApp().getTrack().getRecordingTrack()));
        } else return false;
    	return true;
    }
    private boolean handleZoomCommand(Object o) {
      	// zoomIn saves the app state, and zoomOut calls the same finish as trackStopButton.
      	if (o == zoomInButton) {
            AppContext.getApp().saveState();
        } else if (o == zoomOutButton) {
            AppContext.getApp().getTrack().finish();
       } else return false;
      	return true;
    }

    private void updateNmsItems(NmsRecord[] waypointData) {
        // Does nothing until the NMS tab exists. The tab is cleared and the nmsItem child counter
        // reset before rebuilding, so repeated loads do not stack entries.
        if (nmsMenu == null) return;
        nmsMenu.clear2();
        MenuItem2.nmsItem.resetChildCounter();
        for (int i = 0; i < waypointData.length; i++) {
            final NmsRecord wp = waypointData[i];
            // Only records that are both temporary and hidden become entries; each gets its own
            // listener bound to that record, and a null message is shown as an empty string.
            if(!wp.isTemporary() || !wp.isHidden()) continue;
            MenuItem2 mi = MenuItem2.nmsItem.createChild(waypointData[i].getName(), waypointData[i].getMessage() != null ? waypointData[i].getMessage() : "");
            nmsMenu.addItem(new ItemDef(mi, new ItemListener() {
                    @Override
                    public void onEvent(Object o) {
                        AppContext.getApp().openDialog(wp, true);
                    }
            }), true);
        }
        // cameraListButton is added only when no record produced an entry; the send and settings
        // entries follow in every case.
        if (nmsMenu.size2() == 0) {
            nmsMenu.addItem(cameraListButton, false);
        }
        nmsMenu.addItem(nmsSendButton, false);
        nmsMenu.addItem(cameraSettingsButton, false);
        // The remove entry appears when there is no user source or when the current one is
        // enabled.
        if (BaseServiceManager.getInstance().getUserSource() == null || BaseServiceManager.getInstance().getUserSource().isEnabled()) {
            nmsMenu.addItem(cameraRemoveButton, false);
        }
        nmsMenu.refresh();
    }
    /**
     * A recording that starts after the menu was built gets the NMS tab too, as the constructor
     * gives it to a recording that runs then.
     */
    public void showNmsTab() {
        // The nmsMenu null check makes repeated calls create the tab and start a data load at most
        // once, and only under the same device and recording test the constructor uses.
        if (nmsMenu == null && !device.info.DeviceInfo.instance.isAdvancedTier() && AppContext.getApp().isRecording()) {
            nmsMenu = createMenu(commandHost, nmsButton);
            loadNmsData();
        }
    }

    public void dispatchMenu() {
        // Without a host menu the title is left as it is.
        if (commandHost != null) {
            commandHost.setTitle(VersionInfo.getProductName());
        }
    }
        
	@Override
	public MenuModel getNormalIcon() {// waypoint menu
		return waypointMenu;
	}
	@Override
	public MenuModel getSelectedIcon() {// property menu
		return PropertyScreen.getShared();
	}
	@Override
	public MenuModel getDisabledIcon() {// map menu
		return mapMenu;
	}
	@Override
	public MenuModel getAlarmIcon() {
            return MainMenu.getExtensionManager();
	}
	@Override
	public MenuModel getPinIcon() {// track menu
		return trackMenu;
	}

	@Override
	public void onEvent(Object o) {
		// Handlers are tried in this order and the first one to return true stops the chain; pair
		// events reach handleLaunchCommand after the others decline them.
		if(handleMainCommand(o)) return;
		if(handleGpsCommand(o)) return;
		if(handleMapCommand(o)) return;
		if(handleTrackControlCommand(o)) return;
		if(handleZoomCommand(o)) return;
		if(handleTrackCommand(o)) return;
		if(handleLaunchCommand(o)) return;
    }

    public void loadNmsData() {
        try {
            // Records load on the executor named by ElementId.SAVE_THREAD; updateNmsItems runs
            // from complete only when loading returned a non-null array, and the surrounding try
            // guards the submission call.
            TaskExecutor.executeOn(new Task() {
                @Override
                public void init() {
                    waypoints = NmsRecord.loadRecords(256);
                }

                @Override
                public void complete() {
                    if (waypoints != null) {
                        updateNmsItems(waypoints);
                    }
                }
            }, ElementId.SAVE_THREAD);
        } catch (Exception e) {
            Logger2.logErrorDetail("NMS not found!", e);
        }
    }

}
