package app.util;

/**
 * Provides value of a function computed at call-time.
 */
public interface ValueProvider<R> {
	R getValue();
}
