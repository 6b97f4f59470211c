/*
 * Paints raster overlay tiles from one map source onto a map tile canvas. The constructor opens
 * the source in one of two ways: .pk and .pk2 paths are read as an atlas through their
 * properties.mf entry, and other paths go through whichever MapLoader accepts them. onPaint shifts
 * the requested map id by the visibility of the first descriptor and looks up the matching
 * descriptor. It then optionally switches the canvas layer to the atlas value for that zoom and
 * draws either one tile or four quarter tiles. Each tile image is drawn at its offset and recycled
 * straight after drawing.
 */
package fendelor.map.overlay;

import lombok.SneakyThrows;

import app.airspace.MapView;
import app.airspace.overlay.PaintCallback;
import app.archive.FileOperation;
import shared.onyx.microedition.lcdui.GraphicsSurface;
import app.util.Logger2;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.map4.MapTile;
import fendelor.map.descriptor.AtlasMap;
import fendelor.map.descriptor.MapDescriptor;
import fendelor.map.descriptor.MultiMap;
import fendelor.map.descriptor.loader.MapLoader;

public class MapOverlayTileSource implements PaintCallback
{
    private MultiMap mapSource;

    public MapOverlayTileSource(String file) throws Exception
    {
        if (file.endsWith(".pk") || file.endsWith(".pk2")) {
            mapSource = AtlasMap.fromFile(FileOperation.joinPath(file, "properties.mf"));
        } else {
            MapLoader loader = MapLoader.findLoader(file);
            if (loader != null) {
                mapSource = loader.load(file).getMap();
            } else {
                Logger2.errorLine("Overlay not supported '" + file + "'!");
            }
        }
    }

    /**
     * Returns the atlas value for the descriptor's zoom only when the descriptor's owner is an
     * AtlasMap. A null map, a null owner or any other owner gives null, and onPaint then leaves
     * the canvas layer unchanged.
     */
    private Integer getTileColor(MapDescriptor map)
    {
        if (map != null && map.getOwner() != null && map.getOwner() instanceof AtlasMap) {
            return ((AtlasMap)map.getOwner()).valueAt(map.getZoom());
        }
        return null;
    }


    @SneakyThrows
    private TileLoadTask loadTile(MapDescriptor map, int x, int y)
    {
        MapTile tl = MapTile.create(map, x, y);
        try {
            tl.setAllowDownload(false);
            tl.load(null, true);
            return new TileLoadTask(tl);
        } finally {
            tl.release();
        }
    }

    // Shifts the descriptor id when the first map's visibility differs from the requested one
    private int directionOffset(boolean inverse)
    {
        // Example: if the first descriptor is visible and inverse is false, the result is -1, so a
        // requested id of 7 looks up 6. If it is hidden and inverse is true, the result is +1. If
        // the two states match, the result is 0.
        MapView firstMap = mapSource.getDescriptor(0);
        if (firstMap != null) {
            if (!firstMap.isVisible() && inverse) return 1;
            else if (firstMap.isVisible() && !inverse) return -1;
        } else {
            Logger2.errorLine("No map descriptor found in overlay " + mapSource);
        }
        return 0;
    }

    /**
     * mapId arrives as the zoom passed in by the layer. The offset is added before the lookup, so
     * the id logged on failure is the shifted one.
     */
    @Override
    public void onPaint(GraphicsSurface gc, int absoluteX, int absoluteY, int mapId, boolean inverse)
    {
        try {
            boolean megaTile[] = new boolean[1];
            CanvasGraphics graphics = (CanvasGraphics) gc;
            // Four-tile mode is used only when the canvas is 512 pixels tall and the source tiles
            // are 256 wide. In every other case one tile is drawn at the canvas origin.
            boolean isMegaTile = graphics.getHeight() == 512 && getTileSize() == 256;
            mapId += directionOffset(inverse);

            MapDescriptor map = mapSource.findDescriptorById(mapId);
            if (map != null) {
                Integer val = getTileColor(map);
                if (val != null) graphics.setLayer(val);
                if (isMegaTile) {
                    // a 512px canvas is filled from four 256px overlay tiles
                    int minX = absoluteX * 2 - 1;
                    int minY = absoluteY * 2 - 1;
                    drawOverlayTile(minX, minY, graphics, map, 0, 0, megaTile);
                    drawOverlayTile(minX + 1, minY, graphics, map, 256, 0, megaTile);
                    drawOverlayTile(minX, minY + 1, graphics, map, 0, 256, megaTile);
                    drawOverlayTile(minX + 1, minY + 1, graphics, map, 256, 256, megaTile);
                } else {
                    drawOverlayTile(absoluteX, absoluteY, graphics, map, 0, 0, megaTile);
                }
                // Resets the layer to 255, and only when it was changed above.
                if (val != null) graphics.setLayer(255);
            }
        } catch (Exception err) {
            Logger2.logErrorDetail("MapOverlayTileSource.drawTile(" + absoluteX + ", " + absoluteY + ", " + mapId + ")", err);
        }
    }

    /**
     * Returns without drawing when no image was captured, that is, when the tile was not ready
     * after loading. The image is placed at the quadrant offset with the fixed anchor value 20 and
     * recycled right after, so no reference to it may be kept.
     */
    protected void drawOverlayTile(int absoluteX, int absoluteY, CanvasGraphics graphics, MapDescriptor map, int aligntoX, int aligntoY, boolean megaTile[])
    {
        TileLoadTask loader = loadTile(map, absoluteX, absoluteY);
        if (loader == null || loader.getImage() == null) return;
        graphics.drawImageAligned(loader.getImage(), aligntoX, aligntoY, 20);
        loader.getImage().recycleNow();
    }

    /**
     * Reads the tile width of the first descriptor. onPaint uses it only to choose four-tile mode.
     */
    public int getTileSize()
    {
        MapDescriptor root = mapSource.getDescriptor(0);
        return root.getInfo().tileWidth;
    }

    /**
     * Holds the image captured at construction. run loads again only when no image was captured,
     * calling load with false as the second argument; it logs any failure and releases the tile in
     * its finally block. Within this file only the constructor and getImage are used.
     */
    static class TileLoadTask implements Runnable
    {
        private BitmapImage data;
        private MapTile loader;

        public TileLoadTask(MapTile loader)
        {
            if (loader.isReady()) data = loader.getImage();
            this.loader = loader;
        }

        public BitmapImage getImage() {
            return data;
        }

        @Override
        public void run()
        {
            if (data != null) return;
            try {
                loader.load(null, false);
            } catch (Exception err) {
                Logger2.errorLine("Loading overlay tile failed '" + loader + "'!");
            } finally {
                loader.release();
            }
        }

        @Override
        public String toString()
        {
            return "imageAndLoad " + loader;
        }
    }
}
