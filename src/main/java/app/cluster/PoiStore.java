/*
 * Read and remove side of POI storage. It offers text search near a coordinate, the items a level
 * shows in a box with an optional category filter, child ids, and lookup by id.
 */
package app.cluster;

import java.util.HashSet;
import java.util.UUID;

import app.geo.BoundingBox;
import app.geo.Coordinate;
import app.poi.PoiBase;
import app.util.ObjectList;

public interface PoiStore {
    ObjectList<PoiBase> search(String query, Coordinate coord, int limit);
    ObjectList<PoiBase> getVisible(int level, BoundingBox box, ObjectList<Integer> categoryFilter);
    void remove(PoiBase poi);
    HashSet<UUID> getChildIds(UUID parentId);
    PoiBase findById(UUID uuid);
}
