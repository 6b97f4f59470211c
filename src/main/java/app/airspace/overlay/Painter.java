package app.airspace.overlay;

import app.airspace.MapView;
import app.draw.Renderer;

/**
 * Draws an overlay at a screen position and exposes its map.
 */
public interface Painter {
    public abstract void paint(Renderer renderer, int i, int j);
    public abstract MapView getMap();
}
