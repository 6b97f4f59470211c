package app.navigation;

import javax.microedition.midlet.MIDlet;

import app.archive.FileOperation;
import k.a.service.BaseServiceManager;
import app.core.Callback;
import app.core.RingBuffer;
import app.core.ThreadLight;
import app.elevation.ElevationRegistry;
import app.elevation.ElevationSource;
import app.geo.Coordinate;
import app.nav.poi.PoiCategoryMenu;
import app.poi2.PoiManager;
import app.route.trend.TrendTracker;
import k.a.service.ConnectionType;
import k.a.service.RouteProvider;
import app.track.PointFields;
import app.track.QueryOptionsFactory;
import app.track.Track;
import app.track.TrackPoint;
import app.track.TrackPointRef;
import app.ui2.DisplayController2;
import app.util.ElementId;
import app.util.Logger2;
import app.util.Task;
import app.util.TaskExecutor;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppEventListener;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.Switch;

/**
 * Create a Track by the use of the pointer
 * implementing the drawing of new Points and interacting with the Trackpoints of a Track.
 */
public abstract class TrackController implements TrackControls, PointListener {

    private Track track;

    /**
     * Router ConnectionType determines the routing mode (car, bike, foot)
     */
    public ConnectionType profile;

    /**
     * if the track has been changed.
     */
    private boolean changed;

    private EditTrackScreen nameDialog;
    private PoiCategoryMenu progressDialog;

    /**
     * pending actions, holds at most 4
     */
    private RingBuffer pendingActions = new RingBuffer(4);

    /**
     * snap distance in pixels to existing points
     */
    private int snapDistance = MIDlet.scaleInt(6);

    /**
     * if the router should be active to create the track.
     */
    private boolean routingOn = true;

    public TrackController(Track track) {
        applyTrack(track);
    }

    private void applyTrack(Track track) {
        this.track = track;
        if (track != null) {
            // A track with at least two points can be edited and have points deleted; otherwise
            // the user is asked to draw the first point.
            if (track.getPointCount() > 1) {
                showMessage(StringTable.editDeletePoint);
            } else {
                showMessage(StringTable.drawFirstPoint);
            }
        } else {
            showMessage(null);
        }
    }

    /*
     * Implements finding and adding Points to the track.
     */
    private void startRouting2(Coordinate[] points) {
        Track track = this.track;
        if (track == null) {
            Logger2.errorLine("startRouting() track is null!");
            return;
        }

        RouteProvider rs = BaseServiceManager.getInstance().getSessionSource();
        if (rs == null) return; // no route provider set

        // show ticker to user
        DisplayController2.setTicker(true, StringTable.calculateRoute);

        try {

            Track route;
            try {
                // try to get a route using routeService
                route = rs.findRoutes(points, StringTable.localeCode, profile);

                ((TrackPoint) points[1]).fields = null;

                // Track edits are done under the controller lock so the splice and the undo record
                // stay consistent.
                synchronized (this) {

                    // find the target point in the track
                    int i = track.indexOfPoint((TrackPoint) points[1]);
                    // When the target is found past the start, it is moved to the end of the route
                    // and the track is cut from that index, so the route takes its place. Index 0
                    // or not found leaves the track as it is.
                    if (i > 0) {
                        route.addPointRaw(new TrackPointRef(route, (TrackPoint) points[1]));
                        track.data.points.removeFrom(i);
                    }

                    // insert route points, don't add last point as it already exists
                    TrackPointRef.copyPoints(track, route, true, changed);
                    if (changed) {
                        PoiManager.getInstance().flush();
                    }
                    // Holds at most four undo actions.
                    pendingActions.push(new TrackMergeAction(track, route));
                }
            } catch (Exception ex) {
                Logger2.logErrorDetail("startRouting", ex);

            }
        } finally {
        }
    }

