/*
 * Releasable session giving access to a POI writer and a POI store.
 */
package app.cluster;

import app.util.Releasable;

public interface ClusterSession extends Releasable
{
    PoiWriter getWriter();
    PoiStore  getStore();
}
