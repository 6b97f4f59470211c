package fendelor.apps.common;

import app.geo.Coordinate;
import app.poi.PoiSet;
import app.scene.SelectionListener;
import app.util.ContentKey;

import app.map4.MapView2;
import app.map4.MapLayer2D;
import app.history.BrowserScreen;

/**
 * Controls the visible map's position, zoom, rotation and overlays.
 */
public interface MapViewControl extends SelectionListener {
		
	void centerOn(Coordinate global);

	void setZoomLevel(int level);

	void reset();

	boolean isZoomedIn();

	/**
	 * The parameter is named userLock; its meaning beyond that is not fixed here.
	 */
	void setFollowing(boolean userLock);

	void setStatus(String title, int min, boolean flag);

	String[] getLabels(int maxRank);

	void setOverlay(PoiSet layer, boolean pinnable);

	void setMap(MapView2 view, boolean showBacklight);

	void setRotation(float heading);

	void setRotating(boolean value);

	void zoomOut();

	void resetView();

	void zoomIn();

	void setZoom(int zoom);

	void showStatus(boolean b, String string);

	void showTitle(String labels2d, int mapType);

	void showTracks(ContentKey[] s,
			String string, Permission track);

	void clearSelection();

	boolean isLocked();

	boolean isTracking();

	/**
	 * The last position a fix reported, or null.
	 */
	Coordinate getLastPosition();

	void reset3();

	void invalidate();

	void clearState();

	/**
	 * Shows the recording screen (track name, activity, sensor; Start, Stop, Finish) in front of
	 * the pages over the map.
	 */
	void openRecorder();

	void editTrack();

	void saveTrack();

	void showMap();

	void openScreen(BrowserScreen screen);

	void setDialogOpen(boolean open);

	void onMapLoaded(MapLayer2D map, boolean loading);

	void onPositionChanged(Coordinate position);

	/**
	 * Closes an open layer or the menu; true if something was closed.
	 */
	boolean handleBack();

	/**
	 * Told by a layer that it is now shown or hidden.
	 */
	void onLayerShown();

	void onLayerHidden();

}
