/*
 * Reads a file through the platform file-connection API. Unless the path ends in "trk", it reopens
 * the file from the start whenever a read reaches end of stream, so the data replays in a loop.
 * reopen owns the FileConnection and its input stream, and closes the previous pair before opening
 * a new one.
 */
package app.gps;

import java.io.IOException;
import java.io.InputStream;

import app.archive.WrappedInputStream;
import app.util.Logger2;
import app.util.TextUtils2;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import shared.onyx.lang.StringTable;

class ReconnectingStream extends WrappedInputStream {
	String url;
	FileConnection f = null;
	InputStream in2 = null;
	boolean reopenOnEnd = true;

	ReconnectingStream(String dir) throws IOException {
		reopenOnEnd = !dir.endsWith("trk");
		setStream(reopen(dir));
	}

	private InputStream reopen(String dir) throws IOException {
		if (in2 != null) {
			in2.close();
		}
		if (f != null) {
			f.close();
		}

		// If the file does not exist, this throws an IOException whose text comes from a string
		// table, with the path substituted in.
		if ((f = (FileConnection) Connector.open(dir,
				Connector.READ)).exists() == false) {
			throw new IOException(TextUtils2.substitute(StringTable.R, new String[]{dir}));
		}

		in2 = f.openInputStream();
		url = dir;
		return in2;
	}

	@Override
	public void close() {
		try {
			stream.close();
			f.close();
		} catch (Exception e) {
			Logger2.errorLine("close failed!\nError: "+e);
		}
	}

	@Override
	public int read() throws IOException {
		int res = super.read();
		if (res < 0 && reopenOnEnd) {
			setStream(reopen(url));
			res = super.read();
		}
		return res;
	}

	@Override
	public int read(byte[] b) throws IOException {
		int res = super.read(b);
		if (res < 0 && reopenOnEnd) {
			setStream(reopen(url));
			res = super.read(b);
		}

		return res;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// Bulk reads go through a 160-byte scratch array, so one call returns at most 160 bytes.
		// Each call then sleeps 300 ms, which paces the data. After a reopen, the read is retried
		// once and copied into the caller's array at off.
		byte[] tmp = new byte[160];
		int res;
		if (len > tmp.length) {
			len = tmp.length;
		}
		res = super.read(tmp, 0, len);
		if (res > 0) {
			System.arraycopy(tmp, 0, b, off, res);
		}

		try{Thread.sleep(300);}catch (Exception e) {}
		
		if (res < 0 && reopenOnEnd) {
			setStream(reopen(url));
			res = super.read(tmp, 0, len);
			if (res > 0) {
				System.arraycopy(tmp, 0, b, off, res);
			}
		}
		return res;
	}
}
