package fendelor.apps.common;

import app.geo.Coordinate;
import app.poi.PoiSet;
import app.scene.SelectionListener;
import app.util.LicenseEntry;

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

	void addTrackLayer(String title, int min, boolean flag);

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

	void showTracks(LicenseEntry[] s,
			String string, Permission track);

	void clearSelection();

	boolean isLocked();

	void setStatus(String text, int id, boolean selected);

	boolean isTracking();

	/**
	 * The last position a fix reported, or null.
	 */
	Coordinate getLastPosition();

	void reset3();

	void invalidate();

	void clearState();

	void editTrack();

	void saveTrack();

	void showMap();

	void openScreen(BrowserScreen screen);

	void setDialogOpen(boolean open);

	void onMapLoaded(MapLayer2D map, boolean loading);

	void onPositionChanged(Coordinate position);

}
