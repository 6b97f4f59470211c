package app.nms;

import app.map4.MapMarker;
import app.map4.MapView2;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.TrackLayer;
import fendelor.map.descriptor.MapDescriptor2;

/**
 * The map's message list: a message is shown on the map chosen for it, and leaving the list
 * returns to the map.
 */
public class MapMessageList extends MessageListScreen {
	private final AppHost host;

	public MapMessageList(AppHost host) {
		this.host = host;
	}

	@Override
	public void returnToList() {
		// Leaving the list closes the dialog, which brings the map back.
		host.closeDialog();
	}

	@Override
	public boolean attachMapTo(MapDescriptor2 map, NmsRecord message) {
		// The marker is placed at the message's location.
		return host.switchMap(map, MapMarker.of(message.getLocation()), MapView2.Kind.MAP_TYPE_FROM_DESCRIPTOR);
	}

	@Override
	public MapDescriptor2 getMap() {
		TrackLayer view = host.getMapView();
		// No map view yet means no current map.
		return view == null ? null : view.getCurrentMap();
	}
}
