/*
 * Overlay with index, bearing and label; the grid index stores it only at level 0.
 */
package app.airspace.overlay;

public class Waypoint extends Overlay {
    public int index;
    public double bearing;
    public String label;
}
