/*
 * Delete task for one overlay that unchecks the row's checkbox when it starts and, after success,
 * reloads the overlay list, sorted only for a map-based overlay.
 */
package app.overlay;

import app.map4.MapCacheAction;
import app.map4.MapCacheTask;
import app.map4.MapLabel;

class OverlayDeleteDialog extends MapCacheTask {

	final DeleteOverlayAction self;

	OverlayDeleteDialog(DeleteOverlayAction self, MapLabel label, MapCacheAction action, Object data) {
		super(label, action, data);
		this.self = self;
	}

	@Override
	protected void notifyDone(boolean ok) {
		super.notifyDone(ok);
		if (ok) {
			boolean sort = !self.entry.getSource().hasText();
			self.overlayList.reloadOverlays(sort);
		}
	}

	@Override
	protected void onStart(MapLabel label) {
		super.onStart(label);
		self.checkBox.setChecked(false);
	}

}
