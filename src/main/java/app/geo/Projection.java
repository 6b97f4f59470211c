/*
 * Maps a latitude and longitude to an array of doubles; the constant none is null.
 */
package app.geo;

public interface Projection {
    
    Projection none=null;

    double[] project(double lat, double lon);
    
}
