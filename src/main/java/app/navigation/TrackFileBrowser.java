/*
 * File picker for track files that accepts .trk, .pk and .gpx entries and passes its reload and
 * delete through app events before the base browser acts.
 */
package app.navigation;

import app.ui.ActionLabel;
import app.ui2.FileBrowser;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppEvent;
import fendelor.apps.common.AppEventListener;

public abstract class TrackFileBrowser extends FileBrowser {
	private static final String[] extensions = new String[] { ".trk", ".pk", ".gpx" };

	public TrackFileBrowser(String path, ActionLabel[] firstActions) {
		super(StringTable.selectTrack, path, 31, extensions, new TrackPathFormatter(),
				firstActions);
	}

	@Override
	public void reload() {
		AppContext.getApp().getEventBus().fireEvent(AppEventListener.TRACK_DIALOG_OPENED, this);
		super.reload();
	}

	@Override
	protected void deleteFile(String trackName) {
		// Listeners get a copy of TRACK_DELETED; when that copy reports isTemporary after
		// notification, the file is left in place and the base delete is skipped.
		AppEvent listener = AppEventListener.TRACK_DELETED.copy();
		AppContext.notifyEvent(listener, trackName);

		if (!listener.isTemporary()) {
			super.deleteFile(trackName);
		}
	}

}
