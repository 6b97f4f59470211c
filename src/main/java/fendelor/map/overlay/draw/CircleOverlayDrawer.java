/*
 * Paints an ellipse overlay. The constructor projects the first point to pixels once. paint adds
 * the offset, fills the ellipse when a fill style is set, and strokes it when a line style is set.
 */
package fendelor.map.overlay.draw;

import app.airspace.MapView;
import app.airspace.overlay.Airspace;
import map.style.FillStyle;
import map.style.LineStyle;
import app.geo.BoundingBox;
import app.geo.Placemark;
import shared.onyx.microedition.lcdui.GraphicsSurface;
import app.draw.CanvasTransforms;
import app.ui.CanvasGraphics;

public class CircleOverlayDrawer extends AbstractOverlayDrawer
{
    private int x, y;
    private Airspace circle;

    public CircleOverlayDrawer(Airspace arc, MapView map)
    {
        super(map);
        circle = arc;

        int[] pnt = new int[2];
        Placemark[] src = arc.getPoints();
        // With no points the position stays at 0, 0 and bounds stays null.
        if (src.length == 0) {
            return;
        }

        pnt = map.transform(src[0].coordinate, pnt);
        x = pnt[0];
        y = pnt[1];

        // minLimit serves as the pixel width and maxLimit as the pixel height, both centred on the
        // point. Example: centre (100, 40) with 20 by 10 gives bounds from 90 to 110 and from 35
        // to 45.
        int w = arc.minLimit;
        int h = arc.maxLimit;

        bounds = BoundingBox.createEmpty();
        bounds.expand(x - w / 2, y - h / 2);
        bounds.expand(x + w / 2, y + h / 2);
    }

    @Override
    public void paint(GraphicsSurface gc, int absoluteX, int absoluteY)
    {
        CanvasGraphics gr = (CanvasGraphics) gc;

        int w = circle.minLimit, h = circle.maxLimit, ox, oy;
        ox = (x - w / 2) + absoluteX;
        oy = (y - h / 2) + absoluteY;

        FillStyle def = circle.style;
        if (def != null) {
            gr.setColor(def.color);
            gr.fillArc(ox, oy, w, h, 0, 360);
        }

        LineStyle st = circle.geometry;

        if (st != null)
        {
            CanvasTransforms.getFontHeight(gr, st.width);
            gr.setColor(circle.geometry.color);
            gr.strokeArc(ox, oy, w, h, 0, 360);
        }
    }
}
