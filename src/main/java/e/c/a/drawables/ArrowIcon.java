/*
 * Draws a filled downward-pointing triangle in the stored color, sized from the canvas clip bounds
 * and inset from their right edge.
 */
package e.c.a.drawables;

import android.graphics.Canvas;
import android.graphics.Rect;

import app.ui.CanvasGraphics;
import app.ui.BaseDrawable;

import javax.microedition.midlet.MIDlet;

/**
 * Icon of an arrow.
 */
public class ArrowIcon extends BaseDrawable {
    private int color;

    /**
     * Constructs a new icon.
     *
     * @param color The color of the icon.
     */
    public ArrowIcon(int color) {
        this.color = color;
    }

    @Override
    public void draw(final Canvas canvas) {
        final CanvasGraphics g = new CanvasGraphics(canvas, canvas.getWidth(), canvas.getHeight());
        final Rect bounds = canvas.getClipBounds();
        g.setColor(color);
        int yOffset = bounds.height() / 4;
        int x = bounds.right;                        // right

        int xOffset = (bounds.height() - (yOffset * 2)) / 2;
        int y = bounds.top + yOffset + MIDlet.scaleInt(3);             // top

        // Example: clip height 40 and right edge 100 give yOffset 10 and xOffset 10, so with y =
        // top + 10 + scaleInt(3) the points are (90, y), (80, y + 10) and (70, y): 20 wide, 10
        // deep.
        g.fillTriangle(x - yOffset, y, x - yOffset - xOffset, y + xOffset, x - yOffset - (xOffset * 2), y);
    }
}
