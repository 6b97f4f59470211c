/*
 * Maps a POI result to another POI; ClusterManager hands one to upgradeScheme.
 */
package app.cluster;

import app.poi.PoiBase;

public interface PoiResolver {
    public abstract PoiBase resolve(PoiBase result);
}
