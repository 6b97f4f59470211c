/*
 * Wraps a native OpenGL 3D terrain map (GLMap) as a canvas layer and connects it to location
 * updates, touch input, elevation tiles, POIs and tracks. loadMap picks the heightmap and a
 * MultiMap texture descriptor and creates or reinitializes the TileLoader. A background task then
 * waits up to about ten seconds for the native view and pushes the stored track and location, or
 * switches the app back to the 2D map on timeout. release and update form the show and hide cycle:
 * release resumes or creates the native view and subscribes to elevation tiles, and update pauses
 * it, unsubscribes and closes it now or later. Many methods check both that map is non-null and
 * isOpen before calling into it, because close and initNativeMap replace and null the map.
 */
package app.map4;

import android.opengl.GLSurfaceView;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import app.airspace.GeoUtils;
import app.draw.CanvasTransforms;
import app.elevation.ElevationListener;
import app.elevation.ElevationRegistry;
import app.elevation.ElevationTile;
import app.geo.BoundingBox;
import app.geo.Coordinate;
import app.geo.Fix;
import app.geo.Receiver;
import app.location2.HeadingTracker;
import app.location2.LocationProvider;
import app.location2.LocationSource;
import app.location2.TimeoutTimer;
import app.poi.Location2;
import app.poi.Poi;
import app.poi.PoiSet;
import app.poi.model.PoiCategoryRegistry;
import app.poi2.LocationListener2;
import app.poi2.PoiManager;
import app.core.IconLoader;
import app.core.PropertyManager;
import app.core.SignalLock;
import app.license2.NodeCodec;
import app.platform.SensorListeners;
import app.platform.SensorSupport;
import app.track.Track;
import app.track.TrackPoint;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.ui.TextPaint;
import app.ui.ProgressToast;
import app.ui2.Alerts;
import app.ui2.CanvasLayer;
import app.ui2.DisplayController2;
import app.ui2.LayerScreen;
import app.util.Bounds;
import app.util.ContentKey;
import app.util.FloatReceiver;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.Task;
import app.util.TaskExecutor;
import app.util.TextUtils2;
import app.util.WorkerThread;
import device.info.DeviceInfo;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.MapViewControl;
import fendelor.apps.common.Mode;
import fendelor.apps.common.Permission;
import fendelor.apps.common.TrackLayer;
import fendelor.apps.common.TrialTimer;
import fendelor.map.descriptor.MapDescriptor;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;

/**
 * Many interface methods near the end of the class return fixed values or have empty bodies, so
 * calls through MapView2 to those members have no effect on the 3D view.
 */
