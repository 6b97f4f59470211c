package app.overlay;

import shared.onyx.microedition.lcdui.ActionWidget;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import app.map4.MapCacheAction;

/**
 * Row button that deletes the overlay shown by its row through a cache delete task.
 */
class DeleteOverlayAction extends ActionWidget {

	final OverlayListForm overlayList;
	final OverlayListForm.OverlayEntry entry;
	final CheckBoxItem checkBox;

	DeleteOverlayAction(OverlayListForm overlayList, String name, OverlayListForm.OverlayEntry entry, CheckBoxItem checkBox) {
		super(name);
		this.overlayList = overlayList;
		this.entry = entry;
		this.checkBox = checkBox;
	}

	@Override
	protected void onAction() {
		new OverlayDeleteDialog(this, entry.getSource(), MapCacheAction.Delete, null).fetchList();
	}
}
