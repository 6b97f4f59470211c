/*
 * Tile source that serves tiles through a single TileLayer built from its "path" and "filter"
 * options. setPathAndFilter() stores both options and opens the layer, which scans the path for
 * map files; until then getDataSource() returns null.
 */
package app.map3;

import org.oscim.tiling.ITileCache;
import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.TileSource;
import org.oscim.tiling.source.mapfile.MultiMapDatabase;

import java.io.File;
import java.io.IOException;

public class MultiMapDataSource extends TileSource {
    TileLayer layer;
    MultiMapDatabase tileStore;

    @Override
    public void close() {
        // A layer may not have been opened yet.
        if (layer != null) {
            // Closes the map files held by the layer's registry.
            layer.close();
        }
        layer = null;
        if (tileStore != null) {
            tileStore.dispose();
            tileStore = null;
        }
    }

    @Override
    public ITileDataSource getDataSource() {
        return layer;
    }

    @Override
    public OpenResult open() {
        // Only checks that a path option exists; the layer is opened separately through
        // openLayer().
        if (!this.options.containsKey("path")) {
            return new OpenResult("no multi source directory set");
        }

        new File(options.get("path"));

        return OpenResult.SUCCESS;
    }

    @Override
    public void setCache(ITileCache m) {
        super.setCache(m);
        if(this.layer != null) {
            this.layer.setCache(m);
        }
    }

    public void openLayer() {
        // The layer is created once; later calls reuse it but still call open(), which rescans the
        // path.
        if (this.layer == null) {
            try {
                final MultiMapDataSource self = this;
                layer = new TileLayer(this) {
                    @Override
                    protected boolean acceptFile(String s, boolean b) {
                        return self.acceptFile(s, b);
                    }
                };
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.layer.open();
    }

    public boolean setPathAndFilter(String path, String filter) {
        setOption("path", path);
        // A null filter becomes "", which makes the registry accept every .map file.
        setOption("filter", filter != null ? filter : "");
        openLayer();

        return true;
    }

    protected boolean acceptFile(String s, boolean b) {
        throw new NullPointerException();
    }
}
