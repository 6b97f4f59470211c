/*
 * Forwards each InputStream call to a delegate set through setStream. Until a delegate is set,
 * forwarded calls fail because stream is null. close() is not overridden, so closing this wrapper
 * leaves the delegate open.
 */
package app.archive;

import java.io.IOException;
import java.io.InputStream;

public class WrappedInputStream extends InputStream {

	@Override
	public int available() throws IOException {
		return stream.available();
	}
protected InputStream stream = null;

	/**
	 * Null is refused so that forwarded calls have a delegate; a later call replaces the stream
	 * without closing the old one.
	 */
	public void setStream(InputStream stm) {
		if (stm == null) {
			throw new RuntimeException("#Inputstream must not be null!");
		} else {
			this.stream = stm;
		}
	}

	@Override
	public synchronized void mark(int readlimit) {
		stream.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		return stream.markSupported();
	}

	@Override
	public int read() throws IOException {
		return stream.read();
	}

	@Override
	public synchronized void reset() throws IOException {
		stream.reset();
	}

	@Override
	public long skip(long n) throws IOException {
		return stream.skip(n);
	}

	@Override
	public int read(byte[] b) throws IOException {
		return stream.read(b);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return stream.read(b, off, len);
	}

}
