/*
 * Turns the list's select command into one no-argument onAction hook that each subclass
 * implements; every other command is ignored.
 */
package shared.onyx.microedition.lcdui;

import app.ui.ActionLabel;
import app.ui.ListItem;
import app.ui.ListScreen;

public abstract class ActionWidget extends TextItem {
	public ActionWidget(String text) {
		super(text);
	}

	public ActionWidget(String title, String value) {
		super(title, value);
	}

	@Override
	public void onCommand(ActionLabel command, ListItem screen) {
		if (command == ListScreen.SELECT_COMMAND) {
			onAction();
		}
	}

	protected abstract void onAction();
}
