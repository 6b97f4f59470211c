package app.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/** JSON text read from a byte stream in UTF-8, for ObjectNode to parse. */
public class JsonInputStream {
	private final InputStream input;

	public JsonInputStream(InputStream input) {
		this.input = input;
	}

	/** Reads the stream to its end (without closing it); a read error is thrown unchecked. */
	String readText() {
		try {
			// Decodes as UTF-8 whatever the platform default is; the reader is not closed, so the
			// stream stays open.
			Reader reader = new InputStreamReader(input, "UTF-8");
			StringBuilder text = new StringBuilder();
			char[] buf = new char[4096];
			// Stops at the first read of 0 or less; a Reader returns -1 at the end.
			for (int n; (n = reader.read(buf)) > 0; ) {
				text.append(buf, 0, n);
			}
			return text.toString();
		} catch (IOException e) {
			// The cause is kept so the read error stays visible.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
