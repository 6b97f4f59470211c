/*
 * Read-only view of one position fix: location, motion, accuracy, timing, route, label and fixed
 * state.
 */
package app.geo;

public interface Fix {
    Coordinate getPosition();
    float getBearing();
    float getSpeed();
    float getAccuracy();
    int getQuality();
    int getSequence();
    int getSatelliteCount();
    long getTime();
    Integer getRouteId();
    float getDistance();
    boolean isFixed();
    Label getLabel();
}
