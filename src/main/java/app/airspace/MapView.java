/*
 * Interface for a map display: palette, conversion between screen positions and coordinates, scale
 * and zoom, state flags, a containment test and label appending.
 */
package app.airspace;

import app.geo.Coordinate;
import app.util.ContentKey;

public interface MapView {
    ContentKey getPalette();
    Coordinate toPoint(int x, int y);
    int[] transform(Coordinate coordinate, int[] out);
    boolean isReady();
    double getScale();
    boolean isVisible();
    boolean isEnabled();
    boolean contains(Coordinate coordinate);
    boolean isClipped();
    boolean appendLabel(StringBuilder builder);
    int getZoom();
}
