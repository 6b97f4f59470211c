package app.navigation;

import app.map4.MapDataSource;
import app.track.Track;
import app.track.TrackPoint;
import fendelor.apps.common.AppContext;

/**
 * Draws and edits a track on the map: the map hands the points to it while it edits, the map
 * shows each change, and when editing stops the map lets it go.
 */
public class TrackEditor extends TrackController {
	private final Track track;
	private final MapDataSource map;

	public TrackEditor(Track track, MapDataSource map) {
		super(track);
		this.track = track;
		this.map = map;
		map.requestData(this, track);
		refreshDialogs(true);
	}

	@Override
	public void onTrackEdited(TrackPoint point, boolean removed) {
		if (removed) {
			map.requestData(null, AppContext.getApp().getTrack().getCurrentTrack());
			refreshDialogs(false);
		} else {
			map.requestData(this, track);
		}
	}
}
