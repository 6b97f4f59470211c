/*
 * Shape overlay with public integer minimum and maximum limit fields.
 */
package app.airspace.overlay;

public class Airspace extends ShapeOverlay {
    public int maxLimit;
    public int minLimit;
}
