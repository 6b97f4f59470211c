package app.map3;

import i.a.c.d_2;
import i.a.c.f_2;
import i.a.c.i_2;
import i.a.c.k_2;
import i.a.h.b;
import i.a.h.c_2;
import i.a.h.e.g.e_2;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Tile source that draws a base vector layer for low zooms, then every overlapping map file, and
 * marks uncovered high-zoom tiles with a cross.
 */
public class TileLayer implements c_2 {
    private MultiMapDataSource mapSource;
    private MapSourceRegistry multiSource;
    private OpenScienceMapSource renderer;

    static {
        WarmupHelper w = new WarmupHelper();
    }

    public TileLayer(MultiMapDataSource mapSource) throws IOException {
        new ArrayList<>();
        this.mapSource = mapSource;
        this.renderer = new OpenScienceMapSource();

        try {
            // A missing "path" makes construction fail with IOException after b() is called.
            final String path = mapSource.c("path");
            mapSource.c("filter");
            if (path == null) {
                throw new IOException();
            }
        }catch (IOException e2) {
            b();
            throw new IOException();
        }
    }

    @Override
    public void a(i.a.e.f.b tile, b tileSink) {
        ScaledTileSink scaledSink = new ScaledTileSink(tileSink);

        // Tile span in normalized units; at zoom 3 this is 1/8.
        final double size = 1d / (1 << tile.c);
        int quanta = k_2.e / 1;
        int xx  = (int)(Math.abs(f_2.j(tile.i + size) - f_2.j(tile.i)) * 1000000) / quanta;
        int yy  = (int)(Math.abs(f_2.k(tile.h + size) - f_2.k(tile.h)) * 1000000) / quanta;

        double east = f_2.j(tile.i + size);
        double north = f_2.k(tile.h);

        double west = f_2.j(tile.i);
        double south = f_2.k(tile.h + size);


        ArrayList<e_2> sources = null;
        boolean drawn = false;

        // Bounds are passed as east, north, west, south; open() must have run first or multiSource
        // is null.
        sources = multiSource.findOverlapping(east, north, west, south);

        b.a result = b.a.FAILED;

        // Only zoom 5 is taken from its zoom-4 parent: zdiff 1, div 2, so tile (11, 6) uses parent
        // (5, 3) with sub-offset (1, 0) and the sink scales by 2.
        if (6 > tile.c  && tile.c > 4) {

            int zdiff = tile.c - 4;
            int div = 1 << zdiff;
            int xsub = (tile.a % div);
            int ysub = (tile.b % div);

            i.a.e.f.b zoomTile = new i.a.e.f.b(tile.n, tile.a >> zdiff, tile.b >> zdiff, 4);
            scaledSink.scale = div;
            scaledSink.offsetX = xsub * (float) k_2.e / div;
            scaledSink.offsetY = (float) k_2.e * ysub / div;
            renderer.b().a(zoomTile, scaledSink);
        } else if (2 <= tile.c && tile.c <= 4) {
            renderer.b().a(tile, scaledSink);
        }

        for (int i = 0, nn = sources.size(); i < nn; i++) {
            e_2 pmd = sources.get(i);
            if (pmd != null) {
                c_2 mti = pmd.b();
                mti.a(tile, scaledSink);
                // The sink's count is cumulative, so once anything was drawn, every later source
                // also sets drawn.
                if (!scaledSink.isEmpty()) {
                    drawn = true;
                }
            }
        }

        // nothing was drawn at high zoom: mark the tile as not covered with a cross
        if (!drawn && 6 <= tile.c) {
            d_2 p_poly = new d_2();
            final int padding = k_2.e / 15;
            p_poly.o(5);
            p_poly.l();
            p_poly.a(padding, padding);
            p_poly.a(k_2.e - padding, k_2.e - padding);
            p_poly.l();
            p_poly.a(k_2.e - padding, padding);
            p_poly.a(padding, k_2.e - padding);

            i_2[] tags = {
                    new i_2("admin_level", "2"),
                    new i_2("boundary", "administrative")
            };

            // Tagged as a country boundary so the style draws the cross with boundary styling.
            p_poly.i.e(tags);



            scaledSink.b(p_poly);
        }
    }

    @Override
    public void b() {
    }


    public void f(i.a.h.e.c_2 m) {

    }

    public void close() {
        if(multiSource != null) {
            multiSource.close();
        }
    }

    public void open() {
        if(mapSource != null) {
            final String path = this.mapSource.c("path");
            final String filter = this.mapSource.c("filter");
            final TileLayer self = this;
            multiSource = new MapSourceRegistry(path, filter) {
                @Override
                protected boolean acceptFile(String s, boolean b) {
                    return self.acceptFile(s, b);
                }
            };
            multiSource.open(path);
        }
    }

    /**
     * Subclasses must override; the base version always throws.
     */
    protected boolean acceptFile(String s, boolean b) {
        throw new NullPointerException();
    }

    /**
     * Wraps a sink, rescales coordinates when scale exceeds 1, and counts non-empty polygons.
     */
    static class ScaledTileSink implements b {
        private b delegate;
        public float scale;
        public float offsetX;
        public float offsetY;

        private int drawnCount;

        public ScaledTileSink(b delegate) {
            this.delegate = delegate;
        }

        public boolean isEmpty() {
            return drawnCount == 0;
        }

        @Override
        public void b(d_2 poly) {
            // Length is read before forwarding, since the delegate may change the polygon.
            int len = poly.f();
            if(scale > 1) {
                for(int i = 0, nn = poly.a_4.length; i < nn; i += 2) {
                    int xIndex = i + 0;
                    int yIndex = i + 1;
                    float x = poly.a_4[xIndex];
                    float y = poly.a_4[yIndex];
                    // Offset is removed before scaling: with scale 2 and offset 128, x 192 becomes
                    // 128.
                    x -= offsetX;
                    y -= offsetY;
                    x = x * scale;
                    y = y * scale;
                    poly.a_4[xIndex] = x;
                    poly.a_4[yIndex] = y;
                }
            }
            delegate.b(poly);
            if(len > 0) {
                drawnCount += 1;
            }
        }

        @Override
        public void h(b.a status) {
            delegate.h(status);
        }
    }
}
