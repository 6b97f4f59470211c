package javax.microedition.io;

import java.io.IOException;

/**
 * Base type of everything Connector.open returns.
 */
public interface Connection {

	/**
	 * Releases the connection and whatever it holds open.
	 */
	void close() throws IOException;
}
