package shared.onyx.web;

import java.io.IOException;

/**
 * A server answer other than HTTP 200, with the body the server sent along.
 */
public class ResponseException extends IOException {
	private final String body;

	/**
	 * The body may be null; messageOf then falls back to the message.
	 */
	public ResponseException(String message, String body) {
		super(message);
		this.body = body;
	}

	/**
	 * The text to tell the user: the server's own answer where there is one, else the message.
	 */
	public static String messageOf(Throwable error) {
		// An empty body counts as none.
		if (error instanceof ResponseException && ((ResponseException) error).body != null
				&& ((ResponseException) error).body.length() > 0)
			return ((ResponseException) error).body;
		// With no message, toString still gives at least the class name.
		return error.getMessage() != null ? error.getMessage() : error.toString();
	}
}
