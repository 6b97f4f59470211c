/*
 * Pairs a list item with a count and a priority. When omitted, the priority defaults to 0 and the
 * count to 1. All fields are public and can change after construction.
 */
package shared.onyx.microedition.lcdui;

import app.ui.ListItem;

public class WeightedItem {
    public ListItem item;
    public int count;
    public int priority;

    public WeightedItem(final ListItem item, final int count) {
        this.item = item;
        this.count = count;
        this.priority = 0;
    }

    public WeightedItem(final ListItem item) {
        this(item, 1);
    }

    public WeightedItem(ListItem item, int count, final int priority) {
        this.item = item;
        this.count = count;
        this.priority = priority;
    }
}
