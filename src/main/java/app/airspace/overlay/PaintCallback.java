package app.airspace.overlay;

import app.draw.Renderer;

/**
 * Paint hook invoked with renderer, position, zoom and a flag.
 */
public interface PaintCallback {
    public abstract void onPaint(Renderer renderer, int i, int j, int k, boolean b);
}
