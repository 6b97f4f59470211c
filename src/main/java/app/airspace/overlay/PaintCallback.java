/*
 * Interface for a paint hook taking a GraphicsSurface, three ints and a flag.
 */
package app.airspace.overlay;

import shared.onyx.microedition.lcdui.GraphicsSurface;

public interface PaintCallback {
    public abstract void onPaint(GraphicsSurface renderer, int i, int j, int k, boolean b);
}
