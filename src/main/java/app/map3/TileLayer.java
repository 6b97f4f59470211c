/*
 * Answers tile queries by merging two kinds of data into one sink: vector tiles from the online
 * source at low zoom, and the local map files found by a MapSourceRegistry at every zoom. open()
 * must run before query(), since query reads the registry it creates. acceptFile() decisions reach
 * this layer from the owning MultiMapDataSource through anonymous subclasses. A ScaledTileSink
 * sits between the sources and the caller's sink, rescaling data taken from a coarser tile and
 * counting what was drawn. The caller's completed() is called once, at the end of query().
 */
package app.map3;

import org.oscim.core.MapElement;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Tag;
import org.oscim.core.Tile;
import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileCache;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.QueryResult;
import org.oscim.tiling.source.mapfile.MapFileTileSource;

import java.io.IOException;
import java.util.ArrayList;

public class TileLayer implements ITileDataSource {
    private MultiMapDataSource mapSource;
    private MapSourceRegistry multiSource;
    private OpenScienceMapSource renderer;

    static {
        WarmupHelper w = new WarmupHelper();
    }

    /**
     * Throws IOException when the source has no "path" option.
     */
    public TileLayer(MultiMapDataSource mapSource) throws IOException {
        new ArrayList<>();
        this.mapSource = mapSource;
        this.renderer = new OpenScienceMapSource();

        try {
            final String path = mapSource.getOption("path");
            mapSource.getOption("filter");
            if (path == null) {
                throw new IOException();
            }
        }catch (IOException e2) {
            dispose();
            throw new IOException();
        }
    }

