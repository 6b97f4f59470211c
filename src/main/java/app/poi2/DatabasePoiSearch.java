/*
 * Serves points of interest from SQLite databases through a ClusterManager. openAll opens every
 * extra .db file in a folder beside the default store; these have clustering enabled and mark
 * their results as loaded, while the default store has clustering off. Map fetches, text lookups
 * and saves flush the manager's pending POIs before querying or saving. Lookups return a
 * ResultCursor that walks the hits as Landmark entries.
 */
package app.poi2;

import java.io.IOException;
import java.sql.SQLException;

import app.location.Landmark;
import app.location.LandmarkCursor;

import app.archive.FileList;
import app.archive.FileOperation;
import app.geo.BoundingBox;
import app.geo.Coordinate;
import app.poi.Poi;
import app.poi.PoiBase;
import app.poi.PoiCluster;
import app.poi.PoiSet;
import app.cluster.ClusterManager;
import app.cluster.PoiResolver;
import app.cluster.PoiStore;
import app.poi.model.PoiCategoryRegistry;
import app.util.Logger2;
import app.util.ObjectList;

import app.db.SqliteDatabaseFactory;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

public class DatabasePoiSearch extends BoundedPoiSearch {

    private static String DEFAULT_DB_NAME = "storage.db";
    private ClusterManager database;
    /**
     * Passed to setLoaded on each Poi returned; true for databases opened through openAll, false
     * for the default store.
     */
    private boolean flagged;

    public DatabasePoiSearch(String databaseDir) {
        this(false, StringTable.myWaypoints, databaseDir, DEFAULT_DB_NAME);
    }

    public static ObjectList<DatabasePoiSearch> openAll(String databaseDir) throws Exception {
        ObjectList<DatabasePoiSearch> openAll = new ObjectList<>();
        // Entries are filtered by name below, so files not ending in .db and the default store are
        // skipped.
        FileList files = new FileList(3, new String[]{databaseDir});
        for (int i = 0; i < files.size(); i++) {
            String name = files.entryAt(i).name;
            if (name.endsWith(".db") && !name.equals(DEFAULT_DB_NAME)) {
                try {
                    // Each extra database is named after its file; if one fails to open, the
                    // failure is logged and the loop goes on to the next file.
                    openAll.append(new DatabasePoiSearch(true, name, databaseDir, name));
                } catch (Exception e) {
                    Logger2.errorLine("Opening DB \"" + name + "\" failed!");
                }
            }
        }
        return openAll;
    }

    @Override
    public LandmarkCursor lookup(String query) throws Exception {
        AppHost app = AppContext.getApp();
        Coordinate center = app.getMapView().getCenter();
        // Flushes pending POIs first so the search sees them.
        this.database.flushPois();
        ObjectList<PoiBase> search = this.database.search(query, center, 0);
        for (PoiBase item : search) {
            if (item instanceof Poi) {
                ((Poi) item).setLoaded(this.flagged);
            }
        }
        return new ResultCursor(search);
    }

    @Override
    public synchronized void fetchInto(BoundingBox boundingBox, ObjectList<Integer> categories, int level, PoiSet poiSet) {
        // Clears the loading flag that insert sets.
        setLoading(false);
        AppHost app = AppContext.getApp();
        if (app != null && app.getMapView() != null) {
            PoiStore poiStore = null;
            try {
                // If flushing throws, the error is logged and poiStore stays null, so nothing is
                // added.
                this.database.flushPois();
                poiStore = this.database;
            } catch (Exception e) {
                Logger2.write(e.getMessage());
            }
            if (poiStore != null) {
                ObjectList<PoiBase> all = poiStore.getVisible(level, boundingBox, categories);
                for (int i = 0; i < all.size(); i++) {
                    Poi poi = (Poi) all.elementAt(i);
                    // Keeps only points that have a name or rich info and whose location lies
                    // inside the box.
                    if ((poi.getName().length() > 0 || poi.getRichInfo() != null) && boundingBox.containsPoint(poi.getLocation().getPoint())) {
                        poi.setLoaded(this.flagged);
                        poiSet.add(poi);
                    }
                }
            }
        }
    }

    public void close() {
        if (this.database != null) {
            this.database.close();
        }
    }

