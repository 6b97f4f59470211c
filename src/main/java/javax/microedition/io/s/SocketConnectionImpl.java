package javax.microedition.io.s;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.microedition.io.SocketConnection;

import lombok.SneakyThrows;

public class SocketConnectionImpl implements SocketConnection {
	public Socket socket;

	/**
	 * Creates a new SocketConnection.
	 *
	 * @param hostname
	 *            host where the SocketConnection is to be opened
	 * @param port
	 *            port where the SocketConnection is to be opened
	 * @throws IOException
	 */
	@SneakyThrows
	public SocketConnectionImpl(String hostname, int port) {
		socket = new Socket(hostname, port);
		// Reads on sockets opened from this side time out after 6 s; sockets from accept() keep
		// their own setting.
		socket.setSoTimeout(6000);
	}

	/**
	 * Creates a new SocketConnectionImpl from a given socket.
	 *
	 * @param accept
	 *            socket
	 */
	public SocketConnectionImpl(Socket accept) {
		socket = accept;
	}

	@Override
	public String getAddress() throws IOException {
		if (socket == null || socket.isClosed()) {
			throw new IOException();
		}
		return socket.getLocalAddress().toString();
	}

	@Override
	public void setSocketOption(byte option, int value) throws IOException {
		if (socket.isClosed()) {
			throw new IOException();
		}
		switch (option) {
			// The option codes follow the switch labels: 0 nodelay, 1 linger, 2 keepalive, 3
			// receive buffer, 4 send buffer. For the flag options any non-zero value means on.
			case 0: // TCP no delay
				socket.setTcpNoDelay(value != 0);
				break;
			case 2: // keep alive
				socket.setKeepAlive(value != 0);
				break;
			case 1: // linger
				if (value < 0) {
					throw new IllegalArgumentException();
				}
				// A linger of 0 turns lingering off; a positive value enables it for that many
				// seconds.
				socket.setSoLinger(value != 0, value);
				break;
			case 3: // receive buffer size
				if (value <= 0) {
					throw new IllegalArgumentException();
				}
				socket.setReceiveBufferSize(value);
				break;
			case 4: // send buffer size
				if (value <= 0) {
					throw new IllegalArgumentException();
				}
				socket.setSendBufferSize(value);
				break;
			// Option 100 is accepted with no effect, so callers using it do not get an exception.
			case 100: // accepted, but ignored
				break;
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}
}
