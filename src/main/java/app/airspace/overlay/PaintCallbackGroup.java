/*
 * Sends one paint call to each callback in a list, passing the same arguments to every one.
 */
package app.airspace.overlay;

import shared.onyx.microedition.lcdui.GraphicsSurface;
import app.util.ObjectList;
import java.util.Iterator;

public class PaintCallbackGroup implements PaintCallback {
    private ObjectList<PaintCallback> callbacks;

    public PaintCallbackGroup(ObjectList<PaintCallback> callbacks) {
        this.callbacks = callbacks;
    }

    public void onPaint(GraphicsSurface r, int mapX, int mapY, int zoom, boolean isScaled) {
        PaintCallback callback;
        // The call sits in the update clause, so it runs after the body fetches each callback, in
        // list order.
        for (Iterator itr = this.callbacks.iterator(); itr.hasNext(); callback.onPaint(r, mapX, mapY, zoom, isScaled)) {
            callback = (PaintCallback) itr.next();
        }

    }
}
