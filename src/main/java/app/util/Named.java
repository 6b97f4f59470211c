package app.util;

/**
 * An object that has a name.
 */
public interface Named {
	String getName();
}
