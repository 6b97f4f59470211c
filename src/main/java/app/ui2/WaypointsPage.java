/*
 * Shows a set of POIs as a list widget, optionally sorted by distance from the current map
 * position, and turns list commands into actions on the selected POI: storing, opening,
 * navigating, sharing, or loading a cluster's children onto the map. refreshList is the one place
 * that fills the list, appending one item per POI in waypointList order, so the command listener
 * can use the list index directly with getPois().elementAt. Selecting an entry makes it the set's
 * owner and rebuilds the list so the owner is drawn selected. An item whose elevation is still
 * unknown after a direct lookup is given it later by a background task that rewrites its text.
 */
package app.ui2;

import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ListScreen;
import app.ui.WidgetContract;

import java.util.Iterator;

import javax.microedition.midlet.MIDlet;

import k.a.service.BaseServiceManager;
import app.core.IconLoader;
import app.elevation.ElevationRegistry;
import app.geo.Coordinate;
import app.history.EntryOpener;
import app.navigation.TrackManagementDialog;
import app.poi.Poi;
import app.poi.PoiBase;
import app.poi.PoiCluster;
import app.poi.PoiSet;
import app.poi.model.PoiCategoryRegistry;
import app.poi2.PoiManager;
import app.tour.Tour;
import app.track.TrackWaypoint;
import app.track.menu.ImportPoiAction;
import app.util.BackgroundStyle;
import app.util.BoxSpec;
import app.util.ElementId;
import app.util.LayoutOptions;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.Task;
import app.util.TaskExecutor;
import app.util.TextUtils2;
import app.util.ValueComparator;

import tour.search.TourDownloader;
import tour.search.TourFormatter;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.Mode;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.InputHandler;
import shared.onyx.microedition.lcdui.ItemWidget;
import shared.onyx.microedition.lcdui.ListItem;

public class WaypointsPage implements InputHandler {
    private PoiSet waypointList;
    private boolean standalone;
    private boolean showDistance;
    /**
     * Either the standalone variant with its own icon and widget id, or a plain list placed on the
     * canvas; standalone also changes attachTo, invalidate and what a plain selection does.
     */
    private ItemWidget pager;

    /**
     * Handlers match these by identity in registerCommands, not by label text; e.g. CMD_NAVIGATE
     * leads to confirmAndOpen.
     */
    public static final ActionLabel CMD_NAVIGATE = new ActionLabel(StringTable.delete2, 8, 2);
    public static final ActionLabel CMD_DETAILS = new ActionLabel(StringTable.details2, 8, 2);
    public static final ActionLabel CMD_SHOW_ON_MAP = new ActionLabel(StringTable.navigateToPoint, 8, 3);
    public static final ActionLabel CMD_BOOKMARK = new ActionLabel(StringTable.addToFavorites, 8, 4);
    public static final ActionLabel CMD_SHARE = new ActionLabel(StringTable.sendTo, 8, 5);

    /**
     * Sort key for sortByDistance: distanceTo divided by 10 and rounded, so 1234 gives 123 and
     * 1236 gives 124; it stays 0 without a coordinate.
     */
    static class DistanceEntry {
        public Poi poi;
        public int distance;

        public DistanceEntry(Poi poi, Coordinate coordinate) {
            this.poi = poi;
            if (coordinate != null) {
                this.distance = (int) ((coordinate.distanceTo(poi.getLocation().getPoint()) / 10.0) + 0.5);
            }
        }
    }

    public WaypointsPage(PoiSet pointSet, boolean showPager, boolean showDistance) {
        standalone = showPager;
        this.showDistance = showDistance;
        if (standalone) {
            pager = new ItemWidget(StringTable.waypoints, 0x31) {
                @Override
                public String getIconName3() {
                    return "pager_waypoint.svg";
                }

                @Override
                public String getWidgetId() {
                    return "waypointswidget";
                }
            };
        } else {
            pager = new ItemWidget(StringTable.waypoints, 1);
        }
        setWaypoints(pointSet);
        registerCommands();
    }

    /**
     * Above 1000 the value is rounded to two decimals in km, e.g. 1234.5 gives 123.45, rounded to
     * 123, so "1.23km"; 1000 or less is truncated to whole metres, so "1000m".
     */
    private static String formatDistance(float meters) {
        if (meters > 1000.0f) {
            float km = Math.round((meters * 100.0f) / 1000.0f) / 100.0f;
            return String.valueOf(km) + "km";
        }
        return String.valueOf((int) meters) + "m";
    }

