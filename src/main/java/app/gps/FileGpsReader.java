/*
 * Wraps a path as a GpsStream: the constructor keeps the path and hands it to writeLine, which
 * builds the ReconnectingStream that openStream returns and close closes. isReady always reports
 * false and readLine always returns null.
 */
package app.gps;

import java.io.IOException;
import java.io.InputStream;

public class FileGpsReader implements GpsStream {
    private String path = null;
    private InputStream stream = null;

    public FileGpsReader(String uri) throws IOException {
	path = uri;
	// writeLine replaces only the stream, so toString keeps the constructor's path.
	writeLine(path);
    }

    public InputStream openStream() {
	return stream;
    }

    @Override
    public void writeLine(String filePath) throws IOException {
	stream = new ReconnectingStream(filePath);
    }

    public void close() {
	try {
	    stream.close();
	} catch (IOException ex) {
	    // close declares no checked exception, so the IOException leaves unchecked.
	    throw sneakyThrow(ex);
	}
    }

    public String toString() {
	return path;
    }

    @Override
    public boolean isReady() {
	return false;
    }

    @Override
    public String readLine() {
	return null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	throw (T) thrown;
    }

}
