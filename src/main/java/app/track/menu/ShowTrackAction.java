/*
 * Opens a track for display from either track menu through an EntryOpener built from the app's
 * display info. A target that holds a loaded track is opened directly; otherwise a TrackEntry made
 * from the target's display name is dispatched, and the opener does the loading.
 */
package app.track.menu;

import app.history.EntryOpener;
import app.history.TrackEntry;
import app.track.action.TrackAction;
import app.track.action.TrackMenuType;
import app.track.action.TrackTarget;
import app.util.MenuItem2;
import app.util.ObjectUtils;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

public class ShowTrackAction extends TrackAction {
	public ShowTrackAction() {
		super(MenuItem2.addTrackWaypointItem, new TrackMenuType[]{TrackMenuType.CurrentTrackMenu, TrackMenuType.OpenTrackMenu});
	}
	
	@Override
	public void execute(AppHost appHost, TrackTarget target) {
		ObjectUtils.requireNonNull(appHost, "Application must not be null!");
		ObjectUtils.requireNonNull(target, "Track must not be null!");

		if (target.getTrack() != null) {
			// Display info comes from AppContext, not from the appHost argument.
			new EntryOpener(AppContext.getApp().getDisplayInfo()).openTrack(target.getTrack());
		} else {
			new EntryOpener(AppContext.getApp().getDisplayInfo())
					.dispatch(new TrackEntry(target.getDisplayName()));
		}
	}
}
