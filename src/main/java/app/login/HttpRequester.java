/*
 * Sends an HTTP POST with the configured headers to one URL and returns or copies the response
 * body. Each public method opens its own connection through openConnection, writes the request
 * body, accepts only status 200 with a known length, and in finally closes the output stream,
 * input stream and connection while swallowing close errors. postStream and sendTo rethrow any
 * failure, checked or not, unchanged through sneakyThrow, so their signatures need no throws
 * clause.
 */
package app.login;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import app.archive.FileOperation;

public class HttpRequester {
	private String url;
	private Hashtable headers = new Hashtable();

	public HttpRequester(String _url, Hashtable _headers) {
		url = _url;
		// Replaces the empty default table, so headers may be null; openConnection then skips
		// them.
		headers = _headers;
	}

	private HttpConnection openConnection(int bodyLength) throws IOException {
		HttpConnection conn = null;
		conn = (HttpConnection)Connector.open(this.url, Connector.READ_WRITE, true);
		conn.setRequestMethod("POST");
		if (headers != null) {
			Enumeration enu = headers.keys();
			while (enu.hasMoreElements()) {
				String key = (String)enu.nextElement();
				conn.setRequestProperty(key, (String)headers.get(key));
			}
		}
		// send and sendTo pass 0, so no Content-Length is set here for them unless the header
		// table carries one.
		if (bodyLength > 0) {
			conn.setRequestProperty("Content-Length", "" + bodyLength);
		}

		return conn;
	}

	public String send(String content) throws IOException {
		HttpConnection conn = null;
		DataInputStream din = null;
		OutputStream out = null;

		try {
			conn = openConnection(0);
			out = conn.openOutputStream();
			out.write(content.getBytes());
			out.flush();
			int httpResponseCode = conn.getResponseCode();
			if (httpResponseCode == HttpConnection.HTTP_OK) {
				int len = (int)conn.getLength();
				// A length of 0 returns an empty string; an unknown length, reported as -1, fails.
				if (len >= 0) {
					din = conn.openDataInputStream();
					byte[] data = new byte[len];
					din.readFully(data);
					// The body is read fully into a buffer of exactly len bytes and decoded as
					// UTF-8.
					return new String(data, "UTF-8");
				} else {
					throw new IOException("Length not specified! " + len);
				}
			} else {
				throw new IOException("HTTP response code: " + httpResponseCode);
			}
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch(Exception e) {
				}
			}
			if (din != null) {
				try {
					din.close();
				} catch(Exception e) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch(Exception e) {
				}
			}
		}
	}

	public String postStream(InputStream inputStream, int contentLength) {
		HttpConnection conn = null;
		DataInputStream din = null;
		OutputStream out = null;
		try {
			conn = openConnection(contentLength);
			out = conn.openOutputStream();

			FileOperation.transfer(inputStream, out);

			int code = conn.getResponseCode();
			if (code != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP response code: " + code);
			}
			int len = (int)conn.getLength();
			// Unlike send, an empty body (len 0) fails here too, and the bytes are decoded with
			// the platform default charset.
			if (len > 0) {
				din = conn.openDataInputStream();
				byte[] data = new byte[len];
				din.readFully(data);
				return new String(data);
			} else {
				throw new IOException("Length not specified! " + len);
			}

		} catch(Exception e) {
			// passed on unchecked, the signature declares no exception
			throw HttpRequester.<RuntimeException>sneakyThrow(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch(Exception e) {
				}
			}
			if (din != null) {
				try {
					din.close();
				} catch(Exception e) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch(Exception e) {
				}
			}
		}
	}

	public void sendTo(String content, OutputStream out) {
		HttpConnection conn = null;
		DataInputStream din = null;
		OutputStream httpOut = null;

		try {
			conn = openConnection(0);
			httpOut = conn.openOutputStream();
			httpOut.write(content.getBytes());
			int httpResponseCode = conn.getResponseCode();
			if (httpResponseCode == HttpConnection.HTTP_OK) {
				int len = (int)conn.getLength();
				if (len >= 0) {
					din = conn.openDataInputStream();
					// The response is copied into the caller's stream, which is neither closed nor
					// flushed here; the caller owns it.
					FileOperation.transfer(din, out);
				} else {
					throw new IOException("Length not specified! " + len + " Url: " + this.url);
				}
			} else {
				throw new IOException("HTTP response code: " + httpResponseCode + " Url: " + this.url);
			}
		} catch(Exception e) {
			// passed on unchecked, the signature declares no exception
			throw HttpRequester.<RuntimeException>sneakyThrow(e);
		} finally {
			if (httpOut != null) {
				try {
					httpOut.close();
				} catch(Exception e) {
				}
			}
			if (din != null) {
				try {
					din.close();
				} catch(Exception e) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch(Exception e) {
				}
			}
		}
	}

	/**
	 * The cast to T is erased at run time, so the original throwable is rethrown without wrapping;
	 * the RuntimeException return type only lets callers write throw, and the method never returns
	 * normally.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T)thrown;
	}

}
