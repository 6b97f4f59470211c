package javax.microedition.io;

import java.io.IOException;

/**
 * Opens the connections of some URL schemes; registered with Connector.register.
 */
public interface ConnectionFactory {

	/** The schemes handled, lower case, without ':'. */
	String[] getSchemes();

	/**
	 * mode carries Connector's READ and WRITE bits.
	 */
	Connection open(String url, int mode, boolean timeouts) throws IOException;
}
