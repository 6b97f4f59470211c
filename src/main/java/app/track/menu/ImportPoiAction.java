/*
 * Writes one point of interest to a GPX file in the host's tracks folder and then passes that file
 * to ShareTrackAction. importPoi sets the busy ticker and queues a Task. Its init builds a track
 * with one waypoint, names the track with the target path and saves it, storing the path in
 * poiFilePath for complete to read. complete clears the ticker, shares the file only when no error
 * occurred, and always ends with onFinished. Subclasses can override onFinished and setBusy.
 */
package app.track.menu;

import app.archive.FileOperation;
import app.poi.Poi;
import app.track.Track;
import app.track.QueryOptionsFactory;
import k.a.f0.gpx.GpxWriter;
import app.track.action.TrackTarget;
import app.ui2.DisplayController2;
import app.util.Logger2;
import app.util.ObjectUtils;
import app.util.Task;
import app.util.TaskExecutor;
import fendelor.apps.common.AppHost;

import shared.onyx.lang.StringTable;

public class ImportPoiAction {
	/**
	 * Written in init and read in complete, so it holds a usable path only after init got that
	 * far.
	 */
	private String poiFilePath;

	private Track createPoiTrack(AppHost appHost, Poi poi) {
		// The track starts with an empty name; importPoi sets the real file path before saving.
		Track track = new Track(QueryOptionsFactory.getInstance()
				.createDefault(), "");
		track.addWaypoint(poi);
		return track;
	}

	public void importPoi(final AppHost host, final Poi poi) {
		setBusy(true);

		TaskExecutor.executeDefault(new Task() {
			@Override
			public void init() throws Exception {
				ObjectUtils.requireNonNull(host,
						"Application must not be null!");
				ObjectUtils.requireNonNull(poi, "Poi must not be null!");

				Track track = createPoiTrack(host, poi);

				ObjectUtils.requireNonNull(track,
						"TrackData must not be null!");

				String tracksPath = host.resolveName("tracks");
				// Every import writes to the same file name, poi.gpx, inside the resolved tracks
				// folder.
				poiFilePath = FileOperation.joinPath(tracksPath, "poi.gpx");

				// The path is stored as the track's name before save, because save receives only
				// the track.
				track.setName(poiFilePath);

				new GpxWriter().save(track);
			}

			@Override
			public void complete() {
				try {
					setBusy(false);

					if (error != null) {
						Logger2.warn(error.getMessage());
					} else {
						new ShareTrackAction().execute(host, new TrackTarget(
								poiFilePath));
					}
				} catch (Exception ex) {
					Logger2.warn(ex.getMessage());
				} finally {
					// onFinished runs in finally, so it receives the task's error (null on
					// success) even when the sharing step threw.
					onFinished(error);
				}
			}
		});
	}

	protected void onFinished(Throwable ex) {
	}

	protected void setBusy(boolean busy) {
		if (busy) {
			DisplayController2.setTicker(true, StringTable.saveTrackAsGpx);
		} else {
			DisplayController2.setTicker(false, StringTable.saveTrackAsGpx);
		}
	}
}
