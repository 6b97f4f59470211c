package app.gps;

import java.io.IOException;
import java.io.InputStream;

import app.core.LineSink;

/**
 * Input stream of a GPS source that can also be read line by line.
 */
public interface GpsStream extends LineSink {
	/**
	 * Releases the underlying stream.
	 */
	public abstract void close();

	/**
	 * Reports whether the stream can deliver data.
	 */
	public abstract boolean isReady();

	public abstract InputStream openStream();

	/**
	 * Returns the next line of GPS input.
	 */
	public abstract String readLine() throws IOException;
}
