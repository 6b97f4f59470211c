package k.a.service;

/**
 * Receives a token string.
 */
public interface TokenCallback {

	void onToken(String token);

}
