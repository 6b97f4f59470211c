/*
 * Menu action for the open-track menu that opens a .trk file and adds it to the host's track list.
 * execute checks its arguments and the file extension, turns the edit ticker on, and then queues a
 * Task. The Task's init opens the track, starts a new segment and adds the track; complete logs
 * any error and turns the ticker off.
 */
package app.track.menu;

import app.track.Track;
import app.track.QueryOptionsFactory;
import app.track.action.TrackAction;
import app.track.action.TrackMenuType;
import app.track.action.TrackTarget;
import app.ui2.DisplayController2;
import app.util.Logger2;
import app.util.MenuItem2;
import app.util.ObjectUtils;
import app.util.Task;
import app.util.TaskExecutor;
import fendelor.apps.common.AppHost;

import shared.onyx.lang.StringTable;

public class AddTrackAction extends TrackAction {
	public AddTrackAction() {
		super(MenuItem2.openTrackD, TrackMenuType.OpenTrackMenu);
	}
	
	@Override
	public void execute(AppHost appHost, TrackTarget target) {
		ObjectUtils.requireNonNull(appHost, "Application must not be null!");
		ObjectUtils.requireNonNull(target, "Track must not be null!");
		
		final String name = target.getDisplayName();
		
		// The extension is checked before the ticker is shown or any task is queued.
		ObjectUtils.check(name.endsWith(".trk"),  "Only TRK files supported.");
		
		DisplayController2.setTicker(true, StringTable.editTrackEllipsis);
		
		TaskExecutor.executeDefault(new Task() {
			Track track = null;
			
			@Override
			public void init() {
				// The track is kept in a field of the anonymous Task, so it is visible to every
				// method of that task.
				track = Track.open(QueryOptionsFactory.getInstance().create(true, false), name);
				track.startNewSegment(false);
								
				appHost.getTrack().addTrack(track, false);
			}
			
			@Override
			public void complete() {
				if (error != null) {
					Logger2.error(StringTable.errOpenTrack2, error);
				}
				// The ticker is switched off after the error check, so it is cleared on failure as
				// well as on success.
				DisplayController2.setTicker(false, StringTable.editTrackEllipsis);
			}
		});
	}
}