    private void deleteTrackPoint2(TrackPoint point, boolean delete) {
        Track track = this.track;
        if (track == null) {
            Logger2.errorLine("deleteTrackPoint() track is null!");
            return;
        }

        if (delete && point instanceof TrackPointRef) {
            // check if last point is shared with another track
            Track otherTrack = ((TrackPointRef) point).track;
            if (otherTrack != null) {
                // Finds where the other track's last point sits in this track. A value above zero
                // tells the unmerge that it was not at the start.
                int i = track.data.points.lastIndexOf(otherTrack.data.points.elementAt(otherTrack.data.points.size() - 1));
                if (i >= 0) {
                    pendingActions.push(new TrackUnmergeAction(track, otherTrack, i != 0, changed));
                }

                TrackPointRef.removeCopiedPoints(track, otherTrack);
                // A point shared with another track is handled by unmerging, never by removing it
                // directly.
                return;
            }
        }

        int index = track.indexOfPoint(point);
        // Index -1 marks the last point, so undo appends it rather than inserting at an index.
        if (track.getPointCount() - index == 1) {
            index = -1;
        }
        pendingActions.push(new TrackInsertAction(track, point, index));
        // In routing mode, interior points are only recorded for undo and stay in the track. The
        // last point, and any point outside routing mode, is removed.
        if (!delete || index == -1) {
            track.removePoint(point);
        }
    }

    /**
     * Start the route calculation / filter for invalid new Points.
     *
     * @param point         touched point in map
     * @param pixelDistance One pixel distance on the screen in m. scale to fix points on map.
     * @param delete        true to append after the last point (routing mode), false to insert into the nearest segment.
     */
    private TrackPoint insertTrackPoint(Coordinate point, double pixelDistance, boolean delete) {
        Track track = this.track;
        if (track == null) {
            Logger2.errorLine("Track is null!");
            return null;
        }

        // find segment relative to the position on current selected segment
        TrackPoint p1;
        TrackPoint p2;
        TrackPoint newPoint;
        int i = -1;
        int j = -1;
        int trackPointCount = track.getPointCount();
        TrendTracker segInfo = null;
        // An empty track takes the touched point as its first point, with no undo entry.
        if (trackPointCount <= 0) {
            newPoint = new TrackPoint(point, null, null, 0L);
            track.addPointRaw(newPoint);
            return newPoint;
        }
        if (trackPointCount == 1) {
            i = 0;
            j = 0;
        } else {
            segInfo = track.getSegmentInfo(point);

            if (segInfo != null) {
                i = (int) segInfo.getIndex();
                // Clamps the segment index so that j never goes past the last point.
                i = i < trackPointCount ? i : trackPointCount - 1;
                j = (i + 1) < trackPointCount ? i + 1 : i;
            }
        }

        p1 = i >= 0 ? track.getPoint(i) : null;
        p2 = j >= 0 ? track.getPoint(j) : null;

        if (delete) {
            TrackPoint lastFix = track.getLastPoint();
            // A touch within snapDistance screen pixels of the last point deletes that point
            // instead of adding one.
            if ((point.scaledDistance(lastFix) / pixelDistance) < snapDistance) {
                deleteTrackPoint2(lastFix, delete);
                return null;
            }
            // route to new point
            newPoint = new TrackPoint(point, null, null, lastFix.time);
            // With a profile set, the gap to the new point is filled by a routed path. Without
            // one, the point is added straight.
            if (profile != null) {
                newPoint.fields = PointFields.of("#CMDNewSegment");
                startRouting2(new Coordinate[]{lastFix, newPoint});
                // Hides the ticker shown by startRouting2, even when routing failed.
                DisplayController2.setTicker(false, null);
            } else {
                track.addPointRaw(newPoint);
                pendingActions.push(new WaypointRemoveAction(track, newPoint));
            }
            return newPoint;
        }

        // no segment found
        if (p1 == null || p2 == null) {
            return null;
        }

        double d1 = point.scaledDistance(p1) / pixelDistance;
        double d2 = point.scaledDistance(p2) / pixelDistance;
        if (d1 < snapDistance) {
            // delete first snap point
            deleteTrackPoint2(p1, delete);
            return null;
        } else if (d2 < snapDistance) {
            // delete second snap point
            deleteTrackPoint2(p2, delete);
            return null;
        }

        // is there an altitude set?
        if (point.getAltitude() < 1 && segInfo != null) {
            point.setAltitude(segInfo.getPosition().altitude);
        }

        // make a new track from point p on current segment
        newPoint = new TrackPoint(point, null, null, (p1.time + p2.time) / 2);

        // append at start of list?
        if (segInfo != null && segInfo.getIndex() < 0.01f) {
            track.insertPoint(newPoint, 0);
        } else {
            // append last point or between others?
            if (i == trackPointCount - 1) {
                // Appending at the end records its undo action and returns.
                track.addPointRaw(newPoint);
                pendingActions.push(new WaypointRemoveAction(track, newPoint));
                return newPoint;
            } else {
                track.insertPoint(newPoint, j);
            }
        }

        pendingActions.push(new WaypointRemoveAction(track, newPoint));
        return newPoint;
    }

