/*
 * Adapts Java's HttpURLConnection to the MIDP HttpConnection interface. open() has to be called
 * first, because it creates the underlying connection; until then, and again after close(), the
 * request methods throw IOException. The connected flag records that the request has gone out or
 * that the body stream was requested. Reading the response code or a header connects lazily, and
 * once connected, setRequestProperty() refuses further headers.
 */
package javax.microedition.io.r;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;

import lombok.SneakyThrows;

public class HttpConnectionImpl implements HttpConnection {
	protected HttpURLConnection connection;
	/**
	 * Read through isNetworkAvailable() by open(); when it is false, open() fails with "No
	 * network" before the URL is parsed.
	 */
	protected static boolean networkAvailable = true;
	/**
	 * Becomes true on the first connect, openInputStream() or openOutputStream() call, and stays
	 * true for this object.
	 */
	protected boolean connected = false;

	public static boolean isNetworkAvailable() {
		return networkAvailable;
	}

	@Override
	public void close() {
		if (connection == null) {
			return;
		}
		connection.disconnect();
		// Dropping the reference makes later calls throw IOException and makes a second close()
		// return at once.
		connection = null;
	}

	@Override
	public int getResponseCode() throws IOException {
		if (connection == null) {
			throw new IOException();
		}
		if (!connected) {
			connection.connect();
			connected = true;
		}
		return connection.getResponseCode();
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		if (connection == null) {
			throw new IOException();
		}
		// After the output stream is requested, further header changes are refused by setRequestProperty().
		connected = true;
		return connection.getOutputStream();
	}

	@Override
	public long getLength() {
		// Stays -1 when the header is missing, because parseLong(null) throws and the catch
		// swallows it; a value like "1024" gives 1024.
		long len = -1;
		try {
			len = Long.parseLong(getHeaderField("content-length"));
		} catch (Exception e) {
		}
		return len;
	}

	@Override
	public InputStream openInputStream() throws IOException {
		if (connection == null) {
			throw new IOException();
		}
		connected = true;
		int responseCode = connection.getResponseCode();
		// Any 2xx code, such as 200, reads the normal body; other codes such as 404 read the error
		// body, because HttpURLConnection.getInputStream() throws for error responses.
		if (responseCode >= 200 && responseCode <= 299) {
			return new BufferedInputStream(connection.getInputStream());
		} else {
			return new BufferedInputStream(connection.getErrorStream());
		}
	}

	@Override
	public void setRequestProperty(String field, String value) throws IOException {
		if (connection == null || connected) {
			throw new IOException();
		}
		connection.setRequestProperty(field, value);
	}

	@Override
	public void setRequestMethod(String method) throws IOException {
		if (connection == null) {
			throw new IOException();
		}
		if (method.equals("POST")) {
			// Only "POST" changes anything here; it enables a request body and chunked streaming,
			// where a chunk length of 0 picks the library's default chunk size.
			connection.setDoOutput(true);
			connection.setChunkedStreamingMode(0);
		}
	}

	@Override
	public String getHeaderField(String name) throws IOException {
		if (connection == null) {
			throw new IOException();
		}
		if (!connected) {
			connection.connect();
			connected = true;
		}
		return connection.getHeaderField(name);
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	@SneakyThrows
	public Connection open(String url, int mode, boolean timeouts) {
		// This system property is process-wide, so every open() turns off connection reuse for all
		// HttpURLConnections.
		System.setProperty("http.keepAlive", "false");
		if (!isNetworkAvailable()) {
			throw new IOException("No network");
		}
		URL u;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			throw new IOException(e.toString());
		}
		// Only http and https URLs yield an HttpURLConnection; any other scheme fails on this
		// cast.
		connection = (HttpURLConnection) u.openConnection();
		if (timeouts) {
			// The socket timeout (SO_TIMEOUT) in milliseconds, which is the timeout for
			// waiting for data. A timeout of zero is interpreted as an infinite timeout.
			connection.setConnectTimeout(16000);
			// This gives 16 s to connect and 10 s per read; with timeouts false the library
			// defaults stay in place.
			connection.setReadTimeout(10000);
		}
		connection.setUseCaches(false);
		return this;
	}
}
