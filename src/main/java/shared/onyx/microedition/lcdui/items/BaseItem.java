package shared.onyx.microedition.lcdui.items;

import app.ui.WidgetContract;

/**
 * An item placed on a screen: the screen holding it and its position there.
 */
public class BaseItem {
	public WidgetContract owner;
	/**
	 * 0 until assigned, the same value StatefulItem gives for a null item.
	 */
	public int index;
}
