/*
 * Open-track menu action that lets the user pick an activity type for a track and then applies it.
 * execute shows a TrackPickerForm preset to the track's current type. On selection, exportTo
 * passes the track to applyResult with an acceptor that resets the track with the chosen type.
 */
package app.track.menu;

import app.profile.ActivityType;
import app.screens.TrackPickerForm;
import app.track.Track;
import app.track.TrackTools;
import app.track.action.TrackAction;
import app.track.action.TrackMenuType;
import app.track.action.TrackTarget;
import app.util.Acceptor;
import app.util.MenuItem2;
import fendelor.apps.common.AppHost;

public class SaveTrackAction extends TrackAction {
	public SaveTrackAction() {
		super(MenuItem2.openTrackListItem, new TrackMenuType[]{TrackMenuType.OpenTrackMenu}, true);
	}
	
	private void exportTo(final AppHost appHost, final Track track, final ActivityType activityType) {
		applyResult(appHost, track, new Acceptor<Track>() {
			@Override
			public void accept(Track value) {
				// The acceptor ignores value and resets the captured track instead.
				TrackTools.resetWithEvent(track, activityType);
			}
		});
	}
	
	@Override
	public void execute(AppHost appHost, TrackTarget target) {
		// The target must carry a loaded track, because that track's activity type presets the
		// form.
		final Track track = target.getTrack();
		
		new TrackPickerForm(track.getActivityType()) {
			
			@Override
			protected void onTrackSelected(ActivityType activityType) {
				exportTo(appHost, track, activityType);
			}
		}.onShow();
	}
}
