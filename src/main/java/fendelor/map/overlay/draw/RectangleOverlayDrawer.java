/*
 * Paints a rectangle of the sector's pixel width and height, centred on its projected first point.
 * It fills the rectangle when a fill style is set and strokes it when a line style is set.
 */
package fendelor.map.overlay.draw;

import app.airspace.MapView;
import app.airspace.overlay.Sector;
import map.style.FillStyle;
import map.style.LineStyle;
import app.geo.Placemark;
import shared.onyx.microedition.lcdui.GraphicsSurface;
import app.draw.CanvasTransforms;
import app.ui.CanvasGraphics;

public class RectangleOverlayDrawer extends AbstractOverlayDrawer
{
    private Sector rect;
    private int x, y;

    public RectangleOverlayDrawer(Sector ar, MapView map)
    {
        super(map);
        rect = ar;

        int[] pnt = new int[2];
        Placemark[] src = ar.getPoints();
        // With no points the centre stays at 0, 0.
        if (src.length == 0) {
            return;
        }

        pnt = map.transform(src[0].coordinate, pnt);
        x = pnt[0];
        y = pnt[1];
    }

    @Override
    public void paint(GraphicsSurface gc, int absoluteX, int absoluteY)
    {
        CanvasGraphics gr = (CanvasGraphics) gc;

        int w = rect.width, h = rect.height, ox, oy;
        // Example: centre (50, 20) with width 30, height 10 and offset (10, 5) gives a top-left
        // corner of (45, 20).
        ox = x - w / 2 + absoluteX;
        oy = y - h / 2 + absoluteY;

        FillStyle def = rect.style;
        if (def != null) {
            gr.setColor(def.color);
            gr.fillRect(ox, oy, w, h);
        }

        LineStyle st = rect.geometry;
        if (st != null) {
            // This painter passes three times the line width, where the other painters pass the
            // width unchanged.
            CanvasTransforms.getFontHeight(gr, st.width * 3);
            gr.setColor(rect.geometry.color);
            gr.strokeRect(ox, oy, w, h);
        }
    }
}
