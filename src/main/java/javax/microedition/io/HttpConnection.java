package javax.microedition.io;

import java.io.IOException;

/**
 * HTTP request/response over a stream connection; headers are set before the request is sent.
 */
public interface HttpConnection extends StreamConnection {

	String GET = "GET";

	int HTTP_OK = 200;

	/**
	 * The status line's code; HTTP_OK (200) marks success.
	 */
	int getResponseCode() throws IOException;

	/** The content-length header, or -1 when it is unknown. */
	long getLength();

	/**
	 * field and value become one request header.
	 */
	void setRequestProperty(String field, String value) throws IOException;

	void setRequestMethod(String method) throws IOException;

	String getHeaderField(String name) throws IOException;
}
