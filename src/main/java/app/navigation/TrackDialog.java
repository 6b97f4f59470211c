package app.navigation;

import app.geo.Coordinate;
import app.map4.MapDataSource;
import app.map4.MapMarker;
import app.map4.MapView2;
import app.track.Track;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.TrackLayer;
import fendelor.map.descriptor.MapDescriptor2;

/**
 * The map's track dialog: a track picked on the track open screen is shown on the chosen map as
 * the current track and edited there; clear and save work on the current track.
 */
public class TrackDialog extends TrackManagementDialog {
	private final AppHost host;

	public TrackDialog(AppHost host) {
		super(null, host);
		this.host = host;
	}

	@Override
	public void clearTrack() {
		host.getTrack().clear();
	}

	/**
	 * Writes the current track under path; a null path drops every track.
	 */
	@Override
	public void saveTrackTo(String path) {
		Track track = host.getTrack().getCurrentTrack();
		// A null path resets the track layer instead of saving, even when there is no current
		// track.
		if (path == null) {
			host.getTrack().reset();
		} else if (track != null) {
			// The path becomes the track's name before the save.
			track.setName(path);
			track.save(4);
		}
	}

	@Override
	public MapDescriptor2 getTrackLayer() {
		TrackLayer view = host.getMapView();
		return view == null ? null : view.getCurrentMap();
	}

	@Override
	public boolean onTrackLoaded(MapDescriptor2 ml, Coordinate loc) {
		return host.switchMap(ml, MapMarker.of(loc), MapView2.Kind.MAP_TYPE_FROM_DESCRIPTOR);
	}

	/**
	 * The track, opened to be written, is shown and edited.
	 */
	@Override
	public void onTrackReady(Track track) {
		host.getTrack().addTrack(track, true);
		// The editor is made only when the map view takes data requests; otherwise the track is
		// added but not edited.
		if (host.getMapView() instanceof MapDataSource) {
			// The editor registers itself with the map in its constructor, so no reference is kept
			// here.
			new TrackEditor(track, (MapDataSource) host.getMapView());
		}
	}
}
