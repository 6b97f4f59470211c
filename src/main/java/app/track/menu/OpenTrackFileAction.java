/*
 * Open-track menu action that opens a .trk file together with its mirror, attaches the default
 * elevation sensor, and saves the track. execute validates its arguments and the extension, turns
 * on the edit ticker, and queues a Task. All the file work runs in init, and complete only clears
 * the ticker.
 */
package app.track.menu;

import app.elevation.ElevationRegistry;
import app.track.Track;
import app.track.QueryOptionsFactory;
import app.track.action.TrackAction;
import app.track.action.TrackMenuType;
import app.track.action.TrackTarget;
import app.ui2.DisplayController2;
import app.util.MenuItem2;
import app.util.ObjectUtils;
import app.util.Task;
import app.util.TaskExecutor;
import fendelor.apps.common.AppHost;

import shared.onyx.lang.StringTable;

public class OpenTrackFileAction extends TrackAction {
	public OpenTrackFileAction() {
		super(MenuItem2.openTrackE, TrackMenuType.OpenTrackMenu);
	}
	
	@Override
	public void execute(AppHost appHost, TrackTarget target) {
		ObjectUtils.requireNonNull(appHost, "Application must not be null!");
		ObjectUtils.requireNonNull(target, "Track must not be null!");
		
		final String path = target.getDisplayName();
		
		ObjectUtils.check((path.endsWith(".trk")),  "Only TRK files supported.");
		
		DisplayController2.setTicker(true, StringTable.editTrackEllipsis);
		
		TaskExecutor.executeDefault(new Task() {
			@Override
			public void init() {
				final Track track = Track.openWithMirror(QueryOptionsFactory.getInstance().createDefault(), path);
				// The sensor is attached before save(4), the same save call that MergeTrackAction
				// uses.
				track.attachSensor(ElevationRegistry.getDefault());
				track.save(4);
			}
			
			@Override
			public void complete() {
				// complete does not read error, so the ticker is cleared on failure the same way
				// as on success.
				DisplayController2.setTicker(false, StringTable.editTrackEllipsis);
			}
		});
	}
}
