/*
 * Shape overlay with public start and end angles, width and height.
 */
package app.airspace.overlay;

public class Sector extends ShapeOverlay {
    public int startAngle;
    public int endAngle;
    public int width;
    public int height;
}
