package app.overlay.loader;

import app.airspace.overlay.Overlay;
import app.geo.Placemark;

/** Interface for creating context-dependent runtime objects,
an instance can pass down essential links to the created instance. */
public interface ElementFactory {

	/** Create point with back links */
	Placemark createPoint(Overlay owner, int id, boolean draw, double lat, double lon, double elevation);

}
