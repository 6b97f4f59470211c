package app.util;

/**
 * Something holding resources that close() gives back.
 */
public interface Releasable {
	void close();
}
