/*
 * Declares a single compare method over two objects that returns an int.
 */
package app.util;

public interface ValueComparator {
	int compare(Object o1, Object o2);
}