public class Map3DView extends CanvasLayer implements MapView2, TrackLayer, Bounds, FloatReceiver, LocationSource,
        ElevationListener {
    /**
     * Native GL view. It is null until initNativeMap builds it and again after close. A non-null
     * map can still be closed or not yet created, so callers test isOpen as well.
     */
    protected GLMap map;

    /**
     * Latest position. It is set from setLocationInternal, from a location update inside the
     * heightmap, or by addMarker. getCenter falls back to it when the native location is not
     * valid.
     */
    protected Coordinate location;
    /**
     * Set to the first valid location and to the current location whenever setTrack receives a
     * non-null track.
     */
    protected Coordinate lastLocation;
    /**
     * Current track. loadMap's completion and refresh push it to the native map, and
     * setTrack(null) clears both the field and the native track.
     */
    protected Track track;
    /**
     * Reported by isTracking. It is true while the latest update with receiver state 1 or 4 lies
     * inside the heightmap, and false after states 2 and 3.
     */
    protected boolean active;

    /**
     * Loader that loadMap makes from heightmapCurrent. It projects tracks and converts coordinates
     * in setLocationInternal and dispatchFix, and getRenderer returns it.
     */
    protected MapDescriptor heightmapSource;
    /**
     * MultiMap that supplies the per-zoom texture descriptors. loadMap stores only MultiMap values
     * here, and getCenter reads no native location while it is null.
     */
    protected MapDescriptor2 descriptor;
    /**
     * Heightmap found by MultiMap.findHeightMap in loadMap; getBounds returns it.
     */
    protected MapDescriptor2 heightmapCurrent;


    /**
     * Created on the first loadMap with a MultiMap and reinitialized on later ones. pause and
     * setZoomMode stop it, close shuts it down, and the GLMap callbacks query it for tiles and
     * coordinate conversion.
     */
    private TileLoader tileManager;
    /**
     * Follow state written by the toggle's onStateChanged and read by its isActive hook and by
     * toggleView.
     */
    private boolean followLocation;
    /**
     * Created in createView only while map is null, and cancelled and nulled by close. After a
     * close, update schedules no delayed close until createView has run again.
     */
    private Timer fadeTimer, closeTimer;
    /**
     * Latest delayed close scheduled by update; release cancels it.
     */
    private TimerTask closeTask;
    /**
     * Set true after a two-point touch or a tracking-state change, and false after isInside.
     * isTouching breaks out of following on a drag only while it is false.
     */
    private boolean touchActive;
    private LayerScreen layerScreen;
    /**
     * Last altitude reported by the native setAltitudeTxt callback, so that only changes are
     * forwarded.
     */
    private int altitude;
    /**
     * Created in initNativeMap only on the special devices checked by DeviceInfo; elsewhere
     * setSensorsEnabled skips the listener calls.
     */
    private SensorListeners sensorListeners = null;
    /**
     * Set by setMapMode mode 1 and true only for sub mode 2. While it is true dispatchFix ignores
     * location updates, and resume re-enables the sensors from it.
     */
    private boolean sensorsActive = false;
    /**
     * Lets the sensor hint alert appear once per instance.
     */
    private boolean showHint = true;
    /**
     * True after pause or suspend until resume or createView's completion; onTileLoaded drops
     * tiles while it is set.
     */
    private boolean paused = false;
    /**
     * failureCount, skipCount and lastFailed throttle the POI query in buildTileData after
     * repeated timeouts.
     */
    private int failureCount = 0;
    private int skipCount = 0;
    private boolean lastFailed = false;

    /**
     * POI category IDs passed to PoiManager; the constructor adds the peak and hut categories.
     */
    private ObjectList<Integer> categoryFilter = new ObjectList<>();

    /**
     * Holds the follow state; every follow-related interface method below goes through its
     * setEngagedPreserving.
     */
    protected DelayedToggle stateProvider;

    /**
     * Returned by getSourceProvider; suspend clears its active state.
     */
    private MapCommandHandler commandHandler = new MapCommandHandler(this);
    /**
     * Track from showTrack. setLocationInternal draws it as a second native track only while no
     * main track is set.
     */
    private Track trackPending = null;
    /**
     * Previous heading sector, fed back into HeadingTracker.findSector on the next location
     * update.
     */
    private int headingValue = 0;
    public MapViewControl control;
    /**
     * Receiver state from the previous dispatchFix call. It keeps the network-position title from
     * being shown again right after a state-1 update.
     */
    private int lastState;
    /**
     * Set by initNativeMap once the GLMap exists and cleared first in close; isOpen, resume and
     * pause all require it.
     */
    public boolean created;
    /**
     * HeadingTracker state that isTouching saves when a drag leaves following.
     */
    private int pendingZoomMode;

    /**
     * Returns the descriptor that the MultiMap holds for the given zoom. For a null or
     * non-MultiMap descriptor, or if the lookup throws, it logs and returns null, and handleTap
     * then skips the licence check.
     */
    private app.airspace.MapView findTileDesc(int zoom) {
        MapDescriptor2 mapView = descriptor;
        if(mapView != null) {
            try {
                if(mapView instanceof MultiMap) {
                    MultiMap ma = (MultiMap) mapView;
                    return ma.getDescriptor(zoom);
                }
                Logger2.errorLine("hl() - mDesc kein MapAtlas \"" + heightmapSource.getClass().getName());
            } catch (Exception e) {
                Logger2.logErrorDetail("hl()", e);
            }
        } else
            Logger2.errorLine("hl() - mDescBase==null?");
        return null;
    }

    /**
     * Called only from onStateChanged, with the follow state before the change and the new engaged
     * value. Going from following to not following gives (true, false) and runs the first block.
     * Going from not following to following gives (false, true) and runs the restore block. (true,
     * true) does nothing, and nothing at all happens while the map is not open.
     */
    private void applyTrackingState(boolean trackingEnabled, boolean isBackground) {
        if (!isOpen()) return;

        // Leaving follow drops both position-button flags, heading tracking and rotation. The
        // camera is then recentered with -1 where setLocationInternal passes the angle and 30.
        if (trackingEnabled && !isBackground) {
            MapView.posButton.clearFlags(2);
            MapView.posButton.clearFlags(64);
            HeadingTracker.applyState(false);
            this.control.setRotating(false);
            Coordinate loc = location;
            if (loc != null) {
                this.map.nativeSetLocationLatLon((float) loc.getLatitude(),
                        (float) loc.getLongitude(), -1, -1, 0, 0);
            }
            this.control.reset3();
        }

        if (!trackingEnabled) {
            // Rotation is switched on exactly when the new engaged value is true.
            this.control.setRotating(isBackground);
            if (isBackground) {
                boolean locationButtonActive = MapView.posButton.hasFlags(2);
                boolean circleButtonActive = MapView.posButton.hasFlags(64);

                // pendingZoomMode is saved by isTouching (the drag handler) when a drag breaks out
                // of following.
                // Value 1 brings the heading-tracking state back with flag 64, and it is used only
                // once.
                if (pendingZoomMode == 1) {
                    HeadingTracker.applyState(true);
                    HeadingTracker.state = pendingZoomMode;
                    pendingZoomMode = 0;
                    MapView.posButton.clearFlags(2);
                    MapView.posButton.addFlags(64);
                } else if (!locationButtonActive && !circleButtonActive) {
                    // With no saved heading state, plain following (flag 2) is set unless the
                    // button already carries a flag.
                    MapView.posButton.addFlags(2);
                }

                LocationProvider.refreshLocation();
                this.control.reset3();
            }
            // With touchActive set, the next drag in isTouching does not disengage following at
            // once.
            touchActive = true;
        }
    }

    /**
     * Binds the DelayedToggle hooks to this view. isReady defers to the layer's isActive, the
     * toggle's own isActive reports followLocation, and the latch is the HeadingTracker state.
     * canChange always answers false and canEngage true; the power hooks and onEngage are empty.
     */
    private DelayedToggle createStateProvider() {
        return new DelayedToggle() {
            @Override
            protected void addTimer(TimeoutTimer timer) {
                // The toggle's timers are registered with the app's state listener here and
                // unregistered in removeTimer.
                AppContext.getApp().getStateListener().onStateAdded(timer);
            }

            @Override
            protected boolean isReady() {
                return Map3DView.this.isActive();
            }

            @Override
            protected boolean isLatchedOn() {
                return HeadingTracker.isStateOn();
            }

            @Override
            protected boolean isActive() {
                return followLocation;
            }

            @Override
            protected void removeTimer(TimeoutTimer timer) {
                AppContext.getApp().getStateListener().onStateRemoved(timer);
            }

            @Override
            protected void setLatch(boolean enabled) {
                // Turning the latch on also moves the position button from flag 2 to flag 64;
                // turning it off leaves the flags as they are.
                HeadingTracker.applyEnabled(enabled);
                if (enabled) {
                    MapView.posButton.clearFlags(2);
                    MapView.posButton.addFlags(64);
                }
            }

            @Override
            protected void onStateChanged(boolean enabled) {
                // isActive reads followLocation before it is overwritten, so applyTrackingState
                // compares the old state with the new one.
                final boolean state = isActive();
                applyTrackingState(state, enabled);
                followLocation = enabled;
            }

            @Override
            protected boolean canChange() {
                return false;
            }

            @Override
            protected void clearState() {
                CanvasTransforms.startApp();
            }

            @Override
            protected void setPowered(boolean powered) {
            }

            @Override
            protected void setPowerLevel(int level) {
            }

            @Override
            protected boolean canEngage() {
                return true;
            }

            @Override
            protected void onEngage() {
            }
        };
    }

    public Map3DView(MapViewControl control) {
        this.control = control;
        // The layer screen from DisplayController2 serves for tickers and for the press position
        // used in isTouching.
        layerScreen = DisplayController2.getInstance().canvas;
        stateProvider = createStateProvider();
        categoryFilter.append(PoiCategoryRegistry.getInstance().peak.getId());
        categoryFilter.append(PoiCategoryRegistry.getInstance().hut.getId());
    }


    @Override
    public boolean isTracking() {
        return active;
    }

    /**
     * Handles a native long press. The point goes through the descriptor for the current zoom to
     * get u and v, and TrialTimer checks permission for them. Without a descriptor the state is
     * GRANTED, and an unlicensed app always gets DENIED. Returns whether access is granted.
     */
    public boolean handleTap(int id, float x, float y) {
        int z = this.map.zoomLevel;
        app.airspace.MapView mapView = null;
        int u = 0;
        int v = 0;
        try {
            mapView = findTileDesc(z);
            if (mapView != null) {
                // The tapped x and y are wrapped as a Coordinate with zero altitude; if transform
                // throws, u and v stay 0.
                int[] xy = mapView.transform(new Coordinate(x, y, 0), null);
                u = xy[0];
                v = xy[1];
            }
        } catch (Exception e) {
            Logger2.logErrorDetail("hl()", e);
        }
        Permission state = mapView == null ? Permission.GRANTED : TrialTimer.checkPermission(mapView, z, u, v);
        boolean isLicensed = TrialTimer.isAllowed();
        if(!isLicensed)
            state = Permission.DENIED;
        // The keys and texts are shown only when setCurrentSource accepts the state.
        if(MapView.setCurrentSource(this, state)) {
            ContentKey mapChart = mapView == null ? null : mapView.getPalette();
            // The first key is NodeCodec.primaryRoot only when unlicensed, and the second is the
            // palette only when granted. The text joins the unlicensed and map-info strings with a
            // blank line and leaves out empty parts.
            this.control.showTracks(new ContentKey[]{isLicensed ? null : NodeCodec.primaryRoot, !state.isGranted() ? null : mapChart},
                      TextUtils2.joinNonEmpty(isLicensed ? "" : StringTable.unlicensedText, state.isGranted() ? StringTable.mapInfoText : "", "\n\n"), state);

        }
        return state.isGranted();
    }

    /**
     * Builds the native view on the init worker thread. init creates both timers if no map exists,
     * and complete calls initNativeMap with the current layer size, detaches and clears paused.
     * Errors are only logged.
     */
    public void createView() {
        Task task = new Task() {
            @Override
            public void init() {
                if (map == null) {
                    closeTimer = new Timer();
                    fadeTimer = new Timer();
                }
            }

            @Override
            public void complete() {
                Throwable err = this.error;
                if (err == null) {
                    try {
                        initNativeMap(getWidth(), getHeight());
                        detach();
                        paused = false;
                    } catch (Exception e) {
                        Logger2.logErrorDetail("createNewView", e);
                    }
                } else {
                    Logger2.error("Error!", err);
                }
            }
        };
        TaskExecutor.executeOn(task, WorkerThread.INIT_THREAD);
    }

    @Override
    public MapDescriptor2[] getDescriptors() {
        // Heightmap loader first and texture descriptor second; either is null before loadMap.
        return new MapDescriptor2[]{this.heightmapSource, this.descriptor};
    }

    /**
     * Flattens the track into latitude,longitude float pairs, and the sample store into pairs plus
     * one description each. Both go to the native map with 0 and trackColor[0] as the last
     * arguments. Three track points give a six-element array. Nothing happens while the map is
     * closed or the track is null.
     */
    protected void pushTrackToNative(Track track) {
        GLMap map = this.map;
        if (map == null || !this.isOpen() || track == null) return;

        ObjectList<TrackPoint> trackPoints = track.getPoints();
        float coords[] = new float[trackPoints.size() * 2];
        for (int index = 0, offset = 0; index < trackPoints.size(); index++, offset += 2) {
            TrackPoint point = trackPoints.elementAt(index);
            coords[offset] = (float) point.getLatitude();
            coords[offset + 1] = (float) point.getLongitude();
        }

        ObjectList<TrackPoint> samplePoints = track.getSampleStore();
        float sampleCoords[] = new float[samplePoints.size() * 2];
        String sampleDescriptions[] = new String[samplePoints.size()];
        for (int index = 0, offset = 0; index < samplePoints.size(); index++, offset += 2) {
            TrackPoint point = samplePoints.elementAt(index);
            sampleCoords[offset] = (float) point.getLatitude();
            sampleCoords[offset + 1] = (float) point.getLongitude();
            sampleDescriptions[index] = point.getDescription();
        }

        map.nativeSetTrack(coords, sampleCoords, sampleDescriptions, 
            0, MapSymbols.trackColor[0]);
    }

    /**
     * Fetches the POIs in a tile box and encodes them as text lines "name,lat,lon,category" for
     * the native map. It blocks up to 2000 ms for the PoiManager callback, and the query uses
     * categoryFilter. An empty array comes back when the query is skipped, times out or returns no
     * POIs.
     */
    private byte[] buildTileData(BoundingBox bbox, ObjectList<Integer> categories) {
        PoiManager manager = PoiManager.getInstance();

        final PoiSet[] result = new PoiSet[1];
        final SignalLock signal = new SignalLock();

        LocationListener2 listener = new LocationListener2() {
            @Override
            public void onResult(PoiSet poiSet) {
                result[0] = poiSet;
                signal.signal();
            }
        };

        // The first timeout only sets lastFailed; each further consecutive one counts. With
        // timeouts on calls 1 to 4, failureCount reaches 3, so calls 5 to 15 skip the query. On
        // call 15 skipCount reaches 11 and everything resets, so call 16 queries again. A success
        // clears lastFailed but not failureCount.
        if (failureCount < 3) {
            manager.getPoisInBBox(bbox, categoryFilter, listener);
            boolean success = signal.awaitSignal(2000);
            if (!success) {
                if (lastFailed) {
                    failureCount++;
                } else {
                    lastFailed = true;
                }
            } else {
                lastFailed = false;
            }
        } else {
            skipCount++;
            if (skipCount > 10) {
                failureCount = 0;
                skipCount = 0;
                lastFailed = false;
            }
        }

        StringBuilder builder = new StringBuilder("");
        PoiSet pois = result[0];
        if (pois != null) {
            Iterator<Poi> iterator = pois.getPois().iterator();
            while (iterator.hasNext()) {
                Poi poi = iterator.next();
                Location2 location = poi.getLocation();
                String name = poi.getIconByName();
                // Names of 32 or more characters are cut to 32.
                if (name.length() >= 32) {
                    name = name.substring(0, 32);
                }
                // Category IDs are written minus 10000, and sendClickedPoi adds it back: 10003 is
                // written as 3, giving a line such as "Summit,47.25,11.4,3".
                int category = poi.getCategoryId() - 10000;
                builder.append(name);
                builder.append(",");
                builder.append((float) location.getPoint().getLatitude());
                builder.append(",");
                builder.append((float) location.getPoint().getLongitude());
                builder.append(",");
                builder.append(category);
                builder.append("\n");
            }
        }
        // String.getBytes uses the platform default charset.
        return builder.toString().getBytes();
    }


    /**
     * Midpoint of the track's start and end, shifted by the given offsets. A start latitude of
     * 47.0 and an end of 47.2 with offsetLat -0.02 give 47.08. Points between the ends are not
     * considered.
     */
    private TrackPoint computeTrackCenter(Track track, double offsetLat, double offsetLon) {
        Coordinate start = track.getStartPoint();
        Coordinate end = track.getEndPoint();

        double startLat = start.getLatitude();
        double startLon = start.getLongitude();
        double endLat = end.getLatitude();
        double endLon = end.getLongitude();

        double centerLat = (startLat + endLat) * 0.5;
        double centerLon = (startLon + endLon) * 0.5;

        TrackPoint result = new TrackPoint();
        result.setLatitude(centerLat + offsetLat);
        result.setLongitude(centerLon + offsetLon);

        return result;
    }

    /**
     * Reads the stored 3D zoom. "1" or a missing value gives 1, any other value gives 2, and a
     * failed read also gives 1.
     */
    private int zoomLevel3d() {
        try {
            return PropertyManager.getInstance().getItemOrDefault("prop_3d_zoom", "1").equals("1") ? 1 : 2;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Mode 0 selects 3D zoom 1 and any other mode 2, and nothing happens if the stored level
     * already matches. Otherwise tile loading stops, the map reloads at the new level, the setting
     * is saved, the track is dropped and the previous center is restored. Mode 5 with a stored "1"
     * reloads at level 2 and stores "2".
     */
    public void setZoomMode(int mode) {
        int map3dZoomLevel = 0;
        if (mode == 0) {
            map3dZoomLevel = 1;
        } else {
            map3dZoomLevel = 2;
        }
        if (zoomLevel3d() != map3dZoomLevel) {
            Coordinate center = getCenter();
            // The cast assumes the current descriptor is a MultiMap. loadMap only stores
            // MultiMap descriptors.
            MultiMap descriptor = (MultiMap) this.descriptor;

            tileManager.stop();
            ElevationRegistry.getDefault().setActive(false);

            // Mode 1 first hides the view and turns the sensors off through setMapMode, then mode
            // 1000 is sent before the native reload; loadMap uses the same sequence.
            this.setMapMode(1, 0);
            this.setMapMode(1000, 0);
            map.loadMap(descriptor, map3dZoomLevel);

            try {
                // A failure to save the setting is ignored.
                PropertyManager.getInstance().putValue("prop_3d_zoom", map3dZoomLevel == 1 ? "1" : "2");
            } catch (Exception ignored) {
            }
            if (getTrack() != null) {
                setTrack(null);
            }
            setLocation(center);
        }
    }

    @Override
    public MapDescriptor2 getDescriptor() {
        return this.descriptor;
    }

    public void setAltitude(int heightInMeters) {
        // Forwards the altitude from the native callback to control.setRotation unchanged.
        this.control.setRotation(heightInMeters);
    }

    /**
     * Enabling registers this view as a sensor listener when listeners exist and starts
     * SensorSupport if available; disabling undoes both.
     */
    public void setSensorsEnabled(boolean enabled) {
        if (enabled) {
            if (this.sensorListeners != null) {
                this.sensorListeners.addListener(this);
            }
            if (SensorSupport.isAvailable()) {
                SensorSupport.start(this);
            }
        } else {

            if (this.sensorListeners != null) {

                this.sensorListeners.removeListener(this);
            }
            if (SensorSupport.isAvailable()) {
                SensorSupport.stop();
            }
        }
    }

    /**
     * Sets the UTC date and time (year, month, day, hour, minute) and shows a
     * ticker until the native shadow computation has finished.
     */
    public void setDateTime(int year, int month, int day, int hour, int minute) {
        if (this.map == null || layerScreen == null) return;
        this.map.nativeSetDateTimeUTC(year, month, day, hour, minute);

        layerScreen.setTicker(new ProgressToast(StringTable.shadowProgressText));
        // Polls the native shadow percent every 500 ms on a background task, at most 40 times
        // (about 20 seconds). It stops early at 100 or when the map is gone, and clears the ticker
        // in every case.
        TaskExecutor.executeDefault(new Runnable() {
            @Override
            public void run() {
                int waitCount = 0, shadow = 0;
                try {
                    while (waitCount < 40 && shadow < 100) {
                        Thread.sleep(500);
                        if (Map3DView.this.map == null)
                            break;
                        shadow = Map3DView.this.map.nativeGetShadowPercent();
                        waitCount++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Map3DView.this.layerScreen.setTicker(null);
            }
        });
    }


    /**
     * Uses the native camera angle (0 without a map) and the raw heading reading.
     */
    public int[] setLocation(Coordinate location) {
        int sensorAngle = HeadingTracker.getRawReading();
        int currentAngle = this.map != null ? this.map.cameraAngle : 0;
        return setLocationInternal(location, currentAngle, sensorAngle);
    }

    /**
     * For a valid location, stores it and moves the camera of an open map. Flag 2 or 64 on the
     * position button selects the call with the angle, 30 and the sensor angle; otherwise -1 goes
     * in both places. Returns the heightmap loader's locate result, or null without a loader. An
     * invalid or null location re-centers on getCenter through setLocation instead and returns
     * null.
     */
    public int[] setLocationInternal(Coordinate location, int angle, int sensorAngle) {
        try {
            if (location != null && location.isValid()) {
                if (this.lastLocation == null)
                    this.lastLocation = location;
                this.location = location;
                if (this.map != null && this.isOpen()) {
                    boolean buttonPressed = MapView.posButton.hasFlags(2)
                            || MapView.posButton.hasFlags(64);
                    if (buttonPressed) {
                        this.map.nativeSetLocationLatLon((float) this.location
                                .getLatitude(), (float) this.location
                                .getLongitude(), angle, 30, sensorAngle, 0);
                        // While no main track is set, the pending track is sent again on every
                        // such update, with flag 1 and the spur color.
                        if (trackPending != null && track == null) {
                            float pendingCoords[] = new float[trackPending
                                    .getPoints().size() * 2];
                            ObjectList<TrackPoint> pendingPoints = trackPending.getPoints();
                            for (int i = 0, offset = 0; i < pendingPoints.size(); i++, offset += 2) {
                                TrackPoint point = pendingPoints.elementAt(i);
                                pendingCoords[offset] = (float) point.getLatitude();
                                pendingCoords[offset + 1] = (float) point
                                        .getLongitude();
                            }
                            this.map.nativeSetTrack(pendingCoords, new float[0],
                                    new String[0] , 1, MapSymbols.spurColor[0]);
                        }

                    } else {
                        this.map.nativeSetLocationLatLon((float) location
                                .getLatitude(), (float) location.getLongitude(),
                                -1, -1, 0, 0);
                    }
                }
                if (this.heightmapSource != null) {
                    int[] xy = this.heightmapSource.locate(location);
                    int x = xy[0], y = xy[1];
                    return xy;
                }
                return null;
            } else {
                // The fallback goes through setLocation, so it uses the current camera angle, not
                // the given one.
                Coordinate currentLocation = this.getCenter();
                if (currentLocation != null)
                    this.setLocation(currentLocation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object getState() {
        // Exposes the GLMap itself as the state object.
        return this.map;
    }

    /**
     * Sets the native render mode; mode 1 with sub mode 2 enables the
     * orientation sensors.
     */
    public void setMapMode(int mode, int SUB) {
        if (this.map != null) {
            // Mode 1 hides the view, which disengages following, and switches the sensors on only
            // for sub mode 2. The hint alert shows on the first such activation.
            if (mode == 1) {
                setVisible(false);
                sensorsActive = SUB == 2;
                setSensorsEnabled(sensorsActive);
                if (sensorsActive && showHint) {
                    Alerts.showAlert(StringTable.sensorHintTitle, StringTable.sensorHintText);
                    showHint = false;
                }
            }
            this.map.nativeSetMode(mode, SUB);
            // After mode 1000 with sub 2, shadow mode 1001 is sent again from the stored setting.
            if (mode == 1000 && SUB == 2) {
                updateShadowSetting();
            }
        }
    }

    @Override
    public boolean isVisible() {
        // True whenever the native map is not open.
        return !isOpen();
    }

    @Override
    public MapMarker getCameraState() {
        // A fresh MapMarker keeps its default fields while the map is not open. Otherwise it is
        // filled with the hold state, the heading latch, the native camera angle and the center.
        MapMarker data = new MapMarker();
        GLMap map = this.map;
        if (map != null && this.isOpen()) {
            data.enabled = this.stateProvider.isHeld();
            data.pinned = HeadingTracker.isStateOn();
            data.weight = map.nativeGetCameraAngle();
            data.target = this.getCenter();
        }
        return data;
    }

    /**
     * Sends mode 1001 with sub 1 when the prop_3d_shadow_dist property exists or cannot be read,
     * and with 0 when it is null.
     */
    public void updateShadowSetting() {
        if (this.map != null) {
            boolean graSub = true;
            try {
                graSub = PropertyManager.getInstance().getString("prop_3d_shadow_dist") != null;
            } catch (Exception e) {

            }
            this.setMapMode(1001, graSub ? 1 : 0);
        }
    }

    @Override
    public void dispose() {
        // Closes only if a native map exists.
        if (this.map != null) {
            this.close();
        }
    }


    @Override
    public boolean containsRect(int x1, int y1, int x2, int y2) {
        GLMap map = this.map;
        if (map != null && this.isOpen()) {
            map.nativeSetTouch(x1, y1, x2, y2, getOffsetX(), getOffsetY(), 0);
            touchActive = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean isShowing() {
        // True only after initNativeMap and while the GL view is shown on screen.
        if (created) {
            GLSurfaceView view = map;
            if (view != null) return view.isShown();
        }
        return false;
    }

    @Override
    public void showTrack(Track track) {
        // Stores the track for setLocationInternal and projects it with the heightmap loader when
        // one is loaded.
        this.trackPending = track;
        if (this.heightmapSource != null && this.trackPending != null)
            trackPending.setProjection(this.heightmapSource);
    }

    @Override
    public void resetRotation() {
        // Sends native mode 1003.
        this.setMapMode(1003, 0);
    }

    @Override
    public void zoomOut() {
        // Scales the native camera down one step and reports the new height to onCameraHeight.
        GLMap map = this.map;
        if (map != null && isOpen()) {
            map.nativeScale(-1);
            onCameraHeight(map.nativeGetCameraHeight());
        }
    }


    @Override
    public MapView2.Kind getMapType() {
        return MapView2.Kind.MAP_TYPE_3D;
    }

    @Override
    public void paintBackground(CanvasGraphics g) {
        // Drawn only while the native map is not open: the logo centered and "3D" below it. On the
        // special devices nothing is drawn before the first creation. On an 800 by 1280 layer with
        // a 200-pixel logo, the text sits at y = 100 + 640 + 16 = 756.
        if (!this.isOpen()) {
            if (DeviceInfo.instance.isHuaweiOreo() && !created) return;
            int screenW = this.getWidth();
            int screenH = this.getHeight();
            int centerX = screenW / 2;
            int centerY = screenH / 2;
            TextPaint front = g.getFont();
            BitmapImage splash = IconLoader.getIconOrDefault("l_logo.png");
            g.drawImageAligned(splash, centerX, centerY, 3);
            int textY = splash.getHeight() / 2 + centerY + 16;
            g.setFont(DisplayController2.plainFontC);
            g.setColor(0x64ca);
            g.drawTextAligned("3D", centerX, textY, 17);
            // The previous font is restored for the drawing that follows.
            g.setFont(front);
        }
    }

    @Override
    public void showRouteMenu(boolean ok) {
        Alerts.showNotice(StringTable.noticeTitle, StringTable.map3dNoticeText);
    }

    @Override
    public Coordinate getPosition() {
        return this.getCenter();
    }

    @Override
    public boolean isInside(int x, int y) {
        // Sends a single-point touch with action 0 and no second point. Clearing touchActive lets
        // a later drag in isTouching break out of following. Always returns true, even with the
        // map closed.
        touchActive = false;
        GLMap map = this.map;
        if (map != null && isOpen()) {
            map.nativeSetTouch(x, y, -1, -1, getOffsetX(), getOffsetY(), 0);
        }
        return true;
    }


    @Override
    public boolean overlaps(int x1, int y1, int x2, int y2) {
        // Same as containsRect but with action 2 replaced by action 1.
        GLMap map = this.map;
        if (map != null && isOpen()) {
            map.nativeSetTouch(x1, y1, x2, y2, getOffsetX(), getOffsetY(), 1);
            touchActive = true;
            return true;
        } else {
            return false;
        }
    }


    /**
     * @return the native map location if it is valid, else the last known location
     */
    @Override
    public Coordinate getCenter() {
        // The native location is read only while a descriptor and a map exist. An invalid one
        // falls back to location, which may be null.
        if (this.descriptor != null && this.map != null) {
            Coordinate point = new Coordinate(this.map.nativeGetLocationLat(),
                    this.map.nativeGetLocationLon(), 0);
            if (point.isValid())
                return point;
        }
        return this.location;
    }

    @Override
    public void suspend() {
        // Clears the command handler. Then, only while not yet paused, it hides the ticker and
        // runs update, which pauses and closes now or later; repeated calls do nothing more.
        if (this.commandHandler != null)
            commandHandler.clearActive();
        if (!paused) {
            if (map != null)
                map.setInteractionState(false, true);
            this.update();
            paused = true;
        }
    }

    @Override
    public void close() {
        // created is cleared first, so isOpen is false for the rest of the shutdown and the
        // guarded methods and callbacks stop using the map. Elevation activity is turned back on,
        // the reverse of what pause and loadMap do.
        created = false;
        setSensorsEnabled(false);
        if (this.tileManager != null) {
            this.tileManager.shutdown(true);
        }
        ElevationRegistry.getDefault().setActive(true);
        if (this.closeTimer != null) {
            this.closeTimer.cancel();
            this.closeTimer = null;
        }
        if (this.fadeTimer != null) {
            this.fadeTimer.cancel();
            this.fadeTimer = null;
        }
        if (this.map != null) {
            this.map.setInteractionState(false, true);
            if (SensorSupport.isAvailable()) SensorSupport.stop();
            this.map.close();
            // wait up to about three seconds for the native view to go down
            int i = 0;
            while (true) {
                try {
                    Thread.sleep(100);
                    i++;
                    if (i > 30)
                        break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The loop ends when the native side reports destroyed or after 31 sleeps; an
                // interrupt is printed and the wait goes on.
                if (this.map.destroyed)
                    break;
            }

        }
        // Whatever the wait's outcome, the map is marked destroyed, the layer attached again and
        // the reference dropped.
        if (this.map != null) {
            map.destroyed = true;
            this.attach();
        }
        map = null;
    }

    @Override
    public void dispatchFix(Receiver receiver, Fix fix) {
        // Feeds a location update into the follow and camera logic. Nothing happens without a
        // receiver, with the map closed, or while sensor mode is on. The position is stored only
        // if the heightmap loader maps it inside its bounds. The toggle then gets the receiver
        // state, the inside flag and the update itself.
        if (receiver == null) return;
        if (!this.isOpen()) return;
        if (!sensorsActive) {
            receiver.start3();
            int state = receiver.getState();
            Coordinate coord = fix != null ? fix.getPosition() : null;
            int[] xy = this.heightmapSource != null && coord != null ? this.heightmapSource.toBoundedXy(coord) : null;
            boolean inMapDomain = xy != null;
            if (inMapDomain)
                this.location = coord;

            this.stateProvider.onKeyEvent(state, inMapDomain, fix);

            switch (state) {
                case 1:
                case 4:
                    if (this.location != null && fix != null) {
                        this.active = inMapDomain;
                        boolean locked = control.isLocked();
                        // An update whose sequence equals 131072 shows the network-position title
                        // unless the previous state was 1, and in that case the break also skips
                        // the camera update below. Otherwise a title still showing that text is
                        // removed; the labels are compared by reference.
                        boolean backingValid = fix.getSequence() == 131072;
                        if (this.active && locked) {
                            String[] oldLabels = control.getLabels(1);
                            if (backingValid) {
                                if (lastState == 1) {
                                    break;
                                }
                                this.control.showTitle(StringTable.positionWithNetwork, 1);
                            } else if (oldLabels != null && oldLabels[0] == StringTable.positionWithNetwork) {
                                this.control.showTitle(null, 1);
                            }
                        }


                        // Outside the heightmap the heading scale is reset to 0.
                        if (!active) HeadingTracker.setScale(0);

                        // The camera moves only while following and inside the map. With a
                        // non-zero heading state it gets the new sector heading and the raw
                        // reading; otherwise setLocation is used. Plain following (flag 2) is set
                        // if the button has neither flag.
                        if (xy != null && stateProvider.isHeld()) {
                            // The heading is snapped by findSector with 15 and the previous
                            // result.
                            int heading = HeadingTracker.findSector(15, headingValue, -1);
                            int rawHeading = HeadingTracker.getRawReading();
                            headingValue = heading;
                            if (HeadingTracker.state != 0) {
                                this.setLocationInternal(this.location,
                                        heading, rawHeading);
                            } else {
                                this.setLocation(this.location);
                            }
                            boolean lockApplied = MapView.posButton.hasFlags(2)
                                    || MapView.posButton.hasFlags(64);
                            if (!lockApplied) {
                                MapView.posButton.addFlags(2);
                            }
                        }
                    }
                    break;
                case 2:
                case 3:
                    active = false;
                    HeadingTracker.setScale(0);
                    break;
            }
            // Stored for every state, including those the switch ignores.
            lastState = state;
        }
    }

    @Override
    public void addMarker(Mode mode, Coordinate coord) {
        // The toggle is told about the mode first. MODE_TWO ignores coord and centers on the track
        // midpoint lowered by 0.02 degrees of latitude, or does nothing without a track. Other
        // modes move to coord.
        stateProvider.onHide(mode);
        if (mode == Mode.MODE_TWO) {
            if (track != null) {
                this.location = computeTrackCenter(track, -0.02, 0);
                this.setLocation(location);
            }
            return;
        }
        setLocation(coord);
    }

    @Override
    public MapDescriptor getRenderer() {
        // Returns the heightmap loader, not the texture descriptor.
        return this.heightmapSource;
    }


    @Override
    public float getZoom() {
        // Returns MapComponent.density; getMetersPerPixel returns the same value.
        return MapComponent.density;
    }

    @Override
    public Track getTrack() {
        return track;
    }

    @Override
    public void setVisible(boolean on) {

        // Engages or disengages following. Engaging with a known location enables heading tracking
        // and moves the camera, using the camera angle and sensor angle 0 when the heading state
        // is non-zero. In every other case, including engaging without a location, both button
        // flags are cleared.
        stateProvider.setEngagedPreserving(on);
        if (on && this.location != null) {
            HeadingTracker.setEnabled(on);
            if (HeadingTracker.state != 0) {
                int angle = this.map != null ? this.map.cameraAngle : 0;
                this.setLocationInternal(this.location, angle, 0);
            } else {
                this.setLocation(this.location);
            }
        } else {

            MapView.posButton.clearFlags(2);
            MapView.posButton.clearFlags(64);
        }
    }

    @Override
    public void resume() {
        // The sensors follow sensorsActive. Only a created view with a map is resumed, and the
        // control's zoom index becomes the 3D level minus 1, so 0 or 1.
        setSensorsEnabled(sensorsActive);
        if (this.created && this.map != null) {
            this.map.resume();
            int mapZoomLevel3d = this.zoomLevel3d();
            this.control.setZoom(mapZoomLevel3d - 1);
            if (SensorSupport.isAvailable()) {
                SensorSupport.start(this);
            }
            paused = false;
        }
    }

    @Override
    public boolean isOpen() {
        // All four must hold: initNativeMap ran, a GLMap exists, its native side reports created,
        // and it is not marked destroyed.
        return this.created && this.map != null && this.map.isCreated()
                && !this.map.destroyed;
    }

    /**
     * Returns the heightmap descriptor.
     */
    @Override
    public MapDescriptor2 getBounds() {
        return this.heightmapCurrent;
    }

    @Override
    public SourceProvider getSourceProvider() {
        return this.commandHandler;
    }

    @Override
    public void pause() {
        // With a view, hides the ticker, stops the sensors and tile loading, pauses native
        // rendering and deactivates elevation loading. The sensors are disabled even without a
        // view.
        if (this.created && this.map != null) {
            map.setInteractionState(false, true);
            if (SensorSupport.isAvailable()) {
                SensorSupport.stop();
            }
            paused = true;
            this.map.pause();
            tileManager.stop();
            ElevationRegistry.getDefault().setActive(false);
        }
        setSensorsEnabled(false);
    }


    @Override
    public boolean intersects(int x1, int y1, int x2, int y2) {
        // Same as containsRect but with action 2.
        GLMap map = this.map;
        if (map != null && isOpen()) {
            map.nativeSetTouch(x1, y1, x2, y2, getOffsetX(), getOffsetY(), 2);
            touchActive = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean isTouching(int x, int y) {
        // Centers the control on the map, then compares x,y with the layer's press point. Within
        // 40, the point goes to the native map with action 1 and the method returns at once. A
        // farther point while following, with no two-point touch active, counts as a drag: the
        // heading state is saved in pendingZoomMode, following is dropped and the camera
        // recentered. Every path except the near tap clears flag 2, and all return true.
        GLMap map = this.map;
        if (map != null && isOpen()) {
            this.control.centerOn(getCenter());
            if (GeoUtils.isNear(layerScreen.pressX, layerScreen.pressY, x, y, 40)) {
                map.nativeSetTouch(x, y, -1, -1, getOffsetX(), getOffsetY(), 1);
                return true;
            } else if (stateProvider.isHeld() && !touchActive) {
                pendingZoomMode = HeadingTracker.state;
                this.setVisible(false);
                this.map.nativeSetLocationLatLon((float) location.getLatitude(),
                        (float) location.getLongitude(), -1, -1, 0, 0);
            }
        }
        MapView.posButton.clearFlags(2);
        return true;
    }

    @Override
    public void update() {
        // Special devices close the native map at once. Other devices pause it and close it after
        // 10 minutes unless show cancels the task first. Either way, elevation tiles are no longer
        // sent to this view while it is hidden.
        if (DeviceInfo.instance.isHuaweiOreo()) {
            if (created)
                close();
        } else {
            this.pause();
            // A new task is created on each call and kept in closeTask for release to cancel.
            closeTask = new TimerTask() {
                @Override
                public void run() {
                    close();
                }
            };
            if (this.closeTimer != null) {
                // close map instance if map was not resumed for 10 minutes
                this.closeTimer.schedule(closeTask, 600000);
            }
        }
        // Unsubscribes on every path, the counterpart of addListener in release.
        ElevationRegistry.getDefault().removeListener(this);
    }

    @Override
    public boolean isEmpty() {
        // True only when the toggle exists and is held.
        DelayedToggle changer = this.stateProvider;
        return changer != null && changer.isHeld();
    }

    @Override
    public boolean contains(int x, int y) {
        // Single-point touch with action 2; always returns true.
        GLMap map = this.map;
        if (map != null && isOpen())
            map.nativeSetTouch(x, y, -1, -1, getOffsetX(), getOffsetY(), 2);
        return true;
    }

    @Override
    public void release() {
        // Re-shows the view. An open map is resumed and an uncreated one is built through
        // createView, while a created map that is not open yet is left to finish. A pending close
        // is cancelled either way.
        if (this.isOpen()) {
            this.resume();
        } else if (!created) {
            this.createView();
        }
        if (closeTask != null)
            closeTask.cancel();
        // After this, loaded elevation tiles are passed to this view.
        ElevationRegistry.getDefault().addListener(this);
    }

    @Override
    public void setTrack(Track track) {
        // The track is stored even when the view is closed; loadMap's completion pushes it
        // later. lastLocation is reset to the current location on every new track.
        if (track != null) {
            // Projected with the heightmap loader, which is null until loadMap has run.
            track.setProjection(heightmapSource);
            if (!isOpen()) {
                this.track = track;
            } else {
                try {
                    this.track = track;
                    // Exceptions while pushing are printed, and the track stays stored.
                    this.pushTrackToNative(this.track);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.lastLocation = this.location;
        } else {
            // The native track is cleared only while open; the field is cleared in every case.
            if (this.map != null && this.isOpen())
                this.map.nativeCloseTrack();
            this.track = null;
        }
    }


    @Override
    public void setBounds(float tx, float ty, float tz, float sc) {
        // Passes tx, ty and tz to setOffset and sc to setAzimuth while the map is open.
        GLMap map = this.map;
        if (map != null && this.isOpen()) {
            map.setOffset(tx, ty, tz);
            map.setAzimuth(sc);
        }
    }

    /**
     * An open map is resumed and the control zoom reset. If none was created yet, a GLMap subclass
     * is built at the stored 3D level, with callbacks wired to the tile loader, the elevation
     * registry and the UI. A map that is created but not yet open is left alone.
     */
    public void initNativeMap(final int width, final int height) {
        if (this.map != null && isOpen()) {
            this.map.resume();
            int mapZoomLevel3d = this.zoomLevel3d();
            this.control.setZoom(mapZoomLevel3d - 1);
        } else if (!created) {
            int mapZoomLevel3d = this.zoomLevel3d();
            this.control.setZoom(mapZoomLevel3d - 1);
            map = new GLMap(Map3DView.this, mapZoomLevel3d) {
                // Time the loading ticker was shown, 0 while it is hidden.
                private long holdStart = 0;

                @Override
                public boolean handleLongPress(int id, float x, float y) {
                    // A long press goes to handleTap and is always consumed.
                    Map3DView.this.handleTap(id, x, y);
                    return true;
                }

                @Override
                public void setAltitudeTxt(int i) {
                    // Forwards only changed altitude values.
                    if(altitude != i) {
                        setAltitude(i);
                        altitude = i;
                    }
                }


                @Override
                public void requestTexTile(int i, int j, int k) {
                    if (tileManager != null && map != null && isOpen()) {
                        // Native tile indices carry a zoom relative to map.zoomLevel, and the
                        // loader gets the absolute zoom. The ticker is then hidden if it has shown
                        // for more than 3 seconds.
                        tileManager.request(i, j, k + map.zoomLevel);
                        setInteractionState(false, false);
                    }
                }

                @Override
                public void setInteractionState(boolean uploading, boolean force) {
                    // Shows the loading ticker on the first upload and records the time. A hide is
                    // carried out when forced or more than 3000 ms after showing. Shown at
                    // t=10000, an unforced hide at 12500 is ignored and one at 13001 hides it.
                    if (uploading) {
                        if (holdStart == 0) {
                            holdStart = System.currentTimeMillis();
                            DisplayController2.setTicker(true, StringTable.tileLoadingText);
                        }
                    } else if (force || System.currentTimeMillis() > holdStart + 3000) {
                        DisplayController2.setTicker(false, StringTable.tileLoadingText);
                        holdStart = 0;
                    }
                }

                @Override
                public void breakTexTile(int i, int j, int k) {
                    if (tileManager != null && map != null && isOpen()) {
                        // Cancels the request with the same absolute zoom used in requestTexTile.
                        tileManager.cancel(i, j, k + map.zoomLevel);
                    }
                }

                @Override
                public void breakTexTileAll() {
                    // Stops the loader without an isOpen check.
                    if (tileManager != null)
                        tileManager.stop();
                }

                @Override
                public TileLoader.Tile removeLastTile() {
                    // Next finished tile from the loader, or null.
                    return tileManager != null ? tileManager
                            .pollLoaded() : null;
                }

                @Override
                public void sendClickedPoi(String name, float x, float y, int categoryId) {
                    // Builds a single-POI overlay from the native click and adds back the 10000
                    // category offset from buildTileData; the overlay is set on the UI thread.
                    ObjectList<Poi> selectedPois = new ObjectList<Poi>();
                    selectedPois.add(new Poi(name, categoryId + 10000, new Location2(x, y, 0)));
                    DisplayController2.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppContext.getApp().getMapControl().setOverlay(PoiSet.fromPois(selectedPois), false);
                        }
                    });
                }

                @Override
                public float[] toCoordinate(int x, int y, int z) {
                    // Converts tile-space x and y to latitude and longitude through the loader at
                    // map.zoomLevel. Returns null while closed, for an unknown point or on any
                    // exception.
                    try {
                        if (tileManager != null && map != null && isOpen()) {
                            Coordinate coord = tileManager.getPoint(x, y, map.zoomLevel);
                            if (coord != null)
                                return new float[]{(float) coord.getLatitude(),
                                        (float) coord.getLongitude()};
                        }
                    } catch (Exception e) {
                    }
                    return null;
                }

                @Override
                public int[] toPixel(float lat, float lon, int zoom) {
                    // Goes from latitude and longitude to tile coordinates through the loader at
                    // map.zoomLevel, or returns null while closed.
                    if (tileManager != null && map != null && isOpen())
                        return tileManager.toTileCoords(lat, lon, map.zoomLevel);
                    return null;
                }

                @Override
                public String requestTile(int x, int y, long timeofs) {
                    // Shows the loading ticker and returns the elevation registry's description
                    // for x,y.
                    this.setInteractionState(true, false);
                    return ElevationRegistry.getDefault().describeRange(x, y);
                }

            };

            if (DeviceInfo.instance.isHuaweiOreo() && sensorListeners == null) {
                sensorListeners = SensorListeners.create();
            }
            // created is set before the native side may be ready; loadMap's task waits for
            // map.isCreated as well.
            created = true;
        }
    }

    @Override
    public boolean loadMap(MapDescriptor2 descriptor, MapMarker data)
            throws Exception {
        // Needs a heightmap from MultiMap.findHeightMap and throws otherwise. The camera target
        // comes from data if given. A new or different MultiMap descriptor creates or
        // reinitializes the tile loader and, with a map present, reloads the native map at the
        // stored zoom. The same descriptor only resumes the map on the special devices, and
        // non-MultiMap descriptors are ignored. Returns true unless an exception is thrown.
        float camera = 0;
        Coordinate target = null;
        if (data != null) {
            target = data.target;
            camera = data.weight;
        }
        MapDescriptor2 heightmap = MultiMap.findHeightMap();
        if (heightmap != null) {
            heightmapCurrent = heightmap;
        } else {
            throw new Exception("#Heightmap not found!");
        }
        // The loader from the current heightmap replaces heightmapSource whenever it is a
        // different object.
        MapDescriptor heightmapSource = heightmapCurrent.createLoader();
        if (target != null) {
            location = target;
        }
        if (this.heightmapSource == null || this.heightmapSource != heightmapSource) {
            this.heightmapSource = heightmapSource;
        }
        if (descriptor != null && descriptor instanceof MultiMap) {
            if (this.descriptor == null || !descriptor.equals(this.descriptor)) {
                this.descriptor = descriptor;
                MultiMap descriptor3d = (MultiMap) descriptor;
                if (this.tileManager == null) {
                    this.tileManager = new TileLoader(descriptor3d);
                } else {
                    this.tileManager.stop();
                    ElevationRegistry.getDefault().setActive(false);
                    this.tileManager.init(descriptor3d);
                    int zoom = zoomLevel3d();
                    if (this.map != null) {
                        this.setMapMode(1, 0);
                        this.setMapMode(1000, 0);
                        this.map.loadMap(descriptor3d, zoom);
                    }
                }
            } else {
                if (DeviceInfo.instance.isHuaweiOreo()) {
                    if (this.map != null) {
                        this.map.resume();
                    }
                }
            }
        }
        TaskExecutor.executeDefault(new Task() {

            @Override
            public void init() throws InterruptedException {
                // poll view state every 100ms
                int timeout = 0;
                // Up to 100 checks, 100 ms apart. timeout counts the failed checks, so it reaches
                // 100 only when the map never became ready.
                for (int attempt = 0; attempt < 100; attempt++) {
                    if (created && map != null && map.isCreated()) {
                        break;
                    }
                    timeout++;
                    Thread.sleep(100);
                }
                if (timeout >= 100) {
                    Logger2.errorLine("Init 3D Timeout, reload 2D map!");
                    AppHost host = AppContext.getApp();
                    // Switches the app to the 2D map with the current descriptor and camera state,
                    // then shows a notice.
                    host.switchMap(Map3DView.this.descriptor, getCameraState(), MapView2.Kind.MAP_TYPE_2D);
                    Alerts.showSimpleNotice(StringTable.noticeTitle, StringTable.map3dTimeoutText);
                }
            }


            @Override
            public void complete() {
                Throwable err = this.error;
                if (err == null) {
                    try {
                        // Shows the loading ticker and, if the fade timer exists, schedules a
                        // forced hide after 3 seconds.
                        map.setInteractionState(true, false);

                        if (fadeTimer != null) {
                            fadeTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (map != null)
                                        map.setInteractionState(false, true);
                                }
                            }, 3000);
                        }
                        Track track = getTrack();
                        if (track != null) {
                            // Setting the stored track again pushes it now that the native map is
                            // ready.
                            setTrack(track);
                        }
                        if (location != null) {
                            // Moves to the stored location, then sends mode 1002 with the camera
                            // angle.
                            map.nativeSetLocationLatLon((float) location
                                            .getLatitude(), (float) location.getLongitude(),
                                    -1, -1, 0, 0);
                            int xDeg = map != null ? map.cameraAngle : 0;
                            map.nativeSetMode(1002, xDeg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    err.printStackTrace();
                }
            }
        });
        return true;
    }



    @Override
    public void setFloatValue(float normalizedX) {
        // Turns the heading value into a display azimuth. It adds the screen rotation in quarter
        // turns times 90 (on the special devices, the negated map.lodBias). One wrap each way
        // keeps sums in [-360, 720) within [0, 360). 300 with rotation 1 gives 390, stored as 30;
        // -10 with rotation 0 gives 350.
        GLMap map = this.map;
        if (map != null && isOpen()) {
            int orientation = DeviceInfo.instance.isHuaweiOreo() ? -map.lodBias
                    : SensorSupport.getDisplayRotation();
            int landscapeAngle = (int) normalizedX + orientation * 90;
            if (landscapeAngle >= 360) {
                landscapeAngle -= 360;
            }
            if (landscapeAngle < 0) {
                landscapeAngle += 360;
            }
            if (created && map != null) {
                map.azimuth = landscapeAngle;
            }
        }
    }

    /**
     * Hook called by zoomIn and zoomOut with the new camera height; empty here.
     */
    public void onCameraHeight(int meters) {
    }

    @Override
    public int getScale() {
        GLMap map = this.map;
        // Native camera height while open, 1 otherwise.
        return map != null && isOpen() ? map.nativeGetCameraHeight() : 1;
    }

    @Override
    public void onTileLoaded(ElevationTile tile) {
        // Called for each loaded elevation tile while subscribed, and tiles that arrive while
        // paused are dropped. The POI box spans the corners at (column, row) and (column + 1, row
        // + 1). The POI fetch can block this call for up to 2 seconds, and exceptions are printed.
        try {
            if (tile != null && !paused) {
                int x = tile.column, y = tile.row;
                Coordinate topLeft = ElevationRegistry.getDefault()
                        .getTile(x, y);
                Coordinate bottomRight = ElevationRegistry.getDefault()
                        .getTile(x + 1, y + 1);
                // BoundingBox gets the top-left longitude, bottom-right latitude, bottom-right
                // longitude and top-left latitude, in that order.
                byte[] poiImages = buildTileData(new BoundingBox(topLeft.getLongitude(),
                        bottomRight.getLatitude(), bottomRight.getLongitude(),
                        topLeft.getLatitude()), categoryFilter);
                if (map != null && isOpen()) {
                    // Tile data, POI text and tile key are sent only if the map is still open
                    // after the POI wait.
                    map.notifyTileBytes(tile.data, poiImages, tile.key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setFullscreen(boolean visible) {
    }

    @Override
    public void setMenuOpen(boolean enabled) {
        // Opening the menu only shows the same 3D notice as showRouteMenu.
        Alerts.showNotice(StringTable.noticeTitle, StringTable.map3dNoticeText);
    }

    @Override
    public void clearRepaintDeferred() {
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public int getLayerMode() {
        return 0;
    }

    @Override
    public int getCount2() {
        return 0;
    }


    @Override
    public boolean hasAnnouncement() {
        return false;
    }

    @Override
    public void prepareDraw() {
    }

    @Override
    public Coordinate toPoint(int x, int y) {
        return null;
    }

    @Override
    public String toString() {
        return "Map3D";
    }

    @Override
    public int[] locate(Coordinate coord) {
        return null;
    }

    @Override
    public boolean isSelectionActive() {
        return false;
    }

    @Override
    public void zoomIn() {
        GLMap map = this.map;
        // Mirrors zoomOut with a scale step of 1.
        if (map != null && isOpen()) {
            map.nativeScale(1);
            onCameraHeight(map.nativeGetCameraHeight());
        }
    }

    @Override
    public boolean isPanning() {
        return false;
    }

    @Override
    public int getCurrentIndex() {
        return 1;
    }

    @Override
    public void setActive(boolean active) {

    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public Object getSource() {
        return null;
    }

    @Override
    public boolean isNavigating() {
        return false;
    }

    @Override
    public void setFilter(Poi filter) {
    }

    @Override
    public void setPosition(int x, int y) {
    }

    @Override
    public void addMarker(MapMarker target) {
    }

    @Override
    public void addPoint(TrackPoint location, boolean skipAnimation) {
    }

    @Override
    public int getLayerZPosition() {
        return 0;
    }

    @Override
    public int getZoomFactor() {
        return 1;
    }

    @Override
    public void centerOnTrack() {
        // Goes through addMarker with MODE_TWO, which centers on the track midpoint.
        addMarker(Mode.MODE_TWO, location);
    }

    @Override
    public void clearOverlays() {
        // Removes the track from the native map and from the field.
        setTrack(null);
    }

    @Override
    public int currentZoom() {
        // Native zoom level, 1 without a map.
        return map != null ? map.zoomLevel : 1;
    }

    @Override
    public MapDescriptor2 getCurrentDescriptor() {
        return descriptor;
    }

    @Override
    public MapDescriptor2 getCurrentMap() {
        return descriptor;
    }

    @Override
    public MapMarker getMarker() {
        // Same data as getCameraState.
        return getCameraState();
    }

    @Override
    public double getMetersPerPixel() {
        return getZoom();
    }

    @Override
    public int getCapacity() {
        return 1;
    }

    @Override
    public boolean hasTrack() {
        return track != null;
    }

    @Override
    public boolean isMapReady() {
        return isOpen();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    /**
     * The 3D view draws no route.
     */
    @Override
    public boolean isRouteActive() {
        return false;
    }

    @Override
    public void refresh() {
        // Pushes the current track again while open; refresh(boolean) ignores its argument.
        if (track != null && isOpen()) {
            pushTrackToNative(track);
        }
    }

    @Override
    public void refresh(boolean force) {
        refresh();
    }

    @Override
    public void setAutoFollow(boolean follow) {
        // setAutoFollow, setFollowing, startTracking and setEngaged all come down to
        // setEngagedPreserving on the toggle.
        stateProvider.setEngagedPreserving(follow);
    }

    @Override
    public void setFollowing(boolean follow) {
        stateProvider.setEngagedPreserving(follow);
    }

    @Override
    public void startTracking() {
        stateProvider.setEngagedPreserving(true);
    }

    @Override
    public void toggleView() {
        // Flips following based on followLocation.
        stateProvider.setEngagedPreserving(!followLocation);
    }

    @Override
    public void setEngaged(boolean engaged) {
        stateProvider.setEngagedPreserving(engaged);
    }

    @Override
    public void setHoldListening(boolean listen) {
        stateProvider.setHoldListening(listen);
    }

    /**
     * The 3D view shows no loading state of its own.
     */
    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public void setMode(Mode mode, Coordinate pos) {
        addMarker(mode, pos);
    }

    @Override
    public void setTrackVisible(boolean visible) {
        // Only showing pushes the track again; hiding leaves the native track in place.
        if (visible) {
            refresh();
        }
    }
}
