package app.gps;

import java.io.IOException;

import app.track.TrackState;
import app.util.MessageException;

/**
 * Access to a GPS source.
 * 
 * @see GpsStream
 * 
 */
public interface GpsProvider {
	/**
	 * Opens the GPS source and returns its track state. It may block, which is why it can be
	 * interrupted.
	 */
	public abstract TrackState open() throws IOException, InterruptedException, MessageException;

	/**
	 * Sets the stream that receives the data read from this source.
	 */
	public abstract void setListener(GpsStream parser);
}
