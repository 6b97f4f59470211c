/*
 * Draws the items of overlay buckets using one painter per item. createDrawer picks a painter
 * class from the item's type and stores the painter on the item. It reuses the stored painter
 * while that painter was built for the same MapView object. drawAll paints each distinct painter
 * once per call at the given offset.
 */
package fendelor.map.overlay.draw;

import app.airspace.MapView;
import app.airspace.overlay.Airspace;
import app.airspace.overlay.LineOverlay;
import app.airspace.overlay.Overlay;
import app.airspace.overlay.OverlayBucket;
import app.airspace.overlay.Painter;
import app.airspace.overlay.Polygon;
import app.airspace.overlay.Sector;
import app.airspace.overlay.Waypoint;
import app.geo.BoundingBox;
import app.ui.CanvasGraphics;

import java.util.Hashtable;

public class OverlayPainter
{
    private Hashtable<Painter, String> drawers = new Hashtable<>();

    /**
     * The type checks run in this order and the first match wins. Null items and unmatched types
     * give null, and drawAll skips them.
     */
    private static Painter createDrawer(Overlay loc, MapView map)
    {
        if (loc == null) return null;

        if (loc.painter != null && loc.painter.getMap() == map) {
            return loc.painter;
        }

        if (loc instanceof LineOverlay) {
            return loc.painter = new PolylineOverlayDrawer((LineOverlay) loc, map);
        }

        if (loc instanceof Sector) {
            return loc.painter = new RectangleOverlayDrawer((Sector) loc, map);
        }

        if (loc instanceof Airspace) {
            return loc.painter = new CircleOverlayDrawer((Airspace) loc, map);
        }

        if (loc instanceof Polygon) {
            return loc.painter = new PolygonOverlayDrawer((Polygon) loc, map);
        }

        if (loc instanceof Waypoint) {
            return loc.painter = new MarkerOverlayDrawer((Waypoint) loc, map);
        }

        return null;
    }

    public void drawAll(CanvasGraphics g, MapView map, int absoluteX, int absoluteY, OverlayBucket[] layers, BoundingBox screen)
    {
        // Clearing at the start of each call means a painter shared by several buckets is drawn
        // once per tile but drawn again for the next tile. The stored value only marks a key as
        // drawn.
        drawers.clear();

        for (OverlayBucket bucket : layers) {
            // Buckets that are null or have no item list are skipped.
            if (bucket == null || bucket.items == null) continue;

            int len = bucket.items.size();
            for (int i = 0; i < len; i++) {
                Overlay e = bucket.items.elementAt(i);

                Painter drawer = createDrawer(e, map);
                // each painter is drawn at most once per call
                if (drawer != null && drawers.get(drawer) == null)
                {
                    drawer.paint(g, absoluteX, absoluteY);
                    drawers.put(drawer, "#USED");
                }
            }
        }
    }
}
