package javax.microedition.io;

import java.io.IOException;

import javax.microedition.io.r.HttpConnectionImpl;

/**
 * Opens http:// and https:// URLs as HttpConnectionImpl.
 */
public class HttpConnectionFactory implements ConnectionFactory {

	@Override
	public String[] getSchemes() {
		// Both schemes map to this one factory once it is registered.
		return new String[] { "http", "https" };
	}

	@Override
	public Connection open(String url, int mode, boolean timeouts) throws IOException {
		// A new implementation object per call; its open result is what the caller gets.
		return new HttpConnectionImpl().open(url, mode, timeouts);
	}
}
