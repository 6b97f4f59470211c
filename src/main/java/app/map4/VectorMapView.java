/*
 * Shows an org.oscim vector-tile map inside a canvas layer and draws a track, a pending route, a
 * blinking position square, a target arrow and a location arrow over it. resume() leads to
 * startLoading(), which builds the GestureView, the map and all layers once on the UI thread and
 * starts a one-second redraw timer; pause(), suspend() and close() stop that timer and hide or
 * detach the view, and release() brings it back. Position fixes enter through dispatchFix() and
 * heading readings through setFloatValue(); both recenter or rotate the camera through
 * moveToPoint() and mapCamera. The DelayedToggle in inputController, the static HeadingTracker
 * state and flags 2 and 64 on MapView.posButton are shared between these paths and decide whether
 * the camera follows. Touch callbacks only queue gestures on the GestureView while initialized is
 * set and paused is clear.
 */
package app.map4;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.midlet.MIDlet;

import app.airspace.GeoUtils;
import engine.theme.MapThemes;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.Point;
import org.oscim.layers.PathLayer;
import app.core.IconLoader;
import app.draw.CanvasTransforms;
import app.geo.Coordinate;
import app.geo.Fix;
import app.geo.Receiver;
import app.license2.LicenseManager;
import app.location2.HeadingTracker;
import app.location2.LocationProvider;
import app.location2.LocationSource;
import app.location2.TimeoutTimer;
import app.map3.MultiMapDataSource;
import app.navigation.PointListener;
import app.platform.SensorListeners;
import app.platform.SensorSupport;
import app.poi.Poi;
import app.track.Track;
import app.track.TrackPoint;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.ui.TextPaint;
import app.ui.PlatformHost;
import app.ui2.Alerts;
import app.ui2.CanvasLayer;
import app.ui2.DisplayController2;
import app.ui2.LayerScreen;
import app.util.Bounds;
import app.util.ElementId;
import app.util.FloatReceiver;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.Task;
import app.util.TaskExecutor;
import app.archive.FileOperation;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.MapViewControl;
import fendelor.apps.common.Mode;
import fendelor.apps.common.Permission;
import fendelor.apps.common.TrackLayer;
import fendelor.map.descriptor.MapDescriptor;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;

/**
 * Implements many view and source interfaces. Several members are fixed answers or empty bodies,
 * and others pass straight to setFollowMode(), addMarker() or refresh().
 */