    public synchronized boolean insert(Poi poi) throws IOException, SQLException {
        // Sets the loading flag before anything else, so needsReload reports true even when
        // nothing is removed.
        setLoading(true);
        // A cluster is deleted only when every direct child is selected; one unselected child
        // returns false and leaves the database untouched. A single point must be selected itself.
        // The return value tells whether delete ran.
        if (poi instanceof PoiCluster) {
            PoiCluster poiCluster = (PoiCluster) poi;
            ObjectList<Poi> childPois = poiCluster.getChildPois(poiCluster.getDirectChildCount());
            for (int i = 0; i < childPois.size(); i++) {
                if (!childPois.elementAt(i).isSelected()) {
                    return false;
                }
            }
            this.database.delete(poi);
            return true;
        } else if (!poi.isSelected()) {
            return false;
        } else {
            this.database.delete(poi);
            return true;
        }
    }

    public boolean updateSchema() {
        // Returns false without doing any work while the cache is not ready; once it is ready,
        // returns true even if refreshClusters failed and was only logged.
        if (this.database.isCacheReady()) {
            try {
                Logger2.info("Before update schema", 0);
                this.database.refreshClusters(new ItemUpdateFilter());
                Logger2.info("After update schema", 0);
            } catch (Exception e) {
                Logger2.logErrorDetail("requestUpdateSchema " + e.getMessage(), e);
            }
            return true;
        }
        return false;
    }

    public synchronized void persist(Poi poi) throws IOException, SQLException {
        // Flushes pending POIs before saving this one.
        this.database.flushPois();
        this.database.save(poi);
    }

    public DatabasePoiSearch(boolean flagged, String name, String databaseDir, String fileName) {
        super(name);
        this.database = new ClusterManager(SqliteDatabaseFactory.instance.openDatabase(FileOperation.joinPath(databaseDir, fileName).substring(6), true));
        // Clustering is on for every file except the default database.
        this.database.setClusteringEnabled(DEFAULT_DB_NAME.equals(fileName) ^ true);
        this.flagged = flagged;
    }

    /**
     * Adapts one search hit to Landmark; getLocation casts to Poi, while getImage returns null for
     * other PoiBase kinds.
     */
    static class ResultEntry implements Landmark {
        private PoiBase item;

        public ResultEntry(PoiBase poiBase) {
            this.item = poiBase;
        }

        @Override
        public Coordinate getLocation() {
            return ((Poi) this.item).getLocation().getPoint();
        }

        @Override
        public Poi getImage() {
            PoiBase poiBase = this.item;
            if (poiBase instanceof Poi) {
                return (Poi) poiBase;
            }
            return null;
        }

        @Override
        public String getIconName() {
            String categoryIcon = this.item.getCategoryIcon();
            if (categoryIcon != null) {
                return categoryIcon;
            }
            // Fallback icon when the category has none.
            return "wp.svg";
        }

        @Override
        public String getKey() {
            return this.item.getIconByName();
        }
    }

    static class ResultCursor implements LandmarkCursor {
        /**
         * -1 means before the first item; next moves forward before reading, and previous moves
         * back before reading.
         */
        private int index = -1;
        private ObjectList<PoiBase> items;

        public ResultCursor(ObjectList<PoiBase> objectList) {
            this.items = objectList;
        }

        @Override
        public boolean hasNext() {
            return this.items.size() > this.index + 1;
        }

        @Override
        public boolean hasPrevious() {
            return this.index > 0;
        }

        @Override
        public Landmark next() {
            // The index grows even past the end, so after the last item one call returns null and
            // leaves index at size. Example: with three items, next gives items 0, 1 and 2, then
            // null at index 3, and previous then returns item 2.
            this.index++;
            if (this.index < this.items.size()) {
                return new ResultEntry(this.items.elementAt(this.index));
            }
            return null;
        }

        @Override
        public Landmark previous() {
            // Moves back one place and returns the item there; at index 0 it returns null.
            if (this.index > 0) {
                int i = this.index - 1;
                this.index = i;
                return new ResultEntry(this.items.elementAt(i));
            }
            return null;
        }
    }

    private static class ItemUpdateFilter implements PoiResolver {
        /**
         * Read once, when the filter is built, and used for every resolve call.
         */
        private int threshold = PoiCategoryRegistry.getInstance().getDefaultId();
        private int zoomLevel = PoiCategoryRegistry.getInstance().waypoint.getLevel();

        @Override
        public PoiBase resolve(PoiBase poiBase) {
            // Category ids below the registry default are rewritten; the value written is the
            // waypoint category's id.
            if (poiBase.getCategoryId() < this.threshold) {
                poiBase.setCategoryId(PoiCategoryRegistry.getInstance().waypoint.getId());
            }
            return poiBase;
        }
    }
}
