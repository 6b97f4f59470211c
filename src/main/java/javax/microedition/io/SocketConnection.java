package javax.microedition.io;

import java.io.IOException;

/**
 * A TCP client connection.
 */
public interface SocketConnection extends StreamConnection {

	/**
	 * Address of the remote end of this connection.
	 */
	String getAddress() throws IOException;

	/** Options: 0 no delay, 1 linger, 2 keep alive, 3 receive buffer, 4 send buffer. */
	void setSocketOption(byte option, int value) throws IOException;
}
