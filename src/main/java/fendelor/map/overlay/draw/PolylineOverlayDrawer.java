/*
 * Paints an open line overlay. The constructor projects every point once into a Brush path, moving
 * to the first point and adding a segment to each later one, and grows a pixel bounds box
 * alongside. paint draws the path at the offset with the style's width and colour.
 */
package fendelor.map.overlay.draw;

import app.airspace.MapView;
import app.airspace.overlay.LineOverlay;
import map.style.LineStyle;
import app.geo.BoundingBox;
import app.geo.Placemark;
import shared.onyx.microedition.lcdui.GraphicsSurface;
import app.draw.Brush;
import app.draw.CanvasTransforms;
import app.ui.CanvasGraphics;

public class PolylineOverlayDrawer extends AbstractOverlayDrawer
{
    private Brush path;
    private LineStyle style;

    public PolylineOverlayDrawer(LineOverlay line, MapView map)
    {
        super(map);
        style = line.geometry;

        path = new Brush();
        path.limit = 1000000000;

        int[] pnt = new int[2];
        Placemark[] src = line.getPoints();
        if (src.length == 0) {
            // With no points the path stays empty and bounds stays null.
            return;
        }

        pnt = map.transform(src[0].coordinate, pnt);
        path.continueTo(pnt[0], pnt[1]);

        // The bounds start from the first point and grow with each later point.
        bounds = BoundingBox.createEmpty();
        bounds.expand(pnt[0], pnt[1]);
        for (int i = 1; i < src.length; i++) {
            pnt = map.transform(src[i].coordinate, pnt);
            bounds.expand(pnt[0], pnt[1]);
            path.lineTo(pnt[0], pnt[1]);
        }
    }

    @Override
    public void paint(GraphicsSurface gc, int absoluteX, int absoluteY)
    {
        CanvasGraphics gr = (CanvasGraphics) gc;

        // The overlay must have had a line style when this painter was built, because style is
        // read here unchecked.
        CanvasTransforms.getFontHeight(gr, style.width);
        gr.setColor(style.color);
        path.drawAt(gr, absoluteX, absoluteY);
    }
}
