package javax.microedition.io;

import java.io.IOException;

import javax.microedition.io.s.ServerConnectionImpl;
import javax.microedition.io.s.SocketConnectionImpl;

/**
 * Opens socket://host:port as a client socket and socket://:port as a server socket.
 */
public class SocketConnectionFactory implements ConnectionFactory {

	@Override
	public String[] getSchemes() {
		return new String[] { "socket" };
	}

	@Override
	public Connection open(String url, int mode, boolean timeouts) throws IOException {
		String address = url.substring("socket://".length());
		// The port follows the last colon, whatever the host part holds.
		int colon = address.lastIndexOf(':');
		// Without a numeric port this throws NumberFormatException.
		int port = Integer.parseInt(address.substring(colon + 1));
		if (colon == 0) {
			return new ServerConnectionImpl(port);
		}
		return new SocketConnectionImpl(address.substring(0, colon), port);
	}
}
