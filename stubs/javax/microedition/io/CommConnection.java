// Stand-in: the serial port connection of the MIDP API (comm: URLs). This host has no serial
// port, so no factory for "comm" is registered and Connector.open("comm:...") fails with an
// IOException, which SerialGpsReader reports as "Unable to open port".
package javax.microedition.io;

public interface CommConnection extends StreamConnection {
}
