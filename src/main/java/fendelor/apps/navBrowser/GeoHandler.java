package fendelor.apps.navBrowser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import app.geo.Coordinate;
import app.util.Receiver;
import app.util.TextUtils2;
import shared.onyx.web.MapFileUrl;
import fendelor.apps.common.TrackLayer;
import fendelor.apps.common.TrackRecorder;

/**
 * Opens the map at the point of a "geo:lat,lon[?q=label]" URI by making it the target.
 */
public class GeoHandler implements UrlHandler {

	private final TrackLayer mapView;
	private final TrackRecorder track;

	public GeoHandler(TrackLayer mapView, TrackRecorder track) {
		this.mapView = mapView;
		this.track = track;
	}

	public void handle(UrlForwarder forwarder, MapFileUrl url, Receiver<String> onComplete) {
		// "geo:47.2,11.4;u=35?z=12" -> "47.2,11.4"
		String point = TextUtils2.substringBefore(TextUtils2.substringBefore(url.getHierarchicalPart(), "?", false), ";", false);
		mapView.setAutoFollow(false);
		String name = url.getParams().getString("q");
		track.setTarget(new Coordinate(point), null, name == null ? null : URLDecoder.decode(name, StandardCharsets.UTF_8));
		mapView.refresh();
	}

	public boolean accepts(MapFileUrl url) {
		return "geo".equals(url.getScheme());
	}
}
