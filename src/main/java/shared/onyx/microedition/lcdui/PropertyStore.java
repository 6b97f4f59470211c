/*
 * String key-value store; CollapsibleGroup keeps its collapsed flag in one.
 */
package shared.onyx.microedition.lcdui;

public interface PropertyStore {
	String getValue(String key);
	void putValue(String key, String value);
}
