package javax.microedition.io.s;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;

import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.StreamConnection;

import app.util.ObjectList;
import app.util.ValueComparator;
import app.log2.Log2;

/**
 * This class can be used to implement a web server in java.
 */
public class ServerConnectionImpl implements ServerSocketConnection {
	private ServerSocket serverSocket;

	/**
	 * Creates a new server connection
	 *
	 * @param port
	 *            port of server to be created
	 * @throws IOException
	 */
	public ServerConnectionImpl(int port) throws IOException {
		this(port, false);
	}

	/**
	 * With localhost set, the socket binds only to the loopback address with a backlog of 100;
	 * otherwise it listens on all interfaces.
	 */
	public ServerConnectionImpl(int port, boolean localhost) throws IOException {
		if (localhost) {
			serverSocket = new ServerSocket(port, 100, InetAddress.getByName("localhost"));
		} else {
			serverSocket = new ServerSocket(port);
		}
	}

	/************************************************
	 * Helper class for classification of the Android Interface
	 */
	static class AddressCandidate {
		// ------------------------------------------------
		// FIELDS
		// ------------------------------------------------
		private String interfaceName;

		private String address;

		private int priority;

		// ------------------------------------------------
		// METHODS
		// ------------------------------------------------

		/**
		 * Constructor
		 */
		public AddressCandidate(String interfaceName, String address) {
			this.interfaceName = interfaceName;
			this.address = address;
			priority = priorityOf(interfaceName);
		}

		/**
		 * Calculates the priority of an interface name
		 */
		private int priorityOf(String interfaceName) {
			// RMNET = Telefon = prio 100
			if (interfaceName.startsWith("rmnet")) {
				return 100;
				// WLAN = prio 0
			} else if (interfaceName.startsWith("wlan")) {
				return 0;
			} else {
				// ANDERE
				return 50;
			}
		}

		/**
		 * Returns the address of this AddressCandidate
		 *
		 * @return String address
		 */
		public String getAddress() {
			return address;
		}

		/**
		 * Returns the priority of this AddressCandidate
		 *
		 * @return int priority
		 */
		public int getPriority() {
			return priority;
		}

		/**
		 * Returns the interface name and the address of this AddressCandidate
		 *
		 * @return String
		 */
		@Override
		public String toString() {
			return interfaceName + ":" + address;
		}
	}

	/**
	 * Returns the local ip address. <br>
	 * IPv4 addresses only
	 *
	 * @return String ip address (null if not available)
	 */
	public static String getLocalIpAddress() {
		// Returns the candidate with the lowest priority value, so a Wi-Fi address is chosen over
		// a mobile one when both exist.
		ObjectList<AddressCandidate> acl = collectAddressCandidates();
		Log2.info("** LocalIpAddressCandidates:");
		for (Iterator<AddressCandidate> i = acl.iterator(); i.hasNext();) {
			Log2.info("  -----> " + i.next());
		}
		// return first item
		if (acl.size() > 0) {
			return acl.get(0).getAddress();
		}
		return null;
	}

	/**
	 * Collects the IPv4 address candidates (ordered by priority ascending)
	 *
	 * @return list of AddressCandidate
	 */
	private static ObjectList<AddressCandidate> collectAddressCandidates() {
		ObjectList<AddressCandidate> ipAddressCandidates = new ObjectList<AddressCandidate>();
		try {
			Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
			while (ifaces.hasMoreElements()) {
				NetworkInterface iface = ifaces.nextElement();
				Enumeration<InetAddress> addresses = iface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Loopback addresses are skipped so that only addresses reachable from other
					// hosts are offered.
					if (!address.isLoopbackAddress()) {
						// Remove leading "/" from host name (if required)
						String hostAddress = address.getHostAddress();
						if (hostAddress.startsWith("/")) {
							hostAddress = hostAddress.substring(1);
						}
						// Check if this is a V4 address
						if (hostAddress.matches("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}")) {
							ipAddressCandidates.add(new AddressCandidate(iface.getName(), hostAddress));
						}
					}
				}
			}
		} catch (SocketException e) {
			Log2.printError(e.toString(), e);
		}
		// Order the candidates by priority
		ipAddressCandidates.sort(new ValueComparator() {
			@Override
			public int compare(Object o1, Object o2) {
				AddressCandidate ac1 = (AddressCandidate) o1;
				AddressCandidate ac2 = (AddressCandidate) o2;
				return Integer.compare(ac1.getPriority(), ac2.getPriority());
			}
		});
		return ipAddressCandidates;
	}

	@Override
	public String getLocalAddress() {
		return getLocalIpAddress();
	}

	@Override
	public StreamConnection acceptAndOpen() throws IOException {
		// Blocks until a client connects.
		return new SocketConnectionImpl(serverSocket.accept());
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}

	@Override
	public int getLocalPort() {
		return serverSocket.getLocalPort();
	}
}