    @Override
    public void query(MapTile tile, ITileDataSink tileSink) {
        ScaledTileSink scaledSink = new ScaledTileSink(tileSink);

        // tile.x and tile.y give the tile's corner in relative map units from 0 to 1, so one tile
        // spans 1 / 2^zoom; at zoom 3 that is 0.125.
        final double size = 1d / (1 << tile.zoomLevel);
        int quanta = Tile.SIZE / 1;
        int xx  = (int)(Math.abs(MercatorProjection.toLatitude(tile.y + size) - MercatorProjection.toLatitude(tile.y)) * 1000000) / quanta;
        int yy  = (int)(Math.abs(MercatorProjection.toLongitude(tile.x + size) - MercatorProjection.toLongitude(tile.x)) * 1000000) / quanta;

        // Because tile y grows southward, the latitude at tile.y + size is the tile's lower one
        // and the longitude at tile.x its western one.
        double east = MercatorProjection.toLatitude(tile.y + size);
        double north = MercatorProjection.toLongitude(tile.x);

        double west = MercatorProjection.toLatitude(tile.y);
        double south = MercatorProjection.toLongitude(tile.x + size);


        ArrayList<MapFileTileSource> sources = null;
        boolean drawn = false;

        sources = multiSource.findOverlapping(east, north, west, south);

        QueryResult result = QueryResult.FAILED;

        // Only zoom 5 takes this branch: it loads the zoom 4 parent and enlarges the matching
        // quarter. Example: tile (13, 7) gives parent (6, 3) and xsub = ysub = 1, so both offsets
        // are half a tile and scale is 2.
        if (6 > tile.zoomLevel  && tile.zoomLevel > 4) {

            int zdiff = tile.zoomLevel - 4;
            int div = 1 << zdiff;
            int xsub = (tile.tileX % div);
            int ysub = (tile.tileY % div);

            MapTile zoomTile = new MapTile(tile.node, tile.tileX >> zdiff, tile.tileY >> zdiff, 4);
            scaledSink.scale = div;
            scaledSink.offsetX = xsub * (float) Tile.SIZE / div;
            scaledSink.offsetY = (float) Tile.SIZE * ysub / div;
            renderer.getDataSource().query(zoomTile, scaledSink);
            // Reset so that elements from the map files below pass through unscaled.
            scaledSink.scale = 1;
        } else if (2 <= tile.zoomLevel && tile.zoomLevel <= 4) {
            // Zooms 2 to 4 come from the online source unchanged; below 2 and from 6 up, only map
            // files supply data.
            renderer.getDataSource().query(tile, scaledSink);
        }

        for (int i = 0, nn = sources.size(); i < nn; i++) {
            MapFileTileSource pmd = sources.get(i);
            if (pmd != null) {
                ITileDataSource mti = pmd.getDataSource();
                mti.query(tile, scaledSink);
                // drawnCount is cumulative, so elements already delivered by the online source
                // also count once any map file is queried.
                if (!scaledSink.isEmpty()) {
                    drawn = true;
                }
            }
        }

        // nothing was drawn at high zoom: mark the tile as not covered with a cross
        if (!drawn && 6 <= tile.zoomLevel) {
            MapElement p_poly = new MapElement();
            // The two diagonals are inset by a fifteenth of the tile on each side and tagged as a
            // level 2 administrative boundary for the theme to style.
            final int padding = Tile.SIZE / 15;
            p_poly.setLayer(5);
            p_poly.startLine();
            p_poly.addPoint(padding, padding);
            p_poly.addPoint(Tile.SIZE - padding, Tile.SIZE - padding);
            p_poly.startLine();
            p_poly.addPoint(Tile.SIZE - padding, padding);
            p_poly.addPoint(padding, Tile.SIZE - padding);

            Tag[] tags = {
                    new Tag("admin_level", "2"),
                    new Tag("boundary", "administrative")
            };

            p_poly.tags.set(tags);



            scaledSink.process(p_poly);
            result = QueryResult.SUCCESS;
        }
        // status is null when no source reported completion, which is also treated as success;
        // otherwise FAILED stays unless a cross was drawn.
        if (scaledSink.status == null || scaledSink.status == QueryResult.SUCCESS) {
            result = QueryResult.SUCCESS;
        }
        tileSink.completed(result);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void cancel() {
    }


    public void setCache(ITileCache m) {

    }

    public void close() {
        if(multiSource != null) {
            multiSource.close();
        }
    }

    public void open() {
        if(mapSource != null) {
            final String path = this.mapSource.getOption("path");
            final String filter = this.mapSource.getOption("filter");
            final TileLayer self = this;
            // acceptFile answers are forwarded to this layer and, through its override, on to its
            // owner.
            multiSource = new MapSourceRegistry(path, filter) {
                @Override
                protected boolean acceptFile(String s, boolean b) {
                    return self.acceptFile(s, b);
                }
            };
            multiSource.open(path);
        }
    }

    protected boolean acceptFile(String s, boolean b) {
        throw new NullPointerException();
    }

    /**
     * Forwards elements to the caller's sink, first mapping coarser tile coordinates onto this
     * tile when scale is above 1, and counts the forwarded elements that have points.
     */
    static class ScaledTileSink implements ITileDataSink {
        private ITileDataSink delegate;
        public float scale;
        public float offsetX;
        public float offsetY;

        private int drawnCount;
        QueryResult status;

        public ScaledTileSink(ITileDataSink delegate) {
            this.delegate = delegate;
        }

        public boolean isEmpty() {
            return drawnCount == 0;
        }

        @Override
        public void process(MapElement poly) {
            int len = poly.getNumPoints();
            if(scale > 1) {
                for(int i = 0, nn = poly.points.length; i < nn; i += 2) {
                    int xIndex = i + 0;
                    int yIndex = i + 1;
                    float x = poly.points[xIndex];
                    float y = poly.points[yIndex];
                    x -= offsetX;
                    y -= offsetY;
                    // Example with scale 2, tile size S and offsets of S/2: a point at (3S/4, S/2)
                    // becomes (S/2, 0); points are changed in place before forwarding.
                    x = x * scale;
                    y = y * scale;
                    poly.points[xIndex] = x;
                    poly.points[yIndex] = y;
                }
            }
            delegate.process(poly);
            if(len > 0) {
                drawnCount += 1;
            }
        }

        @Override
        public void completed(QueryResult status) {
            // Once any source has reported SUCCESS, later results cannot replace it.
            if (this.status != QueryResult.SUCCESS) {
                this.status = status;
            }
        }

        @Override
        public void setTileImage(org.oscim.backend.canvas.Bitmap bitmap) {
            delegate.setTileImage(bitmap);
        }
    }
}
