/*
 * Callback interface, registered with PoiManager, that receives a PoiSet result.
 */
package app.poi2;

import app.poi.PoiSet;

public interface LocationListener2
{
    void onResult(PoiSet pois);
}
