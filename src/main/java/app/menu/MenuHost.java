package app.menu;

/**
 * The host that menu commands run in; it is passed as the key of a KeyValuePair.
 */
public interface MenuHost {
	/**
	 * Returns the path of the named folder, such as "app" or "tracks".
	 */
	String resolveName(String name);
}
