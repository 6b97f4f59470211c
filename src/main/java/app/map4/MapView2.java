package app.map4;

import app.geo.Coordinate;
import app.geo.FixSource;
import app.scene.GameScreen;
import app.track.Track;
import app.track.TrackPoint;
import fendelor.apps.common.Mode;
import fendelor.map.descriptor.MapDescriptor;
import fendelor.map.descriptor.MapDescriptor2;

/**
 * A map screen that is also a position source, covering view state, the track, markers and which
 * map is loaded.
 */
public interface MapView2 extends FixSource, GameScreen {
    
    /**
     * MAP_TYPE_FROM_DESCRIPTOR leaves the choice of view kind to the map descriptor.
     */
    public static enum Kind {
        MAP_TYPE_FROM_DESCRIPTOR,
        MAP_TYPE_2D,
        MAP_TYPE_3D,
        MAP_TYPE_VECTOR,
    }

    public void setPosition(int x, int y);

    public boolean isTracking();

    public boolean isPaused();

    public MapDescriptor2[] getDescriptors();

    public MapDescriptor2 getDescriptor();

    public int getScale();

    public void addPoint(TrackPoint point, boolean autoUpdate);
    
    public MapMarker getMarker();

    public void pause();

    /**
     * Stops drawing and closes the map later unless it is resumed first.
     */
    public void suspend();

    public void resume();

    public void showTrack(Track track);

    public void resetView();
    
    public void centerOnTrack();

    public Kind getMapType();

    /**
     * The view's centre, scale, rotation and following state, for switching to another map.
     */
    public MapMarker getCameraState();

    public void zoomIn();

    public void zoomOut();

    public int getCount();

    public void addMarker(MapMarker marker);

    public void setAutoFollow(boolean b);

    public void close();
    
    public void setMode(Mode tracking, Coordinate pos);

    public void setActive(boolean val);

    public boolean hasTrack();

    public MapDescriptor2 getCurrentMap();
    
    public Track getTrack();

    public void setTrackVisible(boolean b);
    
    public void startTracking();

    public boolean isOpen();

    public MapDescriptor2 getCurrentDescriptor();

    public void setFollowing(boolean b);

    public boolean isNavigating();

    public SourceProvider getSourceProvider();

    public void clearOverlays();

    public boolean isMapReady();

    public void setTrack(Track track);

    /**
     * Opens the given map and puts the marker on it; it may throw while the map loads.
     */
    public boolean loadMap(MapDescriptor2 mapName, MapMarker marker) throws Exception;

    public boolean isPanning();

    /**
     * The canvas zoom level; TrackLayer's getZoom gives the float zoom scale.
     */
    public int currentZoom();

    public Coordinate getCenter();

    public void setFullscreen(boolean b);

    public void toggleView();

    public void refresh(boolean force);

    public void resetRotation();

    public boolean isRouteActive();

    public boolean isSelectionActive();

    /**
     * Lets the selected point announce itself; false when there is none.
     */
    public boolean hasAnnouncement();

    /**
     * True in MapView's limited mode, where the position button only connects or disconnects GPS
     * and the 2D entry only resumes the map. No view of the app is limited.
     */
    public boolean isInteractive();

    public int getCurrentIndex();

    public int getZoomFactor();

    public int getLayerMode();

    public void dispose();

    public void clearRepaintDeferred();

    public void prepareDraw();

    public void onSelectionCleared();

    public void setMenuOpen(boolean open);

    public void setEngaged(boolean engaged);

    public void setHoldListening(boolean listening);

    public void showRouteMenu(boolean show);

    public void setLoading(boolean loading);

    /**
     * The resource id handed to the native 3D renderer at its start; the app ships no renderer
     * resources, so 0.
     */
    public default int getResourceId() {
        return 0;
    }
}
