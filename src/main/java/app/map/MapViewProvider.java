/*
 * Supplies one eagerly created nav handler whose createView wraps the given MapView in a fresh
 * anonymous VectorMapView and returns it as a MapView2.
 */
package app.map;

import app.map4.MapView;
import app.map4.MapView2;
import app.map4.VectorMapView;

import fendelor.apps.navBrowser.AbstractNavHandler;

public class MapViewProvider extends AbstractNavHandler {
    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static MapViewProvider instance = new MapViewProvider();
    public static MapViewProvider getInstance() {
        return instance;
    }

    public MapView2 createView(MapView mapView, Runnable callback) {
        return new VectorMapView(mapView) {
        };
    }
}
