package app.gps;

import java.io.IOException;

/** Implementing class will return an GPS input stream. */
public interface GpsConnector {
	/**
	 * The address of the GPS source this connector opens.
	 */
	public String getUrl();

	public GpsStream openStream() throws IOException;
}
