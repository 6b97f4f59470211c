package shared.onyx.microedition.lcdui.items;

import app.ui.WidgetContract;

/**
 * Reads an item's place; a null item has no owner and position 0.
 */
public class StatefulItem {
	public static WidgetContract handleOf(BaseItem item) {
		return item != null ? item.owner : null;
	}

	public static int countOf(BaseItem item) {
		// A null item and an item at position 0 both give 0.
		return item != null ? item.index : 0;
	}
}
