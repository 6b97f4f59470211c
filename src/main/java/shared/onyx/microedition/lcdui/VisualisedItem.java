/*
 * A dialog that applies the given display mode right after creation.
 */
package shared.onyx.microedition.lcdui;

import app.ui.ActionDialog;

public class VisualisedItem extends ActionDialog {
	public VisualisedItem(String title, Visualisation mode) {
		super(title);
		setVisualisationMode(mode);
	}
}
