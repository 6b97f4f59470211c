package app.overlay.loader;

import app.airspace.overlay.Overlay;

/** Interface to deserialize features. */
public interface FeatureSource {

	/** Called repeatedly to create features, until null (eof) is returned. */
	public Overlay next() throws Exception;


}
