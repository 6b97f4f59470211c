package javax.microedition.io;

import java.io.IOException;

/**
 * A listening TCP socket; acceptAndOpen waits for the next client.
 */
public interface ServerSocketConnection extends Connection {

	String getLocalAddress() throws IOException;

	/**
	 * Blocks until a client connects; each call returns that client's connection.
	 */
	StreamConnection acceptAndOpen() throws IOException;

	int getLocalPort() throws IOException;
}
