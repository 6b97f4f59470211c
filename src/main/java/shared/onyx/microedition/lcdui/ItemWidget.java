/*
 * A list screen of ListItem models that is never editable and ignores search input.
 */
package shared.onyx.microedition.lcdui;

import app.ui.ListScreen;

public class ItemWidget extends ListScreen {
	public ItemWidget(String title, int style) {
		super(title, style);
	}

	public int addModel(ListItem item) {
		return appendItem(item);
	}

	public boolean isWidgetVisible() {
		Widget w = getWidget();
		// True only when a widget exists and its visible mode equals 2.
		return (w != null && w.getVisibleMode() == 2);
	}

	public void setVisualisation(Visualisation visualisation) {
		setVisualisationMode(visualisation);
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public void onSearch(String search) {
	}
}
