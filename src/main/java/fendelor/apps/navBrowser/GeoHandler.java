package fendelor.apps.navBrowser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.geo.Coordinate;
import app.util.Receiver;
import app.util.TextUtils2;
import shared.onyx.web.MapFileUrl;
import fendelor.apps.common.TrackLayer;
import fendelor.apps.common.TrackRecorder;

/**
 * Opens the map at the point of a "geo:lat,lon[?q=label]" or "geo:0,0?q=lat,lon(label)" URI by making it the
 * target; a URI without a point is refused.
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
		String name = url.getParams().getString("q");
		// URLDecoder also turns "+" into a space in the label.
		name = name == null ? null : URLDecoder.decode(name, StandardCharsets.UTF_8);
		// "geo:0,0?q=47.2,11.4(Hut)": the point and its label are in q
		Matcher labelled = Pattern.compile("(-?[0-9.]+,-?[0-9.]+)\\((.*)\\)").matcher(name == null ? "" : name);
		if (labelled.matches()) {
			point = labelled.group(1);
			name = labelled.group(2);
		}
		// The point text is read as "lat,lon".
		Coordinate target = new Coordinate(point);
		// 0,0 is a URI without a point ("geo:nowhere") or one that names a place to search for ("geo:0,0?q=Munich")
		if (target.getLatitude() == 0 && target.getLongitude() == 0) {
			throw new IllegalArgumentException(url.toString());
		}
		// Nothing on the map changes until the point has passed the 0,0 check.
		mapView.setAutoFollow(false);
		track.setTarget(target, null, name);
		mapView.refresh();
	}

	public boolean accepts(MapFileUrl url) {
		return "geo".equals(url.getScheme());
	}
}
