package javax.microedition.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection with an input and an output stream.
 */
public interface StreamConnection extends Connection {

	InputStream openInputStream() throws IOException;

	/**
	 * The input stream wrapped for reading Java primitive types.
	 */
	DataInputStream openDataInputStream() throws IOException;

	/**
	 * Bytes written here go to the other end.
	 */
	OutputStream openOutputStream() throws IOException;
}
