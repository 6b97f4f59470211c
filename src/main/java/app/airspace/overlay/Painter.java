/*
 * Interface for painting onto a GraphicsSurface given two ints, and for returning the associated
 * MapView.
 */
package app.airspace.overlay;

import app.airspace.MapView;
import shared.onyx.microedition.lcdui.GraphicsSurface;

public interface Painter {
    public abstract void paint(GraphicsSurface renderer, int i, int j);
    public abstract MapView getMap();
}
