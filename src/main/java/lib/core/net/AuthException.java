package lib.core.net;

import java.io.IOException;

/**
 * The server refused the request for want of a valid login.
 */
public class AuthException extends IOException {
	/**
	 * An IOException subtype, so plain IOException handlers catch it as well.
	 */
	public AuthException(String message) {
		super(message);
	}
}
