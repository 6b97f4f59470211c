/*
 * Delete button of an overlay row; it starts a delete task for the row's overlay source, and that
 * task reports back through the fields kept here.
 */
package app.overlay;

import shared.onyx.microedition.lcdui.ActionWidget;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import app.archive.FileOperation;
import app.map4.MapCacheAction;
import app.map4.MapLabel;
import fendelor.apps.common.AppContext;

class DeleteOverlayAction extends ActionWidget {

	/**
	 * Read by OverlayDeleteDialog to reload overlayList after a successful delete and to uncheck
	 * checkBox when deleting starts.
	 */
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
		MapLabel source = entry.getSource();
		// a file of the overlays folder is deleted at once; a map's layers are chosen first
		if (source.hasText())
			new OverlayDeleteDialog(this, new MapLabel(FileOperation.joinPath(AppContext.getApp().resolveName("overlays"), source.getText())), MapCacheAction.Delete, null).start();
		else
			new OverlayDeleteDialog(this, source, MapCacheAction.Delete, null).fetchList();
	}
}
