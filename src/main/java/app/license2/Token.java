package app.license2;

/**
 * Receives the text that adding a licence produced (e.g. the plugins it activated).
 */
public class Token {
	/**
	 * Filled in by the callee; null until it is set.
	 */
	public String value;
}
