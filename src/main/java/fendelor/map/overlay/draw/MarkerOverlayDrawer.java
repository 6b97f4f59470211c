/*
 * Paints a waypoint's label at its projected first point, shifted by the paint offset. The
 * waypoint's index is used as the colour and the fixed value 3 as the alignment.
 */
package fendelor.map.overlay.draw;

import app.airspace.MapView;
import app.airspace.overlay.Waypoint;
import app.geo.Placemark;
import shared.onyx.microedition.lcdui.GraphicsSurface;
import app.ui.CanvasGraphics;

public class MarkerOverlayDrawer extends AbstractOverlayDrawer
{
    private Waypoint marker;
    private int x, y;

    public MarkerOverlayDrawer(Waypoint loc, MapView map)
    {
        super(map);
        marker = loc;

        int[] pnt = new int[2];
        Placemark[] src = loc.getPoints();
        // With no points the position stays at 0, 0, so the label is drawn at the offset alone.
        if (src.length == 0) {
            return;
        }

        pnt = map.transform(src[0].coordinate, pnt);
        x = pnt[0];
        y = pnt[1];
    }

    @Override
    public void paint(GraphicsSurface rc, int absoluteX, int absoluteY)
    {
        CanvasGraphics gr = (CanvasGraphics) rc;
        int ox, oy;

        ox = x + absoluteX;
        oy = y + absoluteY;

        double angle = marker.bearing;

        gr.setColor(marker.index);
        gr.drawTextAligned(marker.label, ox, oy, 3);
    }
}
