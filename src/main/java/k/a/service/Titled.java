/*
 * Anything that can supply a title.
 */
package k.a.service;

public interface Titled {
	String getTitle();
}
