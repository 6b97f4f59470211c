/*
 * Returns the list item as an IntSink when it implements one, and null otherwise, including for a
 * null item.
 */
package shared.onyx.microedition.lcdui;

import app.ui.ListItem;

public class SinkCast {
    public static IntSink asIntSink(final ListItem item) {
        if (item instanceof IntSink) {
            return (IntSink) item;
        }
        return null;
    }
}
