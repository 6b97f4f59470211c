/*
 * Base for landmark sources that load points of interest in a box around the map centre.
 * computeArea sizes the box from the map view's scale and screen size, and records the centre and
 * a reload distance that needsReload later compares against. fetch passes the box to the
 * subclass's fetchInto.
 */
package app.poi2;

import javax.microedition.midlet.MIDlet;

import app.location.LandmarkSource;

import app.geo.BoundingBox;
import app.geo.Coordinate;
import app.poi.PoiSet;
import app.util.MathUtil;
import app.util.ObjectList;

import fendelor.apps.common.AppContext;

abstract public class BoundedPoiSearch extends LandmarkSource {
    /**
     * Centre of the last computed area; while it is null, needsReload returns true.
     */
    private Coordinate lastCenter;
    /**
     * Reload threshold; each computeArea that gets past the map-view check replaces it with a
     * quarter of the view span.
     */
    private int minDistance = 2000;
    private boolean loading = false;
    private double scale;

    abstract public void fetchInto(BoundingBox area, ObjectList<Integer> categories, int level, PoiSet results) throws Exception;

    protected BoundedPoiSearch(String name) {
        super(name);
    }

    private boolean isBeyondDistance(Coordinate location) {
        // The distance is truncated to int before the comparison, and a move of exactly
        // minDistance already triggers a reload.
        return this.lastCenter == null || location == null || (((int) location.distanceTo(this.lastCenter)) >= this.minDistance);
    }

    protected BoundingBox computeArea(Coordinate center) {
        if (center == null) {
            return null;
        }
        // Absolute latitude in radians, floored at 0.001 so the cosine divisor stays positive near zero.
        double latitudeRadians = Math.max(0.001d, Math.abs(center.getLatitude()) * Math.PI / 180.0d);
        // approximate degrees per kilometre; longitude degrees widen with latitude
        double longitudeDegreesPerKm = 0.009259259258d / Math.cos(latitudeRadians);
        if (AppContext.getApp() == null || AppContext.getApp().getMapView() == null) {
            return null;
        }
        float scale = AppContext.getApp().getMapView().getScale();
        // Example: a largest screen side of 480 at scale 2 gives a span of 960, minDistance 240
        // and halfWidth 1200, so the latitude span is 0.0111 degrees; at latitude 60 the cosine of
        // 0.5 doubles the longitude span to 0.0222.
        double viewSpan = MathUtil.max(MIDlet.getHeight2(), MIDlet.getWidth2()) * scale;
        this.lastCenter = center;
        this.minDistance = (int) viewSpan / 4;
        this.scale = scale;
        double halfWidth = viewSpan + this.minDistance;
        // Keeps the box at least 1000 each way before the division by 1000 that the per-kilometre
        // factor needs.
        if (halfWidth < 1000.0d) {
            halfWidth = 1000.0d;
        }
        double latitudeSpan = (0.009259259258d * halfWidth) / 1000.0d;
        double longitudeSpan = (halfWidth * longitudeDegreesPerKm) / 1000.0d;
        // Clamping keeps the edges within ±89.9 and ±179.9 degrees; a box crossing the
        // antimeridian is cut short, not wrapped.
        double south = clampLatitude(center.getLatitude() - latitudeSpan);
        double west = clampLongitude(center.getLongitude() - longitudeSpan);
        double north = clampLatitude(center.getLatitude() + latitudeSpan);
        double east = clampLongitude(center.getLongitude() + longitudeSpan);
        return new BoundingBox(west, south, east, north);
    }

    public double getScale() {
        return this.scale;
    }

    public synchronized boolean fetch(boolean unclustered, Coordinate center, ObjectList<Integer> categories, PoiSet poiSet) throws Exception {
        // Clears the loading flag, so needsReload goes back to depending on distance alone.
        setLoading(false);
        BoundingBox area = computeArea(center);
        if (area == null) {
            return false;
        }
        // Passes level 0 when unclustered points are asked for, and -1 otherwise.
        fetchInto(area, categories, unclustered ? 0 : -1, poiSet);
        return true;
    }

    @Override
    public boolean needsReload(Coordinate center) {
        return isBeyondDistance(center) || this.loading;
    }

    protected void setLoading(boolean loading) {
        this.loading = loading;
    }

    public double clampLatitude(double d) {
        if (d < -89.9d) {
            return -89.9d;
        }
        if (d > 89.9d) {
            return 89.9d;
        }
        return d;
    }

    public double clampLongitude(double d) {
        if (d < -179.9d) {
            return -179.9d;
        }
        if (d > 179.9d) {
            return 179.9d;
        }
        return d;
    }
}