    private ListItem buildItem(Poi poi, boolean selected, Coordinate coordinate) {
        ListItem listItem;
        // Clusters show their priority followed by the waypoints label.
        if (poi instanceof PoiCluster) {
            PoiBase poiBase = (PoiCluster) poi;
            listItem = new ListItem(poi.getIconByName(), IconLoader.loadIconFor(IconLoader.defaults.tile, BackgroundStyle.WHITE, "wp_list.svg"), String.valueOf(poiBase.getPriority()) + " " + StringTable.waypoints, -1, false, true);
        } else {
            String categoryIcon = poi.getCategoryIcon();
            String iconName = categoryIcon;
            if (categoryIcon == null) {
                iconName = "poi_wp.svg";
            }
            BoxSpec boxSpec = IconLoader.defaults.tile.withScale(new BoxSpec.ScaleSpec(true, true, 10));
            double altitude = poi.getLocation().getPoint().getAltitude();
            double elevation = altitude;
            // A non-positive altitude counts as unknown and is looked up directly; if the lookup
            // throws, the altitude is kept.
            if (altitude <= 0.0d) {
                try {
                    elevation = ElevationRegistry.getDefault().findIndex(poi.getLocation().getPoint(), false);
                } catch (Exception e) {
                    elevation = altitude;
                }
            }
            String distanceText = coordinate != null ? " | " + formatDistance((int) coordinate.distanceTo(poi.getLocation().getPoint())) : "";
            final String name = poi.getName();
            String text = name;
            // Only plain POIs show distance and elevation; tour POIs and track waypoints use their
            // own text and never start the background lookup.
            int needsElevation = 1;
            if (poi.getUserData() instanceof Tour) {
                text = name + " | " + TourFormatter.describe((Tour) poi.getUserData());
                needsElevation = 0;
            } else if (poi instanceof TrackWaypoint) {
                text = ((TrackWaypoint) poi).getDisplayName();
                needsElevation = 0;
            } else {
                text = name + distanceText + (elevation > 0.0d ? " | " + ((int) elevation) + "m" : "");
            }
            listItem = new ListItem(poi.getIconByName(), IconLoader.loadIconFor(boxSpec, selected ? BackgroundStyle.EMPTY_SELECTED : BackgroundStyle.EMPTY, iconName), text, -1, false, true);
            final ListScreen listScreen = this.pager;
            // Still no positive elevation, so a background lookup with the second argument true
            // tries again.
            if (needsElevation != 0 && elevation <= 0.0d) {
                final ListItem listItem2 = listItem;
                final Poi poi2 = poi;
                final String distanceSuffix = distanceText;
                // Looks the elevation up in the background and updates the item text afterwards
                TaskExecutor.executeOn(new Task() {
                    double altitude = 0.0d;

                    @Override
                    public void init() {
                        this.altitude = ElevationRegistry.getDefault().findIndex(poi2.getLocation().getPoint(), true);
                    }

                    @Override
                    public void complete() {
                        if (error == null) {
                            String elevationText = this.altitude > 0.0d ? " | " + ((int) this.altitude) + "m" : "";
                            // The text is rebuilt from the captured name and distance, and
                            // insertItem at the item's own index pushes it into the list; with an
                            // error set, the item keeps its first text.
                            listItem2.subtext = name + distanceSuffix + elevationText;
                            listScreen.insertItem(listItem2.getIndex(), listItem2);
                        }
                    }
                }, ElementId.NULL_THREAD);
            }
        }
        // CMD_SHOW_ON_MAP is offered only when the service manager has settings; the other four
        // are always present.
        listItem.actions = BaseServiceManager.getInstance().getSettings() != null ? new ActionLabel[]{CMD_DETAILS, CMD_NAVIGATE, CMD_SHOW_ON_MAP, CMD_BOOKMARK, CMD_SHARE} : new ActionLabel[]{CMD_DETAILS, CMD_NAVIGATE, CMD_BOOKMARK, CMD_SHARE};
        return listItem;
    }

