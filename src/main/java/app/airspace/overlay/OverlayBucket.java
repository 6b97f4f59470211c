/*
 * Holds the overlays stored in one index grid cell.
 */
package app.airspace.overlay;

import app.util.ObjectList;

public class OverlayBucket {
    public ObjectList<Overlay> items = new ObjectList(4);
}
