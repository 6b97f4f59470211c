/*
 * Unchecked exception that RsaCoreEngine throws when input exceeds the RSA block limits.
 */
package app.crypto2;

public class CryptoException extends RuntimeException {
	public CryptoException(String message) {

	}
}
