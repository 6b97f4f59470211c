/*
 * Serves map tiles and metadata from an MBTiles database. The constructor opens the database
 * through a ResourceRegistry, loads the metadata table into a map and records the lowest and
 * highest zoom in the tiles table. If any step throws, it closes the database and rethrows as a
 * RuntimeException. readTile turns a locator's folder and file into zoom, column and row, gets an
 * instance from a shared cache and copies the tile blob into a LimitedInputStream. The format,
 * type, name and bounds accessors all read the loaded metadata map.
 */
package k.a.p.mbtiles;

import java.util.Hashtable;

import app.airspace.Placeholder;
import app.archive.FileOperation;
import app.archive.LimitedInputStream;
import app.archive.ResourceCache;
import app.geo.BoundingBox;
import app.util.Mapper;
import app.util.PropertyMap2;
import app.util.Releasable;
import app.util.TextUtils2;
import app.database.ColumnIndex;
import app.database.Cursor2;
import app.database.Database;
import app.database.ResourceRegistry;
import k.a.p.pk.PkLocator;

public class MbTiles extends Placeholder implements Releasable {
    private static final String TABLE_METADATA = "metadata";
    private static final String TABLE_TILES = "tiles";

    /**
     * Builds an instance on a cache miss; the locator's source must already be a ResourceRegistry,
     * which readTile sets through setSource before calling get.
     */
    private static ResourceCache<MbTiles> cache = new ResourceCache<MbTiles>(new Mapper<PkLocator, MbTiles>() {
        @Override
        public MbTiles map(PkLocator locator) {
            return new MbTiles((ResourceRegistry) locator.getSource(), locator.getPath());
        }
    });

    public enum LayerType {
        Baselayer, Overlay,
    }

    private Database database = null;
    private Hashtable<String, String> metadata;
    private String filePath;

    private int maxZoom, minZoom;
    private BoundingBox boundingBox;

    private ColumnIndex nameColumn = new ColumnIndex("name");
    private ColumnIndex valueColumn = new ColumnIndex("value");
    private ColumnIndex zoomLevelColumn = new ColumnIndex("zoom_level");
    private ColumnIndex tileDataColumn = new ColumnIndex("tile_data");

    public MbTiles(ResourceRegistry registry, String filePath) {
        try {
            // The field is set before any query, so the catch block can close the database if a
            // later step fails.
            Database db = database = registry.openDatabase(filePath, false);

        this.filePath = filePath;
            readMetadata(db);
            // queryZoomLevel also resolves tileDataColumn, which readTileBytes uses without
            // resolving it again, so tile reads rely on this constructor having finished.
            maxZoom = queryZoomLevel(db, true);
            minZoom = queryZoomLevel(db, false);
        } catch (Exception t) {
            if (database != null)
                try {
                    database.close();
                } catch (Exception ignored) {
                }
            throw new RuntimeException(t.getMessage(),t);
        }
    }

    /**
     * Rows are name/value pairs, and a repeated name keeps its last value. Hashtable rejects null
     * keys and values, so a row with a null name or value throws and fails the constructor.
     */
    private void readMetadata(Database db) throws Exception {
        String query = "select * from " + TABLE_METADATA;
        Cursor2 cr = null;
        try {
            cr = db.query(query);
            nameColumn.resolve(db, cr);
            valueColumn.resolve(db, cr);

            metadata = new Hashtable<String, String>();
            while (cr.next()) {
                String name = cr.getString(nameColumn.getIndex());
                String value = cr.getString(valueColumn.getIndex());
                metadata.put(name, value);
            }
        } finally {
            if (cr != null)
                cr.close();
        }
    }

    /**
     * Takes the zoom of the first row ordered by zoom_level, descending for the maximum and
     * ascending for the minimum. An empty tiles table throws, so a file with no tiles cannot be
     * opened.
     */
    private int queryZoomLevel(Database db, boolean max) throws Exception {
        String query = "select * from " + TABLE_TILES + " ORDER BY " + "zoom_level" + " " + (max ? "DESC" : "ASC") + " LIMIT 1";
        Cursor2 cr = null;
        try {
            cr = db.query(query);

            zoomLevelColumn.resolve(db, cr);

            tileDataColumn.resolve(db, cr);
            if (cr.next()) {
                return cr.getInt(zoomLevelColumn.getIndex());
            } else
                throw new RuntimeException("No data when selecting " + TABLE_TILES + "." + "'" + query + "'");
        } finally {
            if (cr != null)
                cr.close();
        }
    }

