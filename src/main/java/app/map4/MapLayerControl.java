/*
 * Shows or hides one map layer and draws that layer into a target tile image.
 */
package app.map4;

import app.airspace.MapView;
import app.ui.BitmapImage;

public interface MapLayerControl {
	void setLayerVisible(boolean layerVisible);
	boolean isLayerVisible();
	BitmapImage drawLayerTile(MapView view, float rotation, int x1, int y1 ,   BitmapImage targetTile);
}