    /**
     * Reopen the given track from its file.
     *
     * @param track    track to reopen, may be null.
     * @param doLater  runnable to run on the UI thread afterwards.
     * @return true if reopening has started. If true, "doLater" will be run later.
     *         If false, "doLater" was already passed to the UI thread.
     */
    private static boolean saveThenRun(Track track, Runnable doLater) {

        // The current track is always closed, even when nothing is reopened.
        AppContext.getApp().getTrack().close();

        // With no file to reopen, doLater still runs on the UI thread.
        if (track == null || track.getName() == null || !FileOperation.existsSafe(track.getName())) {
            if (doLater != null) {
                DisplayController2.runOnUiThread(doLater);
            }
            return false; // nothing to reopen
        }

        DisplayController2.setTicker(true, StringTable.openTrackAlt + "...");

        new ThreadLight(StringTable.openTrackAlt) {

            @Override
            public void execute() {
                // reopen the track from its file
                Track openTrack = Track.open(QueryOptionsFactory.getInstance().create(false, true), track.getName());

                AppContext.getApp().getTrack().replaceTrack(openTrack, false, Switch.ENABLED_ALT);
                if (doLater != null)
                    DisplayController2.runOnUiThread(doLater);
            }
        }.start();
        return true;
    }

    private void saveAndRun(final Track track, final Runnable doLater) {
        // save the track in the background, then reopen it
        new ThreadLight("") {

            @Override
            public void execute() {
                try {
                    /** save last version */
                    if (track.getName() != null) {
                        ElevationSource elevationSource = ElevationRegistry.getDefault();
                        if (track.segmented && elevationSource != null)
                            track.attachSensor(elevationSource);
                        track.saveWithFormat(4, true);
                        syncRouteToTrack(track, AppContext.getApp());
                    }
                } finally {
                    // Reopening runs even when saving throws, so doLater still runs.
                    saveThenRun(track, doLater);
                }
            }
        }.start();
    }

