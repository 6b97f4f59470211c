package onyx.microedition.lcdui;

import app.ui.BitmapImage;
import app.ui.WidgetContract;

/**
 * One tab of a TabPanel: its label (may be null), its icon and the screen it shows.
 */
public class TabEntry {
	public final String label;
	public final BitmapImage icon;
	/**
	 * Its content view fills the panel while this tab is selected.
	 */
	public final WidgetContract content;

	public TabEntry(String label, BitmapImage icon, WidgetContract content) {
		this.label = label;
		this.icon = icon;
		this.content = content;
	}
}
