/*
 * ShapeOverlay subtype whose instances also get enclosed cells in GridOverlayIndex.
 */
package app.airspace.overlay;

public class Polygon extends ShapeOverlay {
}