    /**
     * Show or hide track controls.
     *
     * @param show show track controls
     */
    public void refreshDialogs(final boolean show) {
        final TrackControls self = this;
        DisplayController2.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (show && track != null && track.getName() != null) {
                    // show dialog to change name of current track
                    progressDialog = new PoiCategoryMenu();
                    progressDialog.getWidget().show();

                    // Proposes the file name without directory or extension.
                    String newName = FileOperation.stripExtension(FileOperation.baseName(track.getShortName()));

                    // A track without an original name starts with an empty name field.
                    boolean needName = track.getOriginalName() == null;
                    nameDialog = new EditTrackScreen(needName ? "" : newName, self);
                    nameDialog.getWidget().show();

                } else {
                    if (nameDialog != null) {
                        nameDialog.getWidget().hide();
                        nameDialog = null;
                    }
                    if (progressDialog != null) {
                        progressDialog.getWidget().hide();
                        progressDialog = null;
                    }

                    AppContext.notifyEvent(AppEventListener.TRACK_OPENED, track);
                }
            }
        });
    }

    /**
     * Store profile for routing.
     */
    @Override
    public void setProfile(ConnectionType profile) {
        this.profile = profile;
    }

    /**
     * Set name of the track to save.
     *
     * @param name full path and name of the track
     */
    @Override
    public void setTrackName(String name) {
        if (track == null) {
            Logger2.errorLine("setTrackNameFullPath() track is null!");
            return;
        }
        track.setName(name);
    }

    /**
     * Run the last pending action, if any.
     */
    @Override
    public boolean resumeAutoTrack() {
        Callback action = null;
        // After undo, the subclass is told with a null point that the track changed.
        if ((action = pendingActions.pop()) != null) {
            action.invoke();
            onTrackEdited(null, false);
            return true;
        }
        return false;
    }

    @Override
    public ConnectionType getProfile() {
        return profile;
    }

    /**
     * stop editing the track.
     *
     * @param save true to save the track before reopening it, false to reopen it without saving
     */
    @Override
    public void stopTracking(boolean save) {

        Runnable doLater = new Runnable() {
            @Override
            public void run() {
                AppContext.getApp().getActionQueue().flush();

                DisplayController2.setTicker(false, null);
                onTrackEdited(null, true);
            }
        };
        // The controller drops the track first, so queued addPoint tasks skip it.
        Track currentTrack = track;

        applyTrack(null);


        if (save) {
            if (currentTrack != null) {
                // An empty track is not saved and is not reopened, and the ticker and doLater are
                // skipped.
                if (currentTrack.getPointCount() < 1 && currentTrack.getWaypointCount() < 1) {
                    Logger2.warn(StringTable.trackEmpty);
                    return;
                }

                DisplayController2.setTicker(true, StringTable.save + "...");

                // save current track & open it again
                saveAndRun(currentTrack, doLater);
            }
        } else {
            // open current track again without saving
            saveThenRun(currentTrack, doLater);
        }
    }

    /**
     * Set whether new points are routed.
     */
    @Override
    public void setRoutingOn(boolean route) {
        routingOn = route;
    }

    /**
     * True if autoRouting is on.
     */
    @Override
    public boolean getRoutingOn() {
        return routingOn;
    }

    @Override
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public boolean getChanged() {
        return changed;
    }

    /**
     * Add a point to the current track.
     */
    @Override
    public void addPoint(final Coordinate point) {
        final TrackController self = this;
        // use a high priority
        TaskExecutor.executeOn(new Task() {
            @Override
            public void init() {
                // track might have already been closed while we waited ...
                if (track != null) {
                    appendPoint(point);
                }
            }

            @Override
            public void complete() {
                if (error != null) {
                    Logger2.error(StringTable.errOpenMapDialog, error);
                    error.printStackTrace();
                } else {
                    self.showMessage(StringTable.editDeletePoint);
                }
                if (point instanceof TrackPoint) {
                    self.onTrackEdited((TrackPoint) point, false);
                } else {
                    self.onTrackEdited(null, false);
                }
            }
        }, ElementId.HIGH_PRIORITY);
    }


    @Override
    public boolean getRoutingActive() {
        return (routingOn);
    }


    public TrackPoint appendPoint(Coordinate lastClick) {
        return insertTrackPoint(lastClick, AppContext.getApp().getMapView().getMetersPerPixel(), routingOn);
    }

    public boolean hasTrack() {
        return track != null;
    }

    /**
     * callback that tries to update route name from track name.
     *
     * @param track current track
     */
    void syncRouteToTrack(Track track, AppHost uiService) {
        // route has a name, try to rename track
        String name = track.getOriginalName();
        if (name != null && FileOperation.exists(name)) {
            String oldName = FileOperation.baseName(name);
            String newName = FileOperation.baseName(track.getName());
            // The status is set only when the file name differs from the original.
            if (!oldName.equals(newName))
                uiService.setStatus(track.getOriginalName());
        }
    }


    /**
     * show a info message to the user
     */
    public void showMessage(String message) {
        AppContext.getApp().getMapControl().showTitle(message, -1);
    }


    public abstract void onTrackEdited(TrackPoint point, boolean removed);
}
