package app.location2;

import app.geo.Coordinate;
import app.map4.MapMarker;
import app.map4.MapView2;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.Mode;
import fendelor.apps.common.TrackLayer;
import fendelor.map.descriptor.MapDescriptor2;

/**
 * The map's place search: a place found is shown on the map chosen for it, or at the centre of
 * the map shown.
 */
public class MapPlaceSearch extends PlaceSearchScreen {
	private final AppHost host;

	public MapPlaceSearch(AppHost host) {
		this.host = host;
	}

	@Override
	public boolean showOnMap(MapDescriptor2 descriptor, Coordinate coordinate) {
		if (descriptor == null) {
			TrackLayer view = host.getMapView();
			if (view == null) {
				return false;
			}
			view.addMarker(Mode.MODE_FOUR, coordinate);
			return true;
		}
		return host.switchMap(descriptor, MapMarker.of(coordinate), MapView2.Kind.MAP_TYPE_FROM_DESCRIPTOR);
	}

	@Override
	public MapDescriptor2 getMap() {
		TrackLayer view = host.getMapView();
		return view == null ? null : view.getCurrentMap();
	}
}
