/*
 * Abstract overlay adding public LineStyle geometry and FillStyle style fields.
 */
package app.airspace.overlay;

import map.style.FillStyle;
import map.style.LineStyle;

public abstract class ShapeOverlay extends Overlay {
    public LineStyle geometry;
    public FillStyle style;
}
