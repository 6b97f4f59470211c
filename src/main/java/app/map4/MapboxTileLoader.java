/*
 * Map tile whose bitmap is built by the registry's TileFactory rather than read from a file. The
 * constructor takes the tile size from the tile source's zoom and shifts column and row down by
 * one. load asks the factory for the bitmap of the layer source of the AtlasMap owning the
 * descriptor, and release drops it so isReady turns false.
 */
package app.map4;

import app.airspace.LayerKey;
import app.airspace.RendererRegistry;
import app.airspace.TileFactory;
import app.util.Logger2;
import app.crypto3.CipherState;
import app.ui.BitmapImage;
import fendelor.map.descriptor.AtlasMap;
import fendelor.map.descriptor.MapDescriptor;

public class MapboxTileLoader extends MapTile {

    private BitmapImage layer;
    TileFactory factory = RendererRegistry.getFactory();
    private MapDescriptor map;
    private int tileSize;
    private int offsetX;
    private int offsetY;

    public MapboxTileLoader(MapDescriptor descriptor, int col, int row) {
        this.map = descriptor;
        this.tileSize = ((TileUrlBuilder2) descriptor.getInfo().tileSource).getZoom();
        this.offsetX = col - 1;
        this.offsetY = row - 1;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    /**
     * Logs and returns null when the descriptor has no AtlasMap owner; load then passes null to
     * the factory.
     */
    private LayerKey currentOpenLayer() {
        MapInfo l = layerOf(map);
        if (l == null) {
            Logger2.errorLine("No open layer for mapbox loader, must not happen! " + map);
            return null;
        }
        return l.getSource();
    }

    private static MapInfo layerOf(MapDescriptor map)
    {
        if ((map == null) || (map.getOwner() == null) || !(map.getOwner() instanceof AtlasMap))
        {
            return null;
        }
        AtlasMap atlas = (AtlasMap)map.getOwner();
        return atlas.info();
    }

    @Override
    public boolean isReady() {
        return layer != null; }

    @Override
    public void load(CipherState decipher, boolean allowOnline) {
        layer = factory.createTile(currentOpenLayer(), offsetX, offsetY, tileSize);
    }

    @Override
    public BitmapImage getImage() {
        return layer;
    }

    @Override
    public BitmapImage getImageAt(int xParity) {
        // The parity is ignored; every request gets the same bitmap.
        return layer;
    }

    /**
     * Free up memory
     */
    @Override
    public void release() {
        if (layer != null)
            layer = null;
    }
}
