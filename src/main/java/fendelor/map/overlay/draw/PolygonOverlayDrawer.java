/*
 * Paints a closed polygon overlay. The constructor projects every point once into a closed Brush
 * path and a pixel bounds box. paint draws the fill first and then the outline, each only when its
 * style is set.
 */
package fendelor.map.overlay.draw;

import app.airspace.MapView;
import app.airspace.overlay.Polygon;
import map.style.FillStyle;
import map.style.LineStyle;
import app.geo.BoundingBox;
import app.geo.Placemark;
import shared.onyx.microedition.lcdui.GraphicsSurface;
import app.draw.Brush;
import app.draw.CanvasTransforms;
import app.ui.CanvasGraphics;

public class PolygonOverlayDrawer extends AbstractOverlayDrawer
{
    private Brush path;
    private Polygon polygon;

    public PolygonOverlayDrawer(Polygon line, MapView map)
    {
        super(map);
        polygon = line;

        path = new Brush();
        path.limit = 1000000000;

        int[] pnt = new int[2];
        Placemark[] src = line.getPoints();
        // With no points the path stays empty, close is never called and bounds stays null.
        if (src.length == 0) {
            return;
        }

        pnt = map.transform(src[0].coordinate, pnt);
        path.continueTo(pnt[0], pnt[1]);

        // As with polylines, the bounds start from the first point.
        bounds = BoundingBox.createEmpty();
        bounds.expand(pnt[0], pnt[1]);
        for (int i = 1; i < src.length; i++) {
            // pnt is reused as the output buffer for each projected point.
            pnt = map.transform(src[i].coordinate, pnt);
            path.lineTo(pnt[0], pnt[1]);
            bounds.expand(pnt[0], pnt[1]);
        }

        path.close();
    }

    @Override
    public void paint(GraphicsSurface gc, int absoluteX, int absoluteY)
    {
        CanvasGraphics gr = (CanvasGraphics) gc;

        FillStyle fill = polygon.style;
        // Example: the RGB part of the fill colour is kept and Integer.MIN_VALUE sets the top byte
        // to 0x80, so 0xFF3366CC becomes 0x803366CC.
        if (fill != null) {
            // fill color at half opacity
            gr.setColor((fill.color & 0x00ffffff) + Integer.MIN_VALUE);
            path.drawOutlineAt(gr, absoluteX, absoluteY);
        }

        LineStyle st = polygon.geometry;
        if (st != null) {
            CanvasTransforms.getFontHeight(gr, st.width);
            gr.setColor(polygon.geometry.color);
            path.drawAt(gr, absoluteX, absoluteY);
        }
    }
}