    private void confirmAndOpen(final Poi poi) {
        // THIRD-type POIs, handled as clusters elsewhere, need a confirmation naming their
        // priority, and the store runs only when it answers Alerts.cancelCommand.
        if (poi.getMetaType() == PoiBase.MetaType.THIRD) {
            Alerts.showAlertWithOk(StringTable.attention, TextUtils2.substitute(StringTable.deletePoiChildrenQuestion, new String[]{String.valueOf(poi.getPriority())}), new ActionListener() {
                @Override
                public void onItemAction(ActionLabel actionLabel, WidgetContract widgetContract) {
                    if (actionLabel == Alerts.cancelCommand) {
                        PoiManager.getInstance().storePoiAsync(poi, AppContext.createMapLockReleaseTask());
                    }
                }
            });
        } else {
            PoiManager.getInstance().storePoiAsync(poi, AppContext.createMapLockReleaseTask());
        }
    }

    private void refreshList(PoiSet pointSet, Coordinate coordinate) {
        // With a coordinate the stored set is the sorted one, so later elementAt lookups match the
        // displayed order.
        this.waypointList = coordinate != null ? sortByDistance(pointSet, coordinate) : pointSet;
        this.pager.clear();
        PoiSet poiSet = this.waypointList;
        if (poiSet != null) {
            Iterator it = poiSet.getPois().iterator();
            while (it.hasNext()) {
                Poi poi = (Poi) it.next();
                // The set's owner is drawn with the selected background.
                this.pager.appendItem(buildItem(poi, this.waypointList.getOwner() == poi, coordinate));
            }
        }
    }

    private void selectEntry(Poi poi) {
        PoiSet poiSet = this.waypointList;
        // Selecting the current owner again does nothing; otherwise the map filter follows the new
        // owner and the list is rebuilt, re-sorted from the map position when showDistance is set.
        if (poiSet != null && poi != poiSet.getOwner()) {
            AppContext.getApp().getMapView().setFilter(poi);
            this.waypointList.setOwner(poi);
            setWaypoints(this.waypointList);
        }
    }

    private void registerCommands() {
        this.pager.setListener(new ActionListener() {
            @Override
            public void onItemAction(ActionLabel actionLabel, WidgetContract widgetContract) {
                int index = WaypointsPage.this.pager.getSelectedIndex();
                // A negative index means no row is selected, and the command is ignored.
                if (index >= 0) {
                    Poi poi = WaypointsPage.this.waypointList.getPois().elementAt(index);
                    if (actionLabel == WaypointsPage.CMD_DETAILS) {
                        if (poi.getMetaType() == PoiBase.MetaType.THIRD) {
                            WaypointsPage.this.loadPois((PoiCluster) poi);
                            return;
                        } else {
                            TrackManagementDialog.saveTrackFile(null, AppContext.createRefreshTask(), poi);
                            return;
                        }
                    }
                    if (actionLabel == WaypointsPage.CMD_NAVIGATE) {
                        // Only POIs that are not loaded are stored; loaded ones log a warning that
                        // differs for track waypoints.
                        if (!poi.isLoaded()) {
                            WaypointsPage.this.confirmAndOpen(poi);
                            return;
                        } else {
                            Logger2.warn(poi instanceof TrackWaypoint ? StringTable.errWaypointPartOfTrack : StringTable.errWaypointVendor);
                            return;
                        }
                    }
                    if (actionLabel == WaypointsPage.CMD_BOOKMARK) {
                        new EntryOpener(AppContext.getApp().getDisplayInfo()).openRecord(poi);
                        return;
                    }
                    if (actionLabel == WaypointsPage.CMD_SHOW_ON_MAP) {
                        Alerts.requestNavigation(null, poi.getLocation().getPoint());
                        return;
                    }
                    if (actionLabel == WaypointsPage.CMD_SHARE) {
                        new ImportPoiAction().importPoi(AppContext.getApp(), poi);
                        return;
                    }
                    // Any other action, such as a plain select, falls through to here; a
                    // standalone page only marks the point on the map.
                    if (WaypointsPage.this.standalone) {
                        WaypointsPage.this.showEntryDetails(poi.getLocation().getPoint());
                        return;
                    }
                    if (poi.getMetaType() == PoiBase.MetaType.THIRD) {
                        WaypointsPage.this.loadPois((PoiCluster) poi);
                        return;
                    }
                    WaypointsPage.this.selectEntry(poi);
                    // Tour POIs are handled by queuing their download; otherwise camera POIs with
                    // a non-empty URL open it, and everything else goes to saveTrackFile.
                    if (!WaypointsPage.this.tryOpenRoutePoi(poi)) {
                        if (poi.getCategoryId() != PoiCategoryRegistry.getInstance().camera.getId() || poi.getUrl() == null || poi.getUrl().length() <= 0) {
                            TrackManagementDialog.saveTrackFile(null, AppContext.createRefreshTask(), poi);
                        } else {
                            AppContext.getApp().getMidlet().openUrl(poi.getUrl());
                        }
                    }
                }
            }
        });
    }

