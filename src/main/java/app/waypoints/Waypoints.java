/*
 * Waypoints plugin that wires the add-waypoint and waypoint-list menu items to a WaypointsPage
 * overlay. start creates the shared instance. Its constructor registers a PoiManager callback and
 * a location-history listener, which refresh the overlay on the UI thread while its pager is
 * shown, plus a NavPoiListener. The add item posts this object to the action queue, where run
 * turns on map auto-follow. The list item fills the overlay with the current pois that pass
 * filterWaypoints and attaches it.
 */
package app.waypoints;

import app.core.DeviceInfo;
import app.core.observable.ChangeListener;
import app.filter.Filter;
import app.geo.Coordinate;
import app.license2.TreeNode;
import app.menu2.ItemDef;
import app.menu2.ItemListener;
import app.menu2.MenuEntry;
import app.nav.NavDefaults;
import app.nav.poi.NavPoiListener;
import app.plugin.Plugin;
import app.poi.Poi;
import app.poi.PoiSet;
import app.poi2.LocationListener2;
import app.poi2.PoiManager;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.ui2.WaypointsPage;
import app.util.CollectionUtils;
import app.util.Logger2;
import app.util.MenuItem2;
import app.util.ObjectList;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppEvent;
import fendelor.apps.common.AppEventListener;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.IconSet;
import fendelor.map.descriptor.MapDescriptor2;

public class Waypoints implements AppEventListener, Runnable, Plugin
{
    /**
     * Host passed to start; it is static, so it is shared by every instance.
     */
    static AppHost app;
    /**
     * Instance created in start that the menu listeners call into; it is null before start and
     * after init.
     */
    private static Waypoints instance;
    private WaypointsPage overlay;
    private NavPoiListener importer;

    /**
     * Builds the overlay and registers its listeners; on a new object overlay and importer are
     * still null, so both blocks always run here.
     */
    public Waypoints()
    {
        // set when an entry is shown, so the next poi callback is skipped once
        boolean[] poiSelected = new boolean[1];

        if (overlay == null)
        {
            overlay = new WaypointsPage(null, true, true) {
                protected void showEntryDetails(Coordinate coordinate)
                {
                    poiSelected[0] = true;
                    super.showEntryDetails(coordinate);
                }
            };
            // Results that arrive while the pager is hidden are dropped, not queued; visible ones
            // are filtered and applied on the UI thread.
            PoiManager.getInstance().registerCallback(overlay.getClass().getName(), new LocationListener2() {
                public void onResult(final PoiSet pois)
                {
                    if (poiSelected[0])
                    {
                        poiSelected[0] = false;
                        return;
                    }

                    if (Waypoints.this.overlay.isPagerShown())
                    {
                        Runnable r = new Runnable() {
                            public void run()
                            {
                                Waypoints.this.overlay.setWaypoints(PoiSet.fromPois(filterWaypoints(pois.getPois())));
                            }
                        };
                        DisplayController2.runOnUiThread(r);
                    }
                }
            });

            // Each location change reloads the overlay with the new coordinate, again only while
            // the pager is shown.
            AppContext.getApp().getLocationHistory().addListener(new ChangeListener<Coordinate>() {
                public void changed(final Coordinate location)
                {
                    if (Waypoints.this.overlay.isPagerShown())
                    {
                        Logger2.write("Location changed: " + location);
                        Runnable r = new Runnable() {
                            public void run()
                            {
                                Waypoints.this.overlay.reload(location);
                            }
                        };
                        DisplayController2.runOnUiThread(r);
                    }
                }
            });
        }
        // NavPoiListener is registered both for PoiManager results and for location changes from
        // the app state listener.
        if (importer == null)
        {
            importer = new NavPoiListener();
            PoiManager.getInstance().registerCallback(importer.getClass().getName(), importer);
            AppContext.getApp().getStateListener().onLocationChanged(importer);
        }
    }

    /**
     * On an overlay map only a notice is shown; otherwise this object is queued on the action
     * queue, so run, which enables auto-follow, executes from there.
     */
    private void requestLocation()
    {
        if (AppContext.getApp() != null)
        {
            MapDescriptor2 o = AppContext.getApp().getMapView().getCurrentMap();
            if (o != null && o.isOverlay())
            {
                Alerts.showNotice(StringTable.infoHeader, StringTable.threeDOnly2D);
            }
            else
            {
                AppContext.getApp().getActionQueue().post(this);
            }
        }
    }

    /**
     * Fills the overlay from PoiManager's current pois after filtering, then attaches it; failures
     * are logged and not rethrown.
     */
    private void refreshWaypoints()
    {
        try
        {
            overlay.setWaypoints(PoiSet.fromPois(filterWaypoints(PoiManager.getInstance().getCurrentPois().getPois())));
            overlay.attachTo(null, 0, null);
        }
        catch(Exception e)
        {
            Logger2.logErrorDetail("Waypoints.onMenuItemSelected", e);
        }
    }


    /**
     * Keeps only the pois for which isNotLoaded() is true; both the PoiManager callback and
     * refreshWaypoints use it.
     */
    private static ObjectList<Poi> filterWaypoints(ObjectList<Poi> pois)
    {
        return CollectionUtils.filter(pois, new Filter<Poi>() {
            @Override
            public boolean test(Poi input)
            {
                return input.isNotLoaded();
            }
        });
    }

    @Override
    public String getName2()
    {
        return StringTable.waypoints;
    }

    @Override
    public void init(AppHost app)
    {
        // Clears the static host and instance; start must run afterwards before any menu listener
        // can use the instance.
        this.app = null;
        this.instance = null;
    }

    @Override
    public void start(AppHost app)
    {
        this.app = app;
        this.instance = new Waypoints();

        IconSet iconSet = app.getIconSet();

        // Listeners are matched by source identity (==), so only the two exact MenuItem2 items get
        // handlers.
        for (MenuEntry entry : iconSet.getNormalIcon().getItems())
        {
            ItemDef item = entry.getItem();
            if (item.getSource() == MenuItem2.addWaypointItem)
            {
                item.withListener(new ItemListener() {
                    @Override
                    public void onEvent(Object widget)
                    {
                        Waypoints.instance.requestLocation();
                    }
                });
            }
            else if (item.getSource() == MenuItem2.waypointListItem)
            {
                item.withListener(new ItemListener() {
                    @Override
                    public void onEvent(Object item)
                    {
                        Waypoints.instance.refreshWaypoints();
                    }
                });
            }
        }

        AppContext.addListener(instance);

        NavDefaults.getDefaults().reset();
    }

    /**
     * Equality and hashCode both go through toString, which returns StringTable.waypoints, so any
     * object whose toString gives the same text counts as equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o != null)
        {
            return this.toString().equals(o.toString());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return ("" + this).hashCode();
    }

    /**
     * Runs from the action queue after requestLocation and turns on auto-follow only when a map
     * view exists.
     */
    @Override
    public void run()
    {
        if (AppContext.getApp().getMapView() != null)
        {
            AppContext.getApp().getMapView().setAutoFollow(true);
        }
    }

    @Override
    public String toString()
    {
        return getName2();
    }

    @Override
    public void onEvent(AppEvent event, Object data)
    {
        // only to fill interface
    }

    @Override
    public TreeNode getConfig()
    {
        // No configuration tree is offered.
        return null;
    }
}