    /**
     * MBTiles stores rows bottom-up in TMS order, so this flips the row number: at zoom 2 there
     * are 4 rows, row 0 becomes 3 and row 3 becomes 0.
     */
    private static int tmsRow(int zoom, int row) {
        return (int) Math.pow(2, zoom) - row - 1;
    }


    public static boolean isMbTiles(PkLocator locator) {
        return locator.getFormat() == PkLocator.Format.MBTILES;
    }

    public static void clearCache() {
        cache.closeAll();
    }

    public static LimitedInputStream readTile(ResourceRegistry registry, PkLocator locator, boolean acquireLock, LimitedInputStream target) {
        if (target == null)
            target = new LimitedInputStream();
        // For maps/a.mbtiles/12/345/678.png the locator's folder is .mbtiles/12/345 and its file
        // is 678.png, giving zoom 12, column 345 and row 678.
        String folderPath = locator.getFolder();
        String cachePath = locator.getFile();
        String parts[] = TextUtils2.splitString(folderPath, '/', 3);
        int zoom = Integer.valueOf(parts[1]);
        int x = Integer.valueOf(parts[2]);
        int y = Integer.valueOf(FileOperation.stripExtension(cachePath));

        MbTiles content = cache.get(locator.setSource(registry));

        byte tileBytes[] = content.readTileBytes(zoom, x, y);

        // A missing tile leaves the target with no source and length -1 rather than throwing.
        if (tileBytes != null)
            target.openBytes(tileBytes);
        else
            target.setSource(null, -1);

        return target;
    }

    public byte[] readTileBytes(int zoom, int x, int y) {
        // The requested row goes through tmsRow before querying; only the first matching row is
        // used, and null means no tile exists.
        String query = "select * from " + TABLE_TILES + " WHERE " + "zoom_level" + "=" + zoom + " AND " + "tile_column" + "=" + x + " AND " + "tile_row" + "=" + tmsRow(zoom, y);
        Cursor2 cr = null;
        try {
            cr = database.query(query);

            if (cr.next()) {
                return cr.getBlob(tileDataColumn.getIndex());
            }
        } finally {
            if (cr != null)
                cr.close();
        }
        return null;
    }

    public MbTiles.LayerType getType() {
        String type = metadata.get("type");
        // Only a type of overlay, in any letter case, counts as an overlay; a missing or other
        // value means a base layer.
        if (type != null && type.equalsIgnoreCase("overlay")) {
            return MbTiles.LayerType.Overlay;
        }
        return MbTiles.LayerType.Baselayer;
    }

    public boolean isOverlay() {
        // Only PNG layers can be overlays; then the metadata type, or the word overlay in the name
        // or file path in any case, is enough.
        if ("png".equals(getFormat())) {
            if (getType() == MbTiles.LayerType.Overlay) {
                return true;
            }
            String name = getName();
            if (name != null && name.toLowerCase().contains("overlay"))
                return true;
            if (filePath != null && filePath.toLowerCase().contains("overlay"))
                return true;
        }
        return false;
    }

    public BoundingBox getBounds() {
        // Parsed once and kept. When bounds is absent, null is returned and nothing is stored, so
        // later calls look again.
        if (boundingBox != null)
            return boundingBox;
        String boundsString = metadata.get("bounds");
        if (boundsString == null)
            return null;
        String parts[] = TextUtils2.splitString(boundsString, ',', 4);
        boundingBox = new BoundingBox(Double.valueOf(parts[0]), Double.valueOf(parts[1]), Double.valueOf(parts[2]), Double.valueOf(parts[3]));
        return boundingBox;
    }

    @Override
    public void close() {
        if (database != null) {
            // Removes this instance's entry from the shared cache, keyed by file path, before
            // closing the database.
            cache.remove(filePath);
            database.close();
        }
    }

    public String getFormat() {
        return metadata.get("format");
    }


    public int getMaxZoom() {
        return maxZoom;
    }

    public int getMinZoom() {
        return minZoom;
    }

    public String getName() {
        return metadata.get("name");
    }

    public PropertyMap2 getInfo() {
        PropertyMap2 info = new PropertyMap2();
        info.put("name", getName());
        info.put("minzoom", getMinZoom());
        info.put("maxzoom", getMaxZoom());
        info.put("url", "/");
        info.put("tilesize", "256");
        info.put("file", filePath);
        info.put("encryptionMode", "6");

        BoundingBox bounds = getBounds();
        if (bounds != null) {
            String boundsString = bounds.toString();
            info.put("boundingBox", boundsString);
        }

        if (isOverlay())
            info.put("alphaBlending", "x=128");

        info.put("overlay", isOverlay() ? "true" : "false");

        return info;
    }
}
