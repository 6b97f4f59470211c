/*
 * Open-track menu action that converts a .trk file to GPX. execute checks its arguments and the
 * extension, shows the GPX-save ticker, and queues a Task. The Task's init opens the track
 * together with its mirror and writes it through GpxWriter. complete then clears the ticker, shows
 * the canvas, logs any failure, and refreshes the host's track list.
 */
package app.track.menu;

import app.track.Track;
import app.track.QueryOptionsFactory;
import k.a.f0.gpx.GpxWriter;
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

public class ImportTrackAction extends TrackAction {
	public ImportTrackAction() {
		super(MenuItem2.openTrackC, TrackMenuType.OpenTrackMenu);
	}
	
	@Override
	public void execute(AppHost appHost, TrackTarget target) {
		ObjectUtils.requireNonNull(appHost, "Application must not be null!");
		ObjectUtils.requireNonNull(target, "Track must not be null!");
		
		final String path = target.getDisplayName();
		
		// The extension check runs before the ticker is shown, so no ticker appears for an
		// unsupported file.
		ObjectUtils.check(path.endsWith(".trk"),  "Only TRK files supported.");
		
		DisplayController2.setTicker(true, StringTable.saveTrackAsGpx);
		
		TaskExecutor.executeDefault(new Task() {
			@Override
			public void init() throws Exception {
				// Default query options are used here, unlike the explicit flag pairs that the
				// add, combine and merge actions pass.
				final Track track = Track.openWithMirror(QueryOptionsFactory.getInstance().createDefault(), path);
				
				GpxWriter writer = new GpxWriter();
				writer.save(track);		
			}
			
			@Override
			public void complete() {
				// The ticker is cleared and the view refreshed even when the write failed, which is
				// reported.
				DisplayController2.setTicker(false, StringTable.saveTrackAsGpx);
				DisplayController2.showCanvas();
				if (error != null) {
					Logger2.error(StringTable.saveTrackAsGpx, error);
				}
				// The refresh runs last, after the canvas is shown, on both outcomes.
				appHost.getTrack().refresh();
			}
		});
	}
}
