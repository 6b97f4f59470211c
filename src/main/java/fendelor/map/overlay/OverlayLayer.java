/*
 * A map layer that draws overlays onto each map tile bitmap. The constructor sorts the file names
 * into three groups. Names with registered raster suffixes become one grouped tile source,
 * .openair names become an AirspaceFinder returned by getVectorLayer, and the group built with no
 * suffix list is loaded as an overlay index. drawLayerTile paints the raster tiles first and then
 * the index items for the tile's area, each only while the layer is enabled.
 */
package fendelor.map.overlay;

import app.airspace.MapView;
import app.airspace.overlay.AirspaceFinder;
import app.airspace.overlay.OverlayBucket;
import app.airspace.overlay.OverlayIndex;
import app.airspace.overlay.OverlayLoader;
import app.airspace.overlay.PaintCallback;
import app.overlay.loader.LoaderRegistry;
import app.geo.BoundingBox;
import app.geo.Coordinate;
import app.geo.TileMath;
import app.util.FileGroup;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.map4.MapLayerControl;
import fendelor.map.overlay.draw.OverlayPainter;

public class OverlayLayer implements MapLayerControl
{
    private boolean enabled = true;

    private OverlayIndex mapLayers;
    private OverlayPainter drawer;

    private PaintCallback overlayLayer;
    private AirspaceFinder vectorLayer;

    /**
     * The cached zoom used for index queries. It is recomputed only when a different MapView
     * object arrives, because lastMapDescriptor is compared by reference.
     */
    private int zoomLevel;
    private MapView lastMapDescriptor;

    public OverlayLayer(String[] files) throws Exception
    {
        FileGroup imageFiles = new FileGroup(LoaderRegistry.SUFFIXES);
        FileGroup vectorFiles = new FileGroup(new String[] {".openair"});
        FileGroup discardFiles = new FileGroup(null);
        FileGroup.distribute(files, new FileGroup[] {imageFiles, vectorFiles, discardFiles});

        if (discardFiles.getMatched().size() > 0) {
            mapLayers = OverlayLoader.loadIndex(discardFiles.getFileArray(), null);
        }

        drawer = new OverlayPainter();

        if (imageFiles.getMatched().size() > 0) {
            overlayLayer = OverlayTileSourceFactory.createTileSources(imageFiles.getFileArray());
        }

        if (vectorFiles.getMatched().size() > 0) {
            vectorLayer = new AirspaceFinder(OverlayLoader.loadIndex(vectorFiles.getFileArray(), AirspaceFinder.defaultOptions));
        }
    }

    /**
     * Picks the highest index whose tilesPerAxis entry is below the map scale, and clamps to 0
     * when no entry is. Example: with entries 1, 2, 4, 8 and scale 5, the loop stops at index 2,
     * since 4 < 5.
     */
    private void updateZoomLevel(MapView map)
    {
        double scale = map.getScale();
        int zoom = TileMath.tilesPerAxis.length - 1;
        while (zoom >= 0 && !(TileMath.tilesPerAxis[zoom] < scale)) zoom--;
        zoomLevel = zoom < 0 ? 0: zoom;
        lastMapDescriptor = map;
    }

    @Override
    public void setLayerVisible(boolean val)
    {
        enabled = val;
    }

    @Override
    public boolean isLayerVisible()
    {
        return enabled;
    }

    @Override
    public BitmapImage drawLayerTile(MapView map, float palpha, int absoluteTileX, int absoluteTileY, BitmapImage storage)
    {
        int h = storage.getWidth();
        int w = storage.getHeight();
        if (map != lastMapDescriptor) updateZoomLevel(map);

        int dx1, dy1;
        // dx1 and dy1 are the pixel origin of the tile one step up and left of the given tile.
        // pnt1 and pnt2 add one more tile size of margin on each side. Example: tile X 10 with
        // size 256 gives dx1 2304, and the query spans pixel x 2048 to 2816.
        dx1 = ((absoluteTileX - 1) * h);
        dy1 = (absoluteTileY - 1) * w;

        Coordinate pnt1 = map.toPoint(dx1 - h, dy1 - w);
        Coordinate pnt2 = map.toPoint(dx1 + h + h, dy1 + w + w);
        CanvasGraphics graphics = storage.getCanvas();

        if (enabled && overlayLayer != null) {
            int zoom = map.getZoom();
            // A negative zoom skips the raster overlays, and map.isVisible() is passed on as the
            // inverse flag.
            if (zoom >= 0)
                overlayLayer.onPaint(graphics, absoluteTileX, absoluteTileY, zoom, map.isVisible());
        }

        if (enabled && mapLayers != null) {
            OverlayBucket[]buckets = mapLayers.query(zoomLevel, pnt2.getLatitude(), pnt1.getLatitude(), pnt1.getLongitude(), pnt2.getLongitude());
            BoundingBox screen = new BoundingBox(dx1, dy1, dx1 + h, dy1 + w);
            // The offset -dx1, -dy1 moves projected pixel coordinates into this storage bitmap.
            drawer.drawAll(graphics, map, -dx1, -dy1, buckets, screen);
        }
        return storage;
    }

    public AirspaceFinder getVectorLayer()
    {
        return vectorLayer;
    }
}
