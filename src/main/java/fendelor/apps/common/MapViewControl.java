package fendelor.apps.common;

import app.geo.Coordinate;
import app.poi.PoiSet;
import app.scene.SelectionListener;
import app.util.TrackEntry;

import app.map4.MapView2;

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

	void showTracks(TrackEntry[] s,
			String string, Permission track);

	void clearSelection();

	boolean isLocked();

}
