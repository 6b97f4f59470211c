/*
 * Action on both the open-track and the current-track menu that loads a track, relocates it, and
 * adds a second copy of it to the host as enabled. All the work runs in a Task. init shows the
 * loading status, uses the target's in-memory track or opens the file by its display name, and
 * then opens the relocated track again by its name. complete hides the status and logs any error.
 */
package app.track.menu;

import app.track.Track;
import app.track.QueryOptionsFactory;
import app.track.action.TrackAction;
import app.track.action.TrackMenuType;
import app.track.action.TrackTarget;
import app.util.Logger2;
import app.util.MenuItem2;
import app.util.ObjectUtils;
import app.util.Task;
import app.util.TaskExecutor;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.Switch;

import shared.onyx.lang.StringTable;

public class CombineTrackAction extends TrackAction {
	public CombineTrackAction() {
		super(MenuItem2.openTrackA, new TrackMenuType[]{TrackMenuType.OpenTrackMenu, TrackMenuType.CurrentTrackMenu});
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
				
				// A target with no loaded track falls back to opening the file named by its
				// display name.
				if (track == null) {
					track = Track.open(QueryOptionsFactory.getInstance().create(false, false), target.getDisplayName());
				}
				
				track.relocate();
				
				// This second open uses the relocated track's name with the second flag set, so
				// the track added to the host is a new Track object and not the one that was
				// relocated.
				Track mirrorTrack = Track.open(QueryOptionsFactory.getInstance()
						.create(false, true), track.getName());
				
				appHost.getTrack().addTrack(mirrorTrack, true, Switch.ENABLED);
			}
			
			@Override
			public void complete() {
				// Status is hidden before the error check, so the indicator clears even when init
				// failed.
				appHost.getMapControl().showStatus(false, StringTable.loadingTrack);
				if (error != null) {
					Logger2.error(StringTable.errOpenTrack2, error);
				}
			}
		});
	}
}
