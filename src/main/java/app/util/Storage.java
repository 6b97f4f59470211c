/*
 * Key-value store of strings with typed reads, a boolean read with a default, and a write that
 * takes options.
 */
package app.util;

public interface Storage {

	String getString(String key);

	boolean contains(String key);

	int getInt(String key);

	boolean getBoolean(String key, boolean defaultValue);

	void putString(String key, String value);

	String keys();

	void putWithCallback(String key, String message, OptionSpec options);

}
