package app.map3;

import i.a.h.c_2;
import i.a.h.d_2;

import java.io.File;
import java.io.IOException;

/**
 * Data source that owns one tile layer reading map files from a "path" option.
 */
public class MultiMapDataSource extends d_2 {
    TileLayer layer;
    i.a.h.e.g.b tileStore;

    @Override
    public void a() {
        // Assumes a layer was opened; layer.close() on null throws.
        layer.close();
        layer = null;
        if (tileStore != null) {
            tileStore.a();
            tileStore = null;
        }
    }

    @Override
    public c_2 b() {
        return layer;
    }

    @Override
    public a d() {
        // Only checks that "path" is set; it does not check that the directory exists.
        if (!this.a_4.containsKey("path")) {
            return new a("no multi source directory set");
        }

        new File(a_4.get("path"));

        return a.c;
    }

    @Override
    public void f(i.a.h.e.c_2 m) {
        super.f(m);
        if(this.layer != null) {
            this.layer.f(m);
        }
    }

    public void openLayer() {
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
        // If layer creation failed, layer stays null and this throws.
        this.layer.open();
    }

    public boolean setPathAndFilter(String path, String filter) {
        e("path", path);
        // A null filter is stored as empty, which makes the registry accept every map file.
        e("filter", filter != null ? filter : "");
        openLayer();

        return true;
    }

    /**
     * Subclasses must override; the base version always throws.
     */
    protected boolean acceptFile(String s, boolean b) {
        throw new NullPointerException();
    }
}
