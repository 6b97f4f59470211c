// Stand-in: the MIDP push registry, which lets the device start the app for incoming SMS. Here it
// only remembers registrations in memory; no connection ever has data waiting.
package javax.microedition.io;

import java.util.Hashtable;

public class PushRegistry {
	private static final Hashtable<String, String> midlets = new Hashtable<String, String>();

	/** With available set, only connections with waiting data: never any here. */
	public static String[] listConnections(boolean available) {
		return available ? new String[0] : midlets.keySet().toArray(new String[0]);
	}

	public static void registerConnection(String connection, String midlet, String filter) {
		midlets.put(connection, midlet);
	}

	public static String getMIDlet(String connection) {
		return midlets.get(connection);
	}
}
