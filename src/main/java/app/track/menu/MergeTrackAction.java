/*
 * Open-track menu action that merges a chosen track into the currently active track and saves the
 * result. A Task does the work. init shows the loading status, loads the target's track if needed,
 * and gives it the active track's projection. It then merges the two tracks and, when a result
 * comes back, adds the result to the host as enabled and saves it. complete hides the status, logs
 * errors, shows the canvas, and refreshes the track list.
 */
package app.track.menu;

import app.track.Track;
import app.track.QueryOptionsFactory;
import app.track.action.TrackAction;
import app.track.action.TrackMenuType;
import app.track.action.TrackTarget;
import app.ui2.DisplayController2;
import app.util.MenuItem2;
import app.util.ObjectUtils;
import app.util.Logger2;
import app.util.Task;
import app.util.TaskExecutor;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.Switch;

import shared.onyx.lang.StringTable;

public class MergeTrackAction extends TrackAction {
	public MergeTrackAction() {
		super(MenuItem2.openTrackB, TrackMenuType.OpenTrackMenu);
	}
	
	@Override
	public void execute(AppHost appHost, TrackTarget target) {
		ObjectUtils.requireNonNull(appHost, "Application must not be null!");
		ObjectUtils.requireNonNull(target, "Track must not be null!");
		
		TaskExecutor.executeDefault(new Task() {
			@Override
			public void init() {
				appHost.getMapControl().showStatus(true, StringTable.loadingTrack);
				
				Track track = target.getTrack();
				
				if (track == null) {
					track = Track.open(QueryOptionsFactory.getInstance()
							.create(false, false), target.getDisplayName());
				}

				// the selected track is merged into the currently active one
				Track activeTrack = AppContext.getApp().getTrack().getCurrentTrack(); 
				// The projection is copied before merging so that both inputs to Track.merge share
				// the active track's projection.
				track.setProjection(activeTrack.getProjection());
				
				// The active track comes first in the array, ahead of the selected track.
				Track resultTrack = Track.merge(new Track[] {activeTrack, track});
				// A null merge result leaves the host's tracks unchanged and skips the save.
				if (resultTrack != null) {
					appHost.getTrack().addTrack(resultTrack, true, Switch.ENABLED);
					// The result is added to the host before it is saved; the same save(4) call
					// appears in OpenTrackFileAction.
					resultTrack.save(4);
				}
			}
			
			@Override
			public void complete() {
				appHost.getMapControl().showStatus(false, StringTable.loadingTrack);
				if (error != null) {
					Logger2.error(StringTable.errOpenTrack2, error);
				}
				DisplayController2.showCanvas();
				appHost.getTrack().refresh();
			}
		});
	}
}