    private void loadPois(final PoiCluster poiCluster) {
        // The list is invalidated and the ticker shown first; init() collects the children, and
        // complete() makes them the map overlay.
        invalidate();
        DisplayController2.setTicker(true, "Lade Pois...");
        final ObjectList childPois = new ObjectList();
        TaskExecutor.executeDefault(new Task() {
            @Override
            public void init() {
                childPois.addAll(poiCluster.getChildPois(50));
            }

            @Override
            public void complete() {
                AppContext.getApp().getMapControl().setOverlay(PoiSet.fromPois(childPois), false);
            }
        });
    }

    private PoiSet sortByDistance(PoiSet poiSet, Coordinate coordinate) {
        if (poiSet == null) {
            return null;
        }
        Iterable<Poi> pois = poiSet.getPois();
        ObjectList entries = new ObjectList();
        for (Poi poi : pois) {
            entries.append(new DistanceEntry(poi, coordinate));
        }
        // Equal distances are ordered by UUID string, so ties keep the same order between
        // rebuilds.
        entries.sortWith(new ValueComparator() {
            @Override
            public int compare(Object a, Object b) {
                DistanceEntry distanceEntry = (DistanceEntry) a;
                DistanceEntry distanceEntry2 = (DistanceEntry) b;
                int difference = distanceEntry.distance - distanceEntry2.distance;
                int result = difference;
                if (difference == 0) {
                    result = distanceEntry.poi.getUuid().toString().compareTo(distanceEntry2.poi.getUuid().toString());
                }
                return result;
            }
        });
        ObjectList<Poi> sorted = new ObjectList<>();
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            sorted.append(((DistanceEntry) iterator.next()).poi);
        }
        return PoiSet.fromPois(sorted);
    }

    @Override
    public void attachTo(WidgetContract widgetContract, int i, LayoutOptions layoutOptions) {
        if (this.standalone) {
            DisplayController2.applyWidget(this.pager);
        } else {
            ListScreen listScreen = this.pager;
            LayerScreen canvas = DisplayController2.getInstance().canvas;
            // The list is placed at a scaled x of 250 on the display controller's canvas.
            layoutOptions.setX(MIDlet.scaleInt(250));
            listScreen.attachTo(canvas, i, layoutOptions);
        }
    }

    @Override
    public void invalidate() {
        ListScreen listScreen;
        // Only the embedded list is invalidated; standalone pages and a missing pager return at
        // once.
        if (this.standalone || (listScreen = this.pager) == null) {
            return;
        }
        listScreen.invalidate();
    }

    public void reload(Coordinate coordinate) {
        // Rebuilds the current set; a null coordinate keeps its present order.
        refreshList(this.waypointList, coordinate);
    }

    public void setWaypoints(PoiSet pointSet) {
        // The map position is read on every call, so each rebuild sorts from where the map is now.
        refreshList(pointSet, this.showDistance ? AppContext.getApp().getMapView().getPosition() : null);
    }

    public PoiSet getWaypointList() {
        return this.waypointList;
    }

    public Poi getSelected() {
        // The owner of the current set, as set by selectEntry.
        return this.waypointList.getOwner();
    }

    protected void showEntryDetails(Coordinate coordinate) {
        AppContext.getApp().getMapView().addMarker(Mode.MODE_FOUR, coordinate);
    }

    public boolean isPagerShown() {
        ListScreen listScreen = this.pager;
        return listScreen != null && listScreen.isShown();
    }

    public boolean tryOpenRoutePoi(Poi poi) {
        // Returns true only for POIs carrying a Tour, after queuing its download.
        if (poi.getUserData() instanceof Tour) {
            TourDownloader.instance.queueDownload((Tour) poi.getUserData(), true);
            return true;
        }
        return false;
    }
}
