/*
 * Overlay subclass adding a public LineStyle field named geometry.
 */
package app.airspace.overlay;

import map.style.LineStyle;

public class LineOverlay extends Overlay {
    public LineStyle geometry;
}
