package javax.microedition.io;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.file.FileConnection;

/**
 * Opens a connection by URL: file URLs and plain paths give a FileConnection, other schemes go to
 * the factory registered for them.
 */
public class Connector {
	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int READ_WRITE = 3;
	/**
	 * Keyed by lower-case scheme; a later factory for the same scheme replaces the earlier one.
	 */
	private static final Hashtable<String, ConnectionFactory> factories = new Hashtable<String, ConnectionFactory>();

	public static void register(ConnectionFactory factory) {
		for (String scheme : factory.getSchemes()) {
			factories.put(scheme, factory);
		}
	}

	public static Connection open(String url) throws IOException {
		// Both read and write bits are set by default.
		return open(url, READ_WRITE);
	}

	public static Connection open(String url, int mode) throws IOException {
		// Timeouts are off unless asked for.
		return open(url, mode, false);
	}

	public static Connection open(String url, int mode, boolean timeouts) throws IOException {
		// A scheme has at least two letters, so "C:\..." counts as a path.
		String scheme = url.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? url.substring(0, url.indexOf(':')).toLowerCase() : "file";
		// The scheme is lower-cased, so "FILE:" also lands here.
		if (scheme.equals("file")) {
			// Without the WRITE bit the file is opened read-only.
			return new FileConnection(url, (mode & WRITE) == 0);
		}
		// An unregistered scheme gives an IOException, never a null connection.
		ConnectionFactory factory = factories.get(scheme);
		if (factory == null) {
			throw new IOException("No connection handler for " + url);
		}
		return factory.open(url, mode, timeouts);
	}
}
