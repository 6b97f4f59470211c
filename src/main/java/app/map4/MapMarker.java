/*
 * Holds a target coordinate with two flags, plus a weight and distance that both start at -1; of
 * returns null for a null target instead of a marker.
 */
package app.map4;

import app.geo.Coordinate;

public class MapMarker
{
    public Coordinate target;
    public boolean enabled;
    public boolean pinned;
    public float weight;
    public double distance;
    
    public MapMarker() {
        this.weight = -1.0f;
        this.distance = -1.0;
    }
    
    public static MapMarker of(final Coordinate target) {
        if (target != null) {
            final MapMarker marker = new MapMarker();
            marker.target = target;
            return marker;
        }
        return null;
    }
}
