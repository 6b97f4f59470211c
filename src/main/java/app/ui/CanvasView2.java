/*
 * An abstract Android view that hands each draw pass to the subclass's drawContent through one
 * reused CanvasGraphics wrapper.
 */
package app.ui;

import android.graphics.Canvas;
import android.view.View;

import javax.microedition.midlet.MIDlet;

public abstract class CanvasView2 extends View {
    private CanvasGraphics context;

    public CanvasView2() {
        super(MIDlet.getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The graphics wrapper is created once and refreshed on every draw
        if (context == null) {
            context = new CanvasGraphics(canvas, getWidth(), getHeight());
        } else {
            // The canvas, view size and clip may differ between passes, so each is refreshed
            // before the subclass draws.
            context.canvas = canvas;
            context.width = getWidth();
            context.height = getHeight();
            context.clipBounds = canvas.getClipBounds();
        }
        drawContent(context);
    }

    protected abstract void drawContent(CanvasGraphics g);
}
