/*
 * Interface producing a bitmap tile for a layer key, tile x and y, and zoom.
 */
package app.airspace;

import app.ui.BitmapImage;

public interface TileFactory {
    BitmapImage createTile(LayerKey layer, int x, int y, int zoom);
}