public class VectorMapView extends CanvasLayer implements
        MapView2, TrackLayer, LocationSource, Bounds, FloatReceiver, MapDataSource {
    /**
     * Set only through setFollowMode(). When true, a short tap in contains() calls editTrack().
     * When false, isInside() passes the release to gestureHandler, and addPoint() passes true as
     * the arrow's third argument.
     */
    public boolean followPosition = false;

    /**
     * Loader created in loadMap() from the world descriptor. moveToPoint() and dispatchFix()
     * project through it, and it stays null until the first loadMap(), so both return early or
     * draw nothing before then.
     */
    protected MapDescriptor vectorMap;
    protected MapDescriptor2 worldMap;

    /**
     * Set to the same world descriptor as worldMap in loadMap(), not to the descriptor passed in.
     */
    protected MapDescriptor2 currentMap;

    /**
     * Holds the first point moveToPoint() ever accepted, and is reset to fallbackPoint by
     * setTrack().
     */
    protected Coordinate anchorPoint;
    /**
     * getCenter() returns this when the map gives no valid center. setVisible(), loadMap() and
     * dispatchFix() recenter on it.
     */
    protected Coordinate fallbackPoint = null; // last location
    /**
     * lastAngle and lastScale keep the last arguments to moveToPoint(), so setVisible() and
     * loadMap() can repeat the same camera setup. centerOnPoint() and dispatchFix() fill the scale
     * argument with HeadingTracker.getRawReading().
     */
    protected int lastAngle = 0;
    protected int lastScale = 0;

    /**
     * Set by pause() and suspend() and cleared by startLoading() and release(). While set, the
     * refresh task skips updateMap(), every touch handler returns without queuing, and
     * setFloatValue() ignores readings.
     */
    private boolean paused = false;
    /**
     * Set by contains() when a drag ends while the hold is engaged, so moveToPoint() keeps
     * computing but no longer moves the camera. setVisible(true) and the swipe branch of
     * contains() clear it.
     */
    private boolean cancelAnimation = false;

    /**
     * Assigned only by loadTrack() and cleared by setTrack(null). pendingTrack is drawn only while
     * this is null.
     */
    protected Track track;
    protected boolean routeActive;

    /**
     * Derived as 360 minus the rotation angle in onRotationApplied(). For example, an angle of 30
     * gives 330. getCameraState() saves it and resetRotation() animates it back to 0.
     */
    private float heading = 0;

    /**
     * Toggles between 0 and 1 on each fix that reaches the marker branch of dispatchFix(). The
     * square is drawn only when it becomes 1.
     */
    public int blinkPhase = 0;

    /**
     * Taken from touchController.getMap() in initMapLayers(). awaitMapReady() polls this field.
     */
    private org.oscim.map.Map mapInstance = null;

    /**
     * Receiver state seen on the previous dispatchFix(). It lets a repeated error fix in state 1
     * be skipped.
     */
    private int lastState;

    private GestureView touchController = null;
    private TrackPoint selectedWaypoint = null;

    /**
     * Looked up by name once, on the first loadMap(), and reused afterwards.
     */
    private MapDescriptor2 defaultWorld = null;
    /**
     * Stored by showTrack(). dispatchFix() redraws it into routeOverlay on every qualifying fix
     * while no track is loaded.
     */
    private Track pendingTrack = null;
    /**
     * Keeps the sector last returned by HeadingTracker.findSector(). dispatchFix() passes it back
     * as the second argument on the next fix.
     */
    private int smoothedZoom = 0;

    private MapActionMenu controllerCallbacks;
    private MapViewControl mapControl;

    /**
     * The shared canvas. isInside() writes pressX and pressY into it, and contains() reads them to
     * tell a tap from a swipe.
     */
    private LayerScreen viewState;
    protected DelayedToggle inputController;
    /**
     * HeadingTracker.state captured when contains() drops out of visible mode. applyGpsMode()
     * consumes a 1 to restore the pinned setup, and rotates back to north only while it is 0.
     */
    private int savedMode;

    /**
     * Created once by onResize() and kept across close(). setSensorsEnabled() adds or removes this
     * view as a listener on it.
     */
    private SensorListeners screenLock;
    /**
     * isInside() clears it at each press, and the region, fill and bounds handlers and
     * applyGpsMode() set it. In contains() a set value makes a release count as a swipe even while
     * the hold is engaged.
     */
    private boolean touched;
    /**
     * Listener passed to requestData(). A non-null value means navigation is on; editTrack()
     * appends to it, and isTouching() checks it to decide between snapping and picking an
     * endpoint.
     */
    private PointListener currentRoute;
    /**
     * Remembered so initMapLayers() can reapply the theme after the base map is set.
     */
    private int travelMode;

    /**
     * update() schedules closeTask on closeTimer only when that timer exists. resume() and
     * dispose() cancel the latest task.
     */
    private Timer closeTimer;
    private TimerTask closeTask;

    static {
        // Loads the native "utils3d" library when the class is initialized. If it cannot be found,
        // the class fails to initialize with an UnsatisfiedLinkError.
        System.loadLibrary("utils3d");
    }

    /**
     * The loader and layers below are each created at most once in initMapLayers() and added to
     * the map's layer list in declaration order.
     */
    private MultiMapDataSource mapLoader;
    private org.oscim.layers.tile.vector.VectorTileLayer labelLayer;
    private org.oscim.layers.tile.buildings.BuildingLayer buildingLayer;
    private org.oscim.layers.tile.vector.labeling.LabelLayer poiLayer;
    /**
     * Three path layers: the loaded track, the pending route, and the blinking square around the
     * position.
     */
    private PathLayer trackOverlay;
    private PathLayer routeOverlay;
    private PathLayer markerOverlay;

    private ArrowOverlay mapOverlay;
    private MapItemScreen gestureHandler;
    private LocationArrowLayer locator;
    private Timer refreshTimer;
    /**
     * Its callbacks update heading and ask mapControl to redraw. locate(), toPoint() and
     * computeMetersPerPixel() project through it.
     */
    public RotationController mapCamera;
    /**
     * The MapPosition scale seen by the last onMatrixUpdate(). mapControl.setRotation() is called
     * only when the scale has changed since then.
     */
    private double lastRotation;
    /**
     * Last value passed to onStateChanged(), and what isActive() reports.
     */
    private boolean lastGpsMode;

    /**
     * Set by onResize() and cleared by close(). isReady(), isShowing(), isOpen() and isMapReady()
     * all return it.
     */
    public boolean initialized;

    /**
     * Only wires the menu, control, canvas and input controller. The map and its layers are not
     * built until resume() reaches installCrashHandler() and startLoading().
     */
    public VectorMapView(MapViewControl control) {
        controllerCallbacks = new MapActionMenu(this);
        mapControl = control;
        viewState = DisplayController2.getInstance().canvas;
        inputController = createInputController();
        // Names the hold timer "VT".
        inputController.holdTimer.setName("VT");
    }

    private void startLoading() {
        // The order matters. initMapLayers() must run first so mapInstance and the layers exist
        // before onResize() sets initialized, because that flag opens every touch handler. paused
        // is cleared last.
        PlatformHost.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initMapLayers();
                onResize(getWidth(), getHeight());
                setRefreshEnabled(true);
                detach();
                viewState.isItemSelectable(touchController);
                paused = false;
            }
        });
    }

    /**
     * True when paused, or when posButton has neither flag 2 nor flag 64. moveToPoint() then jumps
     * the camera instead of animating, and a running animation stops at its next step.
     */
    private boolean shouldDeferUpdate() {
        return paused || (!MapView.posButton.hasFlags(2) && !MapView.posButton
                .hasFlags(64));
    }

    private DelayedToggle createInputController() {
        // Adapts the DelayedToggle callbacks to this view. Its timers are registered with the
        // app's state listener, readiness comes from isShowing(), the latch comes from
        // HeadingTracker and the active state comes from lastGpsMode.
        return new DelayedToggle() {
            @Override
            protected void addTimer(TimeoutTimer timer) {
                AppContext.getApp().getStateListener().onStateAdded(timer);
            }

            @Override
            protected boolean isReady() {
                return VectorMapView.this.isShowing();
            }

            @Override
            protected boolean isLatchedOn() {
                return HeadingTracker.isStateOn();
            }

            @Override
            protected boolean isActive() {
                return lastGpsMode;
            }

            @Override
            protected void removeTimer(TimeoutTimer timer) {
                AppContext.getApp().getStateListener().onStateRemoved(timer);
            }

            @Override
            protected void setLatch(boolean enabled) {
                HeadingTracker.applyEnabled(enabled);
                // Enabling the latch clears flag 2 and sets flag 64, the same switch
                // applyGpsMode() makes when it restores savedMode 1.
                if (enabled) {
                    MapView.posButton.clearFlags(2);
                    MapView.posButton.addFlags(64);
                }
            }

            @Override
            protected void onStateChanged(boolean enabled) {
                // isActive() still returns the old lastGpsMode here, so applyGpsMode() gets the
                // old and new values. Writing lastGpsMode before the call would make them equal,
                // and applyGpsMode() would then skip deactivation and take its restore path again
                // on repeated activations.
                boolean wasActive = isActive();
                applyGpsMode(wasActive, enabled);
                lastGpsMode = enabled;
            }

            @Override
            protected void clearState() {
                CanvasTransforms.startApp();
            }

            // The remaining overrides are fixed: power calls do nothing, canChange() refuses and
            // canEngage() accepts.
            @Override
            protected void setPowered(boolean powered) {
            }

            @Override
            protected boolean canChange() {
                return false;
            }

            @Override
            protected boolean canEngage() {
                return true;
            }

            @Override
            protected void onEngage() {
            }

            @Override
            protected void setPowerLevel(int level) {
            }
        };

    }

    private float computeMetersPerPixel() {
        // Unprojects the top-left and top-right screen corners, measures the ground distance
        // between them and divides by the width. For example, 1,000 m across a 500 px view gives
        // 2.0 m per pixel. The value reflects only the top edge, and a zero width yields Infinity
        // or NaN rather than an exception.
        GeoPoint topLeft = mapCamera.fromScreenPoint(0, 0);
        Coordinate topLeftPoint = new Coordinate(topLeft.getLatitude(), topLeft.getLongitude(), 0);
        GeoPoint topRight = mapCamera.fromScreenPoint(getWidth(), 0);
        Coordinate topRightPoint = new Coordinate(topRight.getLatitude(), topRight.getLongitude(), 0);
        return (float) topLeftPoint.distanceTo(topRightPoint) / getWidth();
    }

    private boolean awaitMapReady() {
        // Off the UI thread it polls every 100 ms until initMapLayers() has set mapInstance. On
        // the UI thread it does not wait, because that thread has to run the posted
        // initMapLayers() itself.
        if (!PlatformHost.instance.isUiThread()) {
            while (mapInstance == null) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
        }
        return mapInstance != null;
    }

    /**
     * Every layer is created only when still null, so this can be called again from release()
     * without stacking duplicate layers.
     */
    private boolean initMapLayers() {
        mapControl.showTracks(null, null, Permission.GRANTED);
        if (mapCamera == null) {
            // Created once. Its callbacks close over heading, mapOverlay, locator and
            // selectedWaypoint, so they see later changes to these fields.
            mapCamera = new RotationController() {
                @Override
                public void onRotationApplied(float angle) {
                    heading = 360 - angle;
                    // Passes the integer part of the new heading to mapControl.setZoomLevel().
                    mapControl.setZoomLevel((int) heading);
                }

                @Override
                public void onPressed() {
                    if (mapOverlay != null) {
                        // Applies the selected waypoint again to both the arrow and the locator
                        // before redrawing, so a press restores the target that addPoint() last
                        // set.
                        if (selectedWaypoint != null) {
                            mapOverlay.setTarget(selectedWaypoint, true, !followPosition);
                            locator.setTarget(new GeoPoint(selectedWaypoint.getLatitude(),
                                    selectedWaypoint.getLongitude()));
                        }
                        mapOverlay.drawArrow();
                    }
                }

                @Override
                protected void onDragged(float x, float y, float a) {
                    mapControl.setRotation(1.0F);
                    if (mapOverlay != null) {
                        mapOverlay.drawArrow();
                    }
                }

                @Override
                public void onMatrixUpdate(MapPosition position) {
                    if (lastRotation != position.scale) {
                        mapControl.setRotation(1.0F);
                    }
                    lastRotation = position.scale;
                    if (mapOverlay != null) {
                        mapOverlay
                                .drawArrow();
                    }
                }
            };
        }
        // mapInstance comes from the GestureView, so it stays null until this first call and never
        // changes after it.
        if (touchController == null) {
            touchController = new GestureView(MIDlet.getContext(),
                    mapCamera);
            mapInstance = touchController.getMap();
        }
        String appPath;
        try {
            appPath = AppContext.getApp().resolveName("app");
        } catch (Exception e) {
            e.printStackTrace();
            appPath = "";
        }
        String mapsPath = FileOperation.joinPath(appPath, "maps/");
        if (mapLoader == null) {
            // Accepts every file when the extended license is present. Otherwise the file is
            // accepted only if the boolean argument is true.
            mapLoader = new MultiMapDataSource() {
                @Override
                protected boolean acceptFile(String str, boolean z) {
                    if (LicenseManager.getInstance().hasExtendedLicense()) {
                        return true;
                    }
                    return z;
                }
            };
        }
        // When the path cannot be set, no layers are created and the method returns false, but
        // touchController and mapInstance already exist.
        if (mapLoader.setPathAndFilter(mapsPath, "")) {
            if (labelLayer == null) {
                labelLayer = mapInstance.setBaseMap(mapLoader);
            }
            // Sets the theme for the remembered travel mode after the base map has been set.
            setTravelMode(1000, travelMode);
            org.oscim.map.Layers layers = mapInstance.layers();
            if (buildingLayer == null) {
                buildingLayer = new org.oscim.layers.tile.buildings.BuildingLayer(mapInstance,
                        labelLayer);
                layers.add(buildingLayer);
            }
            if (poiLayer == null) {
                poiLayer = new org.oscim.layers.tile.vector.labeling.LabelLayer(mapInstance,
                        labelLayer);
                layers.add(poiLayer);
            }
            if (trackOverlay == null) {
                trackOverlay = new PathLayer(mapInstance,
                        MapSymbols.trackColor[0], 4.0f);
                layers.add(trackOverlay);
            }
            if (routeOverlay == null) {
                routeOverlay = new PathLayer(mapInstance,
                        MapSymbols.spurColor[0], 4.0f);
                layers.add(routeOverlay);
            }
            if (markerOverlay == null) {
                markerOverlay = new PathLayer(mapInstance,
                        -16355939, 6.0f);
                layers.add(markerOverlay);
            }
            if (mapOverlay == null) {
                mapOverlay = new ArrowOverlay(mapInstance, MapSymbols.markColor,
                        6.0f);
                layers.add(mapOverlay);
            }
            if (locator == null) {
                locator = new LocationArrowLayer(mapInstance);
                layers.add(new org.oscim.layers.GenericLayer(mapInstance, locator));
            }
            // Resets the locator heading on every call, including the repeat call from release().
            locator.setHeading(0);
            if (gestureHandler == null) {
                // MapItemScreen adds its own layers after all the others.
                gestureHandler = new MapItemScreen(this);
                gestureHandler.createLayer(mapInstance, layers);
            }
            return true;
        }
        return false;
    }

    /**
     * Enabling always starts a new Timer without cancelling the old one, so callers disable it
     * first; suspend and pause both do.
     */
    private void setRefreshEnabled(boolean enabled) {
        if (enabled) {
            // Fires every 1000 ms after a 1000 ms delay on the Timer's own background thread. Each
            // run calls updateMap(true) unless paused is set or the map does not exist yet.
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (!paused && mapInstance != null) {
                        mapInstance.updateMap(true);
                    }
                }
            }, 1000, 1000);
            return;
        }
        // Cancelling keeps the old reference, and enabling later replaces it with a fresh Timer.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    private void applyGpsMode(boolean wasActive, boolean nowActive) {
        // Acts only when ready and not paused. There are three transitions: active to inactive,
        // inactive to either state, and active to active, which does nothing. Example: inactive to
        // active with savedMode 0 and no flags sets camera mode 4 and flag 2, shows the locator
        // target, refreshes the location and calls reset3().
        if (isReady() && !paused) {
            if (wasActive && !nowActive) {
                MapView.posButton.clearFlags(2);
                MapView.posButton.clearFlags(64);
                HeadingTracker.applyState(false);
                mapControl.setRotating(false);
                mapControl.reset3();
                // The rotation returns to north only when no saved heading state is waiting to be
                // restored.
                if (savedMode == 0) {
                    mapCamera.resetRotation();
                    locator.setHeading(0);
                }
                mapCamera.setMode(1);
                locator.setFlags(true, false);
            }
            if (!wasActive) {
                mapControl.setRotating(nowActive);
                if (nowActive) {
                    boolean locationButtonActive = MapView.posButton.hasFlags(2);
                    boolean circleButtonActive = MapView.posButton.hasFlags(64);
                    mapCamera.setMode(4);
                    locator.setFlags(true, false);
                    // A saved state of 1 wins over the current flags. It is written back into
                    // HeadingTracker and then reset to 0, so it is restored only once.
                    if (savedMode == 1) {
                        HeadingTracker.applyState(true);
                        HeadingTracker.state = savedMode;
                        savedMode = 0;
                        MapView.posButton.clearFlags(2);
                        MapView.posButton.addFlags(64);
                        locator.setFlags(true, true);
                    } else if (!locationButtonActive && !circleButtonActive) {
                        MapView.posButton.addFlags(2);
                        locator.setFlags(true, true);
                    } else if (!locationButtonActive && circleButtonActive) {
                        HeadingTracker.applyState(true);
                        locator.setFlags(true, true);
                    }
                    LocationProvider.refreshLocation();
                    mapControl.reset3();
                } else {
                    mapCamera.setMode(1);
                    locator.setFlags(true, false);
                }
                // Marks a touch-like event for every transition out of the inactive state, so
                // contains() treats the next release as a swipe.
                touched = true;
            }
        }
    }

    @Override
    public void setPosition(int x, int y) {
        // Starts the hold timer, as isInside() does at the end of a press.
        inputController.onPressStart(x, y);
    }

    @Override
    public boolean isRouteActive() {
        return routeActive;
    }

    @Override
    public MapDescriptor2[] getDescriptors() {
        // Either entry can be null before loadMap().
        return new MapDescriptor2[]{vectorMap, currentMap};
    }

    @Override
    public MapDescriptor2 getCurrentMap() {
        return currentMap;
    }

    @Override
    public PointListener getData() {
        return currentRoute;
    }

    @Override
    public Object getState() {
        // Returns the map instance, which is null until initMapLayers() has run.
        return mapInstance;
    }

    public void onResize(int w, int h) {
        // The width and height are ignored. Because isReady() returns initialized, the condition
        // reduces to not yet initialized, so this runs once per open and again only after close().
        if (!isReady() && !initialized) {
            if (screenLock == null) {
                if (SensorSupport.isAvailable()) {
                    SensorSupport.start(this);
                }
                screenLock = SensorListeners.create();
            }
            initialized = true;
        }
    }

    @Override
    public void addPoint(TrackPoint point, boolean keep) {
        // Ignored until the overlay exists or when the point is null. The point is stored as
        // selectedWaypoint so a later press on the camera can apply it again.
        if (mapOverlay != null && point != null) {
            mapOverlay.setTarget(point, keep, !followPosition);
            locator.setTarget(new GeoPoint(point.getLatitude(), point.getLongitude()));
            selectedWaypoint = point;
        }
    }

    @Override
    public boolean isPaused() {
        // Reports not-ready, not the paused field.
        return !isReady();
    }

    @Override
    public MapMarker getCameraState() {
        // Before the map exists, this returns a marker with default fields.
        MapMarker viewstate = new MapMarker();
        if (mapInstance != null) {
            // The map's scale is turned into a distance through convertScale so
            // addMarker(MapMarker) can reverse it.
            viewstate.distance = convertScale(mapInstance
                    .getMapPosition().scale, true);
            // Saves the hold and heading-pinned states so addMarker(MapMarker) can restore them
            // with setEngagedPreserving() and applyEnabled().
            viewstate.enabled = inputController.isHeld();
            viewstate.pinned = HeadingTracker.isStateOn();
            // The heading is stored as-is and reapplied in addMarker(MapMarker) as 360 minus the
            // heading, the same way onRotationApplied derives it.
            viewstate.weight = heading;
            // The target may be fallbackPoint when the map has no valid center.
            viewstate.target = getCenter();
        }
        return viewstate;
    }

    public void editTrack() {
        // Forces a map update so the center read next is current, then appends that center to the
        // route listener and clears the arrow's target. A null route listener or missing map shows
        // up as an exception that is only logged.
        try {
            mapInstance.updateMap(true);
            MapPosition center = mapInstance.getMapPosition();
            GeoPoint mcenter = center.getGeoPoint();
            Coordinate point = new Coordinate(mcenter.getLatitude(),
                    mcenter.getLongitude(), 0);
            getData().addPoint(point);
            mapOverlay.setTarget(null, true, false);
            mapOverlay.drawArrow();
        } catch (Exception e) {
            Logger2.write("Error editTrack(): " + e);
        }

    }

    @Override
    public void prepareDraw() {
        // Opens the loader layer on the default executor instead of the drawing caller's thread,
        // and does so only while the view is open.
        if (isOpen()) {
            TaskExecutor.executeDefault(new Runnable() {
                @Override
                public void run() {
                    if (mapLoader != null) {
                        mapLoader.openLayer();
                    }
                }
            });
        }
    }

    @Override
    public boolean containsRect(int x1, int y1, int x2, int y2) {
        // Returns true to consume the event only when the gesture was queued.
        if (isReady() && !paused) {
            touchController.queueRegion(x1, y1, x2, y2);
            touched = true;
            return true;
        }
        return false;
    }

    public synchronized void installCrashHandler() {
        // Wraps the current default handler. Errors on threads whose names start with "GLThread"
        // become a warning posted to the UI thread, and errors on every other thread go to the
        // previous handler. Each call adds another wrapper before loading starts.
        final Thread.UncaughtExceptionHandler previous = Thread
                .getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable error) {
                        if (thread.getName().startsWith("GLThread")) {
                            DisplayController2.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Logger2.warn("Error: Vector-Map not supported on this device."
                                            + error.getMessage());
                                }
                            });
                        } else {
                            previous.uncaughtException(thread, error);
                        }
                    }
                });
        startLoading();
    }

    @Override
    public void refresh() {
        gestureHandler.refresh2();
    }

    @Override
    public boolean isShowing() {
        return initialized;
    }

    public boolean isReady() {
        return initialized;
    }

    @Override
    public void showTrack(Track newTrack) {
        pendingTrack = newTrack;
        MapDescriptor desc = vectorMap;
        if (desc != null && newTrack != null) {
            newTrack.setProjection(desc);
        }
    }

    @Override
    public void resetRotation() {
        // Turns the heading back to 0 in 20 frames, 20 ms apart, taking the shorter way. At
        // heading 300 the step is +3, so the rotations run 57, 54, … and end at 0. At heading 90
        // the step is -4.5, so they run 274.5, … and end at 360.
        TaskExecutor.executeOn(new Runnable() {
            @Override
            public void run() {
                float step;
                float current = heading;
                if (current > 180) {
                    step = (360 - current) / 20;
                } else {
                    step = -current / 20;
                }
                current += step;
                for (int i = 0; i < 20; current += step) {
                    mapCamera.setRotation(360 - current);
                    mapInstance.render();
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                    }
                    i += 1.0f;
                }
                // Set after the loop because the camera callbacks may have changed heading during
                // the animation.
                heading = 0;
            }
        }, ElementId.LOW_PRIORITY);
    }


    protected void loadTrack(Track newTrack) {
        // Does nothing until ready. Reloading the same track that is already drawn refreshes the
        // gesture layer first, and then rebuilds the path anyway.
        if (isReady()) {
            if (newTrack == track && !trackOverlay.getPoints().isEmpty()) {
                gestureHandler.refresh2();
            }
            if (newTrack != null) {
                // Every point is copied into trackOverlay unsimplified, after projecting the track
                // onto the current vector loader.
                newTrack.setSimplified(false);
                newTrack.setProjection(vectorMap);
                ObjectList<TrackPoint> points = newTrack.getPointList();
                int count = points.size();
                trackOverlay.clearPath();
                for (int i = 0; i < count; i++) {
                    TrackPoint point = points.elementAt(i);
                    GeoPoint loc = new GeoPoint(point.getLatitude(),
                            point.getLongitude());
                    trackOverlay.addPoint(loc);

                }
                track = newTrack;
                // Loading a track removes the pending route drawing, and dispatchFix() does not
                // redraw it while track is set.
                routeOverlay.clearPath();
                mapOverlay.drawArrow();
                locator.setShowTarget(true);
            } else {
                // A null track only hides the locator target. The track field and the drawn path
                // stay as they are.
                locator.setShowTarget(false);
            }
        }
    }

    @Override
    public void zoomIn() {

        // Doubling the MapPosition scale moves one zoom level closer. zoomOut() halves it.
        MapPosition focus = mapInstance.getMapPosition();
        double currentScale = focus.scale;
        focus.setScale(currentScale * 2);
        mapInstance.setMapPosition(focus);
        refreshTrack();
        gestureHandler.refresh2();
    }

    public void setSensorsEnabled(boolean enabled) {
        // Has no effect until onResize() has created screenLock.
        if (enabled) {
            if (screenLock != null) {
                screenLock.addListener(this);
                return;
            }
            return;
        }
        if (screenLock != null) {
            screenLock.removeListener(this);
        }
    }

    @Override
    public Kind getMapType() {
        return Kind.MAP_TYPE_VECTOR;
    }

    public void setFollowMode(boolean follow) {
        // Camera mode 2 is set only when follow mode turns on. The other steps run on every call
        // and need initMapLayers() to have created mapCamera, locator and mapOverlay.
        if (follow && !followPosition) {
            mapCamera.setMode(2);
        }
        inputController.onPaneChange(follow);
        followPosition = follow;
        locator.setRotating(follow);
        mapOverlay.drawArrow();
    }

    @Override
    public void paintBackground(CanvasGraphics g) {
        // Until the view is initialized, draws the logo centered with a label below it. For
        // example, centerY 400 and a logo 120 px high put the label at 400 + 60 + 16 = 476. The
        // caller's font is restored afterwards.
        if (!isReady()) {
            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;
            TextPaint prevFont = g.getFont();
            BitmapImage logo = IconLoader.getIconOrDefault("l_logo.png");
            g.drawImageAligned(logo, centerX, centerY, 3);
            int labelY = centerY + (logo.getHeight() / 2) + 16;
            g.setFont(DisplayController2.plainFontC);
            g.setColor(0x64ca);
            g.drawTextAligned("3D", centerX, labelY, 17);
            g.setFont(prevFont);
        }
    }

    public int[] centerOnPoint(Coordinate point) {
        // Centers with angle 0 and passes the raw heading reading as the scale argument.
        return moveToPoint(point, 0, HeadingTracker.getRawReading());
    }

    public int[] moveToPoint(Coordinate point, int angle,
            int scale) {
        // The arguments are recorded even when the point is rejected, so setVisible() and
        // loadMap() reuse them.
        lastAngle = angle;
        lastScale = scale;
        try {
            // Returns null when no vector loader exists, when the point is null or invalid, or
            // when any step throws. Otherwise it returns the loader's screen position for the
            // point.
            if (vectorMap != null && point != null && point.isValid()) {
                if (anchorPoint == null) {
                    anchorPoint = point;
                }
                fallbackPoint = point;
                int[] screenPos = vectorMap.locate(point);
                if (isReady()) {
                    boolean tracking = MapView.posButton.hasFlags(2);
                    boolean pinned = MapView.posButton.hasFlags(64);
                    // Uses rotating camera mode 4 only while the hold is engaged and flag 2 or
                    // flag 64 is set. With flag 2 alone the target angle is 0; otherwise it is the
                    // given angle.
                    if ((tracking || pinned) && inputController.isHeld()) {
                        boolean headingFirst = tracking && !pinned;
                        mapCamera.setMode(4);
                        int angle2 = headingFirst ? 0 : angle;
                        mapCamera.setTargetAngle(angle2);
                        locator.setHeading(scale);
                        boolean cancelled = HeadingTracker.active
                                && HeadingTracker.stableCount == 0;
                        locator.setModes(true, !cancelled, cancelled, true);
                    } else {
                        mapCamera.setMode(1);
                        locator.setHeading(0);
                        locator.setFlags(true, false);
                    }
                    MapPosition focus = mapInstance.getMapPosition();
                    // A scale of 1 or less is replaced by 5000 before any move.
                    if (focus.getScale() <= 1.0d) {
                        focus.setScale(5000.0d);
                        mapControl.setRotation(1.0F);
                    }
                    if (shouldDeferUpdate()) {
                        // A direct jump, which cancelAnimation suppresses.
                        if (!cancelAnimation) {
                            focus.setPosition(point.getLatitude(),
                                    point.getLongitude());
                            mapInstance.setMapPosition(focus);
                            mapInstance.updateMap(true);
                            mapControl.setRotation(1.0F);
                        }
                    } else {
                        // Animates in 5 frames, 50 ms apart, using a quarter of the difference per
                        // frame, so frame 4 lands on the target. For example, latitude 48.0 to
                        // 48.4 gives 48.0, 48.1, 48.2, 48.3 and 48.4.
                        double[] startCoords = new double[] {focus.getLatitude(),
                                focus.getLongitude()};
                        double dx = (point
                                .getLatitude() - startCoords[0])
                                / 4;
                        double dy = (point
                                .getLongitude() - startCoords[1])
                                / 4;
                        // The array lets the task update the coordinates between frames.
                        final double[] coords = startCoords;
                        TaskExecutor.executeOn(new Runnable() {
                            @Override
                            public void run() {
                                int step = 0;
                                while (step < 5) {
                                    if (shouldDeferUpdate()) {
                                        break;
                                    }
                                    // When cancelAnimation is set the camera stays put, but the
                                    // loop keeps stepping and sleeping until it ends or
                                    // shouldDeferUpdate() becomes true.
                                    if (!cancelAnimation) {
                                        MapPosition cameraView = mapInstance
                                                .getMapPosition();
                                        cameraView.setPosition(coords[0], coords[1]);
                                        mapInstance
                                                .setMapPosition(cameraView);
                                        mapInstance.updateMap(true);
                                    }
                                    coords[0] = coords[0] + dx;
                                    coords[1] = coords[1] + dy;
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                    }
                                    step++;
                                }
                            }
                        }, ElementId.LOW_PRIORITY);
                    }
                }
                int px = screenPos[0];
                int py = screenPos[1];
                return screenPos;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void addMarker(MapMarker state) {
        // Reverses getCameraState(). The distance goes back to a scale through convertScale(), and
        // the heading goes back to a rotation as 360 minus weight. For example, weight 330 gives
        // 30, matching the angle onRotationApplied() turned into 330. It needs mapInstance and
        // ignores a null state.
        if (state == null) {
            return;
        }
        MapPosition focus = mapInstance.getMapPosition();
        focus.setScale(convertScale(state.distance, false));
        Coordinate target = state.target;
        if (target != null) {
            focus.setPosition(target.getLatitude(), state.target
                    .getLongitude());
        }
        inputController.setEngagedPreserving(state.enabled);
        HeadingTracker.applyEnabled(state.pinned);
        mapInstance.setMapPosition(focus);
        mapCamera.setRotation(360 - state.weight);
        mapInstance.updateMap(true);
    }

    @Override
    public void showRouteMenu(boolean returning) {
        // Only shows a notice. setMenuOpen() shows the same one.
        Alerts.showNotice(StringTable.p, StringTable.zn);
    }

    public void setTravelMode(int type, int mode) {
        // Only type 1000 changes the theme, and mode 0 or any unknown mode falls back to DEFAULT.
        // The mode is stored for every type, so initMapLayers() reapplies it.
        if (type == 1000) {
            switch (mode) {
            case 0:
                mapInstance.setTheme(MapThemes.DEFAULT);
                break;
            case 1:
                mapInstance.setTheme(MapThemes.HIKING);
                break;
            case 2:
                mapInstance.setTheme(MapThemes.BIKING);
                break;
            default:
                mapInstance.setTheme(MapThemes.DEFAULT);
                break;
            }
        }
        travelMode = mode;
    }

    @Override
    public Coordinate getPosition() {
        return getCenter();
    }

    public void refreshTrack() {
        // Reads the field once and reloads it through loadTrack(), which redraws the whole path.
        Track track = this.track;
        if (track != null) {
            loadTrack(track);
        }
    }

    @Override
    public boolean isInside(int x, int y) {
        // Marks the start of a press. It clears touched and records the press point for contains()
        // before queuing the tap. It always returns true, so the press is consumed even when the
        // view is not ready.
        touched = false;
        if (isReady() && !paused) {
            viewState.pressX = x;
            viewState.pressY = y;
            touchController.queueTap(x, y);
            if (!followPosition) {
                gestureHandler.pointerReleased(x, y);
            }
            inputController.onPressStart(x, y);
        }
        return true;
    }

    @Override
    public boolean intersects(int x1, int y1, int x2, int y2) {
        // Besides queuing the fill, redraws the track and the gesture layer.
        if (isReady() && !paused) {
            touchController.queueFill(x1, y1, x2, y2);
            touched = true;
            refreshTrack();
            gestureHandler.refresh2();
            return true;
        }
        return false;
    }

    @Override
    public Coordinate getCenter() {
        if (mapInstance != null) {
            // Reads into a fresh MapPosition. When the map has no position or an invalid one, this
            // falls back to fallbackPoint, which may itself be null.
            MapPosition camera = new MapPosition();
            if (mapInstance.getMapPosition(camera)) {
                Coordinate center = new Coordinate(camera.getLatitude(),
                        camera.getLongitude(), 0);
                if (center.isValid()) {
                    return center;
                }
            }
        }
        return fallbackPoint;
    }

    @Override
    public void suspend() {
        // Runs once until something clears paused. update() pauses the map and prepares the close
        // task, and paused is set afterwards even when no map exists.
        if (!paused) {
            setRefreshEnabled(false);
            update();
            paused = true;
        }
    }

    @Override
    public void close() {
        // Stops sensors and redraws and cancels closeTimer. Clearing initialized makes the next
        // resume() run installCrashHandler() and startLoading() again; the existing layers are
        // reused.
        setSensorsEnabled(false);
        setRefreshEnabled(false);
        if (closeTimer != null) {
            closeTimer.cancel();
            closeTimer = null;
        }
        if (touchController != null) {
            releaseView();
            viewState.isItemFocusable(touchController);
        }
        attach();
        initialized = false;
    }

    @Override
    public Coordinate toPoint(int x, int y) {
        // The inverse of locate(), and it needs mapCamera.
        GeoPoint point = mapCamera.fromScreenPoint(x, y);
        return new Coordinate(point.getLatitude(), point.getLongitude(), 0);
    }

    @Override
    public void dispatchFix(Receiver receiver, Fix fix) {
        boolean visible = false;
        // Only fixes that arrive with a receiver after initialization are handled. A fix counts as
        // visible when the vector loader can map its position to bounded coordinates, and only
        // visible fixes update fallbackPoint.
        if (receiver != null && isReady()) {
            receiver.start3();
            int state = receiver.getState();
            Coordinate point = fix != null ? fix.getPosition() : null;
            int[] mapPos = vectorMap != null && point != null
                    ? vectorMap.toBoundedXy(point)
                    : null;
            if (mapPos != null) {
                visible = true;
            }
            if (visible) {
                fallbackPoint = point;
            }
            inputController.onKeyEvent(state, visible, fix);
            boolean tracking = MapView.posButton.hasFlags(2);
            boolean pinned = MapView.posButton.hasFlags(64);
            // States 1 and 4 update the display, states 2 and 3 only clear routeActive, and any
            // other state only updates lastState.
            switch (state) {
            case 1:
            case 4:
                if (fallbackPoint != null && fix != null) {
                    routeActive = visible;
                    boolean updateState = mapControl.isLocked();
                    // A fix whose sequence equals 131072 is treated as the error case for the
                    // title shown by mapControl.
                    boolean hasError = fix.getSequence() == 131072;
                    if (routeActive && updateState) {
                        String[] labels = mapControl
                                .getLabels(1);
                        if (hasError) {
                            // A second error fix in a row leaves the switch early. Recentering,
                            // route drawing and the marker are skipped for that fix, and lastState
                            // is still updated below.
                            if (lastState == 1) {
                                break;
                            }
                            mapControl.showTitle(StringTable.sa, 1);
                        } else if (labels != null && labels[0] == StringTable.sa) {
                            mapControl.showTitle(null, 1);
                        }
                    }
                    // Recenters only for an on-map fix while the hold is engaged. The sector is
                    // used as the angle only when HeadingTracker.state is nonzero.
                    if (mapPos != null && inputController.isHeld()) {
                        int computeSector = HeadingTracker.findSector(15, smoothedZoom, -1);
                        int reading = HeadingTracker.getRawReading();
                        smoothedZoom = computeSector;
                        if (HeadingTracker.state != 0) {
                            moveToPoint(fallbackPoint, computeSector, reading);
                        } else {
                            moveToPoint(fallbackPoint, 0, reading);
                        }

                        gestureHandler.refresh2();
                        // tracking and pinned were read before this, so on the fix that sets flag
                        // 2 the square below is still drawn.
                        if (!tracking && !pinned) {
                            MapView.posButton.addFlags(2);
                        }
                    }

                    if (pendingTrack != null && track == null) {
                        ObjectList<TrackPoint> points = pendingTrack.getPoints();
                        int count = points.size();
                        routeOverlay.clearPath();
                        for (int i = 0; i < count; i++) {
                            TrackPoint route = points.elementAt(i);
                            GeoPoint pos = new GeoPoint(route.getLatitude(),
                                    route.getLongitude());
                            routeOverlay.addPoint(pos);
                        }
                    }

                    // Cleared on every fix, and drawn again only when neither flag is set and
                    // blinkPhase has just become 1, which makes the square blink.
                    markerOverlay.clearPath();
                    if (!tracking && !pinned) {
                        // Blinking square marker around the current position
                        if ((blinkPhase = (blinkPhase + 1) % 2) > 0) {
                            MapPosition markerView = mapInstance.getMapPosition();
                            double lat = point.getLatitude();
                            double lon = point.getLongitude();
                            // The half-size in degrees shrinks as the scale grows. At scale 5000
                            // the radius is 0.001° of longitude. At latitude 60 the cosine is 0.5,
                            // so the latitude half-size is 0.0005°. The fifth point repeats the
                            // first to close the outline.
                            double radius = 5.0d / markerView.getScale();
                            double span = Math.cos((Math.PI * lat) / 180.0d)
                                    * radius;
                            markerOverlay.addPoint(new GeoPoint(lat - span, lon - radius));
                            markerOverlay.addPoint(new GeoPoint(lat - span, lon + radius));
                            markerOverlay.addPoint(new GeoPoint(lat + span, lon + radius));
                            markerOverlay.addPoint(new GeoPoint(lat + span, lon - radius));
                            markerOverlay.addPoint(new GeoPoint(lat - span, lon - radius));
                        }
                        mapInstance.updateMap(true);
                    }
                }
                break;
            case 2:
            case 3:
                routeActive = false;
                break;
            }
            lastState = state;
        }
    }

    @Override
    public void addMarker(Mode mode, Coordinate focus) {
        // Centering on a null focus returns quietly through moveToPoint(). The gesture layer
        // refreshes only for a non-null mode.
        inputController.onHide(mode);
        centerOnPoint(focus);
        if (mode != null) {
            gestureHandler.refresh2();
        }
    }

    @Override
    public void setActive(boolean active) {
        // The argument is ignored.
        gestureHandler.refresh2();
    }

    @Override
    public MapDescriptor getRenderer() {
        return vectorMap;
    }

    @Override
    public float getZoom() {
        // Returns meters per pixel, not a zoom level.
        return computeMetersPerPixel();
    }

    @Override
    public Track getTrack() {
        return track;
    }

    @Override
    public void setVisible(boolean visible) {
        // With a known location, turning on allows animations again and recenters. It reuses the
        // last angle and scale while HeadingTracker.state is nonzero, and otherwise centers with
        // angle 0 and the raw reading.
        inputController.setEngagedPreserving(visible);
        HeadingTracker.setEnabled(visible);
        if (visible && fallbackPoint != null) {
            cancelAnimation = false;
            if (HeadingTracker.state != 0) {
                moveToPoint(fallbackPoint, lastAngle, lastScale);
                return;
            }
            centerOnPoint(fallbackPoint);
            return;
        }
        // Reached when turning off, or when turning on without a known location. It recenters if
        // it can and then clears flags 2 and 64.
        if (fallbackPoint != null) {
            centerOnPoint(fallbackPoint);
        }
        MapView.posButton.clearFlags(2);
        MapView.posButton.clearFlags(64);
    }

    @Override
    public void release() {
        // Does nothing before the map exists. The UI-thread task rebuilds any missing layers and
        // resumes the view, while detaching, restarting the timer and clearing paused happen at
        // once on the calling thread without waiting for that task.
        if (mapInstance != null) {
            ((MIDlet) MIDlet.currentContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initMapLayers();
                    touchController
                            .setVisibility(0);
                    touchController.onResume();
                }
            });
            detach();
            setRefreshEnabled(true);
            paused = false;
        }
    }

    @Override
    public boolean isOpen() {
        return isReady();
    }

    @Override
    public MapDescriptor2 getBounds() {
        return worldMap;
    }

    @Override
    public void requestData(PointListener listener, Track track) {
        // Follow mode ends up on exactly when the listener is non-null. With no listener the track
        // is cleared instead of loaded.
        currentRoute = listener;
        if (listener != null) {
            loadTrack(track);
        } else {
            setTrack(null);
        }
        setFollowMode(listener != null);
    }

    @Override
    public void setHoldListening(boolean active) {
        inputController.setHoldListening(active);
    }

    @Override
    public int[] locate(Coordinate point) {
        // Unlike vectorMap.locate(), this projects through the live camera and truncates to whole
        // pixels. It returns null before the camera exists or when either coordinate is NaN.
        if (mapCamera != null) {
            GeoPoint loc = new GeoPoint(point.getLatitude(),
                    point.getLongitude());
            Point result = new Point();
            mapCamera.toScreenPoint(loc, result);
            if (!Double.isNaN(result.x) && !Double.isNaN(result.y)) {
                return new int[]{(int) result.x, (int) result.y};
            }
        }
        return null;
    }

    @Override
    public SourceProvider getSourceProvider() {
        return controllerCallbacks;
    }

    @Override
    public void pause() {
        if (mapInstance != null) {
            // paused is set first so the refresh task and the touch handlers stop before the view
            // is hidden and the map cleared on the UI thread. attach() runs on the calling thread.
            paused = true;
            setRefreshEnabled(false);
            releaseView();
            ((MIDlet) MIDlet.currentContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    touchController.setVisibility(4);
                    mapInstance.clearMap();
                    touchController.onPause();
                }
            });
            attach();
        }
    }

    @Override
    public boolean overlaps(int x1, int y1, int x2, int y2) {
        if (isReady() && !paused) {
            // Queues the bounds gesture and reports it as consumed.
            touchController.queueBounds(x1, y1, x2, y2);
            touched = true;
            return
                    true;
        }
        return false;
    }

    @Override
    public boolean contains(int x, int y) {
        if (isReady() && !paused) {
            // A release within tolerance 40 of the recorded press is a tap, and a tap edits the
            // route only in follow mode. A release with no hold engaged, or after a multi-touch
            // event set touched, is a swipe. Otherwise the hold is dropped: the heading state is
            // saved, visible mode is left, camera moves are blocked and camera mode 1 is set.
            mapControl.centerOn(getCenter());
            gestureHandler.refresh2();
            if (GeoUtils.isNear(viewState.pressX,
                    viewState.pressY, x, y, 40)) {
                if (followPosition) {
                    editTrack();
                }
            } else if (!inputController.isHeld() || touched) {
                cancelAnimation = false;
                touchController.queueSwipe(x, y);
            } else {
                savedMode = HeadingTracker.state;
                setVisible(false);
                cancelAnimation = true;
                mapCamera.setMode(1);
                locator.setFlags(true, false);
            }
        }
        // Always returns true, so releases are consumed even while the view is not ready.
        return true;
    }

    @Override
    public void update() {
        // Pauses and replaces closeTask with a task that closes the view after 600,000 ms, or 10
        // minutes. It is scheduled only when closeTimer exists.
        pause();
        closeTask = new TimerTask() {
            @Override
            public void run() {
                close();
            }
        };
        Timer timer = closeTimer;
        if (timer != null) {
            timer.schedule(closeTask, 600000);
        }
    }

    @Override
    public void requestUpdate(TrackPoint point, boolean fromGps) {
        // A GPS-driven update also leaves follow mode.
        refreshTrack();
        if (fromGps) {
            setFollowMode(false);
        }
    }

    @Override
    public boolean isEmpty() {
        // Reports whether the hold is engaged, and false before the controller exists.
        return inputController != null && inputController.isHeld();
    }

    @Override
    public boolean isTouching(int x, int y) {
        // Handles moves only while the hold is not engaged. With a non-empty track it picks a
        // point for the screen center and sets it as the arrow target without keeping it.
        if (isReady() && !paused && !inputController.isHeld()) {
            touchController.queueMove(x, y);
            gestureHandler.onTap(x, y);
            Track current = track;
            if (current != null && current.getPointCount() > 0) {
                GeoPoint mapPos = mapInstance.viewport()
                        .fromScreenPoint(getWidth() / 2, getHeight() / 2);
                Coordinate mapPoint = new Coordinate(mapPos.getLatitude(),
                        mapPos.getLongitude(), 0);
                Coordinate selected;
                // Without active routing the center snaps onto the track. With routing active,
                // whichever endpoint is closer by scaledDistance() is chosen.
                if (currentRoute == null || !currentRoute.getRoutingActive()) {
                    selected = current.snapTo(mapPoint);
                } else {
                    Coordinate start = current.getFirstPoint();
                    Coordinate end = current.getLastPoint();
                    selected =
                            start.scaledDistance(mapPoint) < end.scaledDistance(mapPoint) ? start : end;
                }
                if (selected != null) {
                    TrackPoint waypoint = new TrackPoint();
                    waypoint.setLongitude(selected.getLongitude());
                    waypoint.setLatitude(selected.getLatitude());
                    addPoint(waypoint, false);
                }
            }
        }
        return true;
    }

    @Override
    public void resume() {
        // Because isReady() returns initialized, the second branch runs whenever the first does
        // not. Any pending close is cancelled, and the rotation is pushed to mapControl last.
        if (isReady()) {
            release();
        } else if (!initialized) {
            installCrashHandler();
        }
        if (closeTask != null) {
            closeTask.cancel();
        }
        mapControl.setRotation(1.0F);
    }

    @Override
    public void setTrack(Track track) {
        // Before initialization this only remembers the track's first point, and exceptions such
        // as an empty track are ignored. Once ready, an existing fallbackPoint is kept and the
        // track is drawn and centered. anchorPoint follows fallbackPoint in both cases.
        if (track != null) {
            if (!isReady()) {
                try {
                    fallbackPoint = track.getPoint(0);
                } catch (Exception e) {
                }
            } else {
                try {
                    if (fallbackPoint == null) {
                        fallbackPoint = track.getPoint(0);
                    }
                    loadTrack(track);
                    if (fallbackPoint != null) {
                        centerOnPoint(fallbackPoint);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            anchorPoint = fallbackPoint;
        } else {
            // Clears the drawn path, target and selection only when ready, but always drops the
            // track field. pendingTrack is left as it is.
            if (isReady()) {
                trackOverlay.clearPath();
                mapInstance.updateMap(true);
                locator.setShowTarget(false);
                mapOverlay.setTarget(null, false, false);
                mapOverlay.drawArrow();
                selectedWaypoint = null;
            }
            this.track = null;
        }
    }

    @Override
    public boolean loadMap(MapDescriptor2 descriptor,
            MapMarker state) {
        // Blocks off the UI thread until the map exists, then applies the saved camera state
        // before anything else.
        if (!awaitMapReady()) {
            return false;
        }
        addMarker(state);
        MapDescriptor desc = null;
        Coordinate savedPoint = state != null ? state.target : null;
        if (defaultWorld == null) {
            defaultWorld = MultiMap.findByName("Vektorkarte World");
        }
        MapDescriptor2 mapDescriptor2 = descriptor;
        // The given descriptor is used only to choose the start point. The view, the bounds and
        // MapComponent.screenInfo all switch to the world map's loader.
        MapDescriptor vector = mapDescriptor2.createLoader();
        MapDescriptor2 worldDescriptor = defaultWorld;
        worldMap = worldDescriptor;
        desc = worldDescriptor.createLoader();
        MapComponent.screenInfo = desc;
        currentMap = worldDescriptor;
        fallbackPoint = null;
        // Starts at the saved target if the given map contains it, otherwise at that map's center,
        // and otherwise at no point.
        if (savedPoint != null && vector.contains3(savedPoint)) {
            fallbackPoint = savedPoint;
        } else {
            Coordinate center = vector.getCenter();
            if (center != null) {
                fallbackPoint = center;
            }
        }
        if (vectorMap != desc) {
            vectorMap = desc;
        }
        TaskExecutor.executeDefault(new Task() {
            @Override
            public void init() {
            }

            @Override
            public void complete() {
                // The task's error field, when set, is printed and the redraw is skipped.
                if (error != null) {
                    error.printStackTrace();
                    return;
                }
                try {
                    // Applies the track and the start point again once the task finishes.
                    if (getTrack() != null) {
                        setTrack(getTrack());
                    }
                    if (fallbackPoint != null) {
                        moveToPoint(fallbackPoint, lastAngle, lastScale);
                    }
                    mapControl.isZoomedIn();
                    gestureHandler.refresh2();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    @Override
    public boolean isOver(int x, int y) {
        // The tap reaches gestureHandler only while ready and not paused.
        return isReady() && !paused && gestureHandler.onTap(x, y);
    }

    @Override
    public void setFloatValue(float value) {
        // Adds the display rotation in quarter turns and wraps once each way. For example, 300
        // with rotation 1 gives 390 and then 30, and -20 gives 340. One correction is enough for
        // sums from -360 to 719.
        int v = ((int) value
                + (SensorSupport.getDisplayRotation() * 90));
        if (v >= 360) {
            v -= 360;
        }
        if (v < 0) {
            v += 360;
        }
        if (isReady() && !paused) {
            boolean tracking = MapView.posButton.hasFlags(2);
            boolean pinned = MapView.posButton.hasFlags(64);
            // The reading turns the camera only when flag 64 is set without flag 2.
            if (!tracking && pinned) {
                mapCamera.setTargetAngle(v);
                locator.setFlags(true, false);
            }
        }
    }

    @Override
    public void setMenuOpen(boolean returning) {
        Alerts.showNotice(StringTable.p, StringTable.zn);
    }

    @Override
    public void zoomOut() {
        MapPosition focus = mapInstance.getMapPosition();
        focus.setScale(focus.scale
                * 0.5d);
        mapInstance.setMapPosition(focus);
        refreshTrack();
        gestureHandler.refresh2();
    }

    private void releaseView() {
    }

    // Converts a map scale to the saved distance value when inverse is set,
    // and a saved distance back to a map scale otherwise.
    private static double convertScale(double value, boolean inverse) {
        // The two branches invert each other: with the two constants a and c, the inverse gives d
        // = (1/s − c)/a and the other branch gives 1/(a·d + c) = s. A zero scale in the inverse
        // branch gives Infinity rather than an exception.
        if (inverse) {
            return ((1.0d / value) - -1.2442232492004476E-7d) / 2.6661926768574475E-5d;
        }
        return 1.0d /
                ((2.6661926768574475E-5d * value) + -1.2442232492004476E-7d);
    }

    @Override
    public boolean isTracking() {
        // The members below give fixed answers for a single layer that is always visible, not
        // interactive and not panning.
        return false;
    }

    @Override
    public void setFilter(Poi poi) {
    }

    @Override
    public int getZoomFactor() {
        return 1;
    }

    @Override
    public int getLayerMode() {
        return 0;
    }

    @Override
    public void clearRepaintDeferred() {
    }

    @Override
    public int getCount2() {
        return 1;
    }

    @Override
    public int getCurrentIndex() {
        return 1;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public boolean isPanning() {
        return false;
    }

    @Override
    public int getLayerZPosition() {
        return 0;
    }

    @Override
    public boolean hasAnnouncement() {
        return false;
    }

    @Override
    public void setBounds(float minX, float maxX, float minY, float maxY) {
    }

    @Override
    public String toString() {
        // Fixed tag returned as this view's string form.
        return "#MapVtm";
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public Object getSource() {
        return this;
    }

    @Override
    public int getCapacity() {
        return 1;
    }

    @Override
    public void centerOnTrack() {
        // Centers on the first point only when the track has points.
        if (track != null && track.getPointCount() > 0) {
            centerOnPoint(track.getPoint(0));
        }
    }

    @Override
    public void clearOverlays() {
        // Drops the route listener before clearing the track. Unlike requestData(null, …), this
        // leaves follow mode unchanged.
        currentRoute = null;
        setTrack(null);
    }

    @Override
    public int currentZoom() {
        // Returns 1 before the map exists.
        return mapInstance != null ? mapInstance.getMapPosition().getZoomLevel() : 1;
    }

    @Override
    public MapDescriptor2 getCurrentDescriptor() {
        return getCurrentMap();
    }

    @Override
    public MapDescriptor2 getDescriptor() {
        return vectorMap;
    }

    @Override
    public MapMarker getMarker() {
        return getCameraState();
    }

    @Override
    public int getScale() {
        // The last scale argument given to moveToPoint(), which centerOnPoint() and dispatchFix()
        // fill with the raw heading reading.
        return lastScale;
    }

    @Override
    public double getMetersPerPixel() {
        return computeMetersPerPixel();
    }

    @Override
    public boolean hasTrack() {
        return track != null;
    }

    @Override
    public boolean isMapReady() {
        return isReady();
    }

    @Override
    public boolean isNavigating() {
        return currentRoute != null;
    }

    @Override
    public boolean isSelectionActive() {
        return selectedWaypoint != null;
    }

    @Override
    public void refresh(boolean force) {
        // A forced refresh rebuilds the track path before refreshing the gesture layer.
        if (force) {
            refreshTrack();
        }
        refresh();
    }

    @Override
    public void setAutoFollow(boolean follow) {
        setFollowMode(follow);
    }

    @Override
    public void setFollowing(boolean follow) {
        setFollowMode(follow);
    }

    @Override
    public void startTracking() {
        setFollowMode(true);
    }

    @Override
    public void toggleView() {
        // Flips follow mode through setFollowMode(), so camera mode 2 is set only when it turns
        // on.
        setFollowMode(!followPosition);
    }

    @Override
    public void setEngaged(boolean engaged) {
        inputController.setEngagedPreserving(engaged);
    }

    /**
     * The vector view always fills the screen and shows no loading state of its own.
     */
    @Override
    public void setFullscreen(boolean b) {
    }

    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public void setMode(Mode mode, Coordinate pos) {
        // Same as addMarker(Mode, Coordinate).
        addMarker(mode, pos);
    }

    @Override
    public void setTrackVisible(boolean visible) {
        // Does nothing before initMapLayers(). Hiding keeps the path, so showing it again needs no
        // reload.
        if (trackOverlay != null) {
            trackOverlay.setEnabled(visible);
        }
    }

    @Override
    public void dispose() {
        // Cancels the pending close before closing directly, so the timed close cannot run a
        // second time.
        if (closeTask != null) {
            closeTask.cancel();
        }
        close();
    }
}
