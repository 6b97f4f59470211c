package app.overlay.loader;

import app.airspace.overlay.Overlay;

/** Converts an external object into an Overlay. */
public interface ObjectConverter {
	/**
	 * May return null; convertFeature passes the result through unchecked.
	 */
	Overlay convert(Object o);
}
