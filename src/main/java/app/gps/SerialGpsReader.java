/*
 * Reads text lines from a serial port opened with the Java ME Connector API. When autoStart is
 * set, a start command is sent after opening and a stop command before closing. openPort opens the
 * connection, then its input and output streams. If a later step fails, it closes what the earlier
 * steps opened and leaves port null.
 */
package app.gps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import app.archive.LineReader;
import app.util.Logger2;
import fendelor.apps.common.AppContext;

public class SerialGpsReader implements GpsStream {
    String portName = null;
    /**
     * Counts consecutive null lines from readLine; any non-null line resets it.
     */
    int emptyReads;
    InputStream input = null;
    OutputStream output = null;
    LineReader lineReader = null;
    javax.microedition.io.CommConnection port;
    boolean autoStart = false;

    public SerialGpsReader(final String url, boolean autoStart) {
	portName = url;
	this.autoStart = autoStart;
	// The start command is sent only if the port opened and autoStart is set.
	if (openPort() && this.autoStart)
	    sendStart();
    }

    private boolean openPort() {
	try {
	    port = (javax.microedition.io.CommConnection) javax.microedition.io.Connector.open(portName);
	} catch (Exception ex) {
	    port = null;
	    Logger2.errorLine("Unable to open port \"" + portName + "\" " + ex);
	    return false;
	}

	try {
	    input = port.openInputStream();
	    lineReader = new LineReader(new InputStreamReader(input), 160);
	} catch (Exception ex) {
	    input = null;
	    try {
		port.close();
	    } catch (Exception ex1) {
	    } finally {
		port = null;
	    }
	    Logger2.errorLine("Unable to open input stream");
	    return false;
	}

	try {
	    output = port.openOutputStream();
	    return true;
	} catch (Exception ex) {
	    output = null;
	    try {
		input.close();
	    } catch (Exception ex1) {
	    } finally {
		input = null;
	    }
	    try {
		port.close();
	    } catch (Exception ex1) {
	    } finally {
		port = null;
	    }
	    Logger2.errorLine("Unable to open output stream");
	    return false;
	}
    }

    private boolean sendStart() {
	try {
	    output.write("$STA\r\n".getBytes());
	    output.flush();
	    return true;
	} catch (Exception ex) {
	    Logger2.errorLine("Unable to send start command");
	    return false;
	}
    }

    private boolean sendStop() {
	try {
	    output.write("$STO\r\n".getBytes());
	    output.flush();
	    return true;
	} catch (Exception ex) {
	    Logger2.errorLine("Unable to send stop command");
	    return false;
	}
    }

    @Override
    public InputStream openStream() {
	return input;
    }

    @Override
    public void writeLine(String portName) {
	this.portName = portName;
	if (openPort())
	    sendStart();
    }

    @Override
    public void close() {
	try {
	    // Stop is sent only while the port is open and autoStart is set. Each step swallows its
	    // own failure, so later steps still run.
	    if (port != null && autoStart)
		sendStop();
	} catch (Exception ignored) {
	}
	try {
	    if (input != null)
		input.close();
	} catch (Exception ignored) {
	}
	try {
	    if (output != null)
		output.close();
	} catch (Exception ignored) {
	}
	try {
	    if (port != null)
		port.close();
	} catch (Exception ignored) {
	}
	input = null;
	output = null;
	port = null;
	AppContext.init();
    }

    public String readLine() throws IOException {
	if (lineReader == null)
	    throw new IOException("Port \"" + portName + "\" is not open");
	String v = lineReader.readLine();
	// For the first 19 empty reads in a row, null is returned to the caller.
	if (v == null) {
	    // Give up after 20 empty reads in a row.
	    if (++emptyReads == 20)
		throw new IOException("Comm IO reached!");
	} else
	    emptyReads = 0;
	return v;
    }

    public String toString() {
	return portName;
    }

    @Override
    public boolean isReady() {
	return true;
    }

}
