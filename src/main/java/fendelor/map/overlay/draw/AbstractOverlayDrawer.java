/*
 * Base class for overlay painters. It keeps the MapView a painter was built against, which
 * OverlayPainter compares when reusing a painter, and a bounds box that subclasses may fill.
 */
package fendelor.map.overlay.draw;

import app.airspace.MapView;
import app.airspace.overlay.Painter;
import app.geo.BoundingBox;

public abstract class AbstractOverlayDrawer implements Painter
{
    private MapView mapDescriptor;
    protected BoundingBox bounds;

    public AbstractOverlayDrawer(MapView map)
    {
        mapDescriptor = map;
    }

    @Override
    public MapView getMap()
    {
        return mapDescriptor;
    }
}
