package app.parse;

/**
 * Unchecked exception wrapping a cause
 * 
 */
public class DecodeException extends RuntimeException {
	/**
	 * Being unchecked, it need not be declared by throwing methods.
	 */
	public DecodeException (String message, Throwable cause) {
		super(message, cause);
	}
}
