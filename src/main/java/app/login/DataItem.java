package app.login;

/**
 * One keyed entry of a DataList with a primary and a secondary flag, written "key:ps" (the letters
 * only for the flags that are set; "key" alone when none is).
 */
public class DataItem {
	public static final DataItem DEFAULT = new DataItem("default", false, false);

	private final String key;
	private final boolean primary;
	private final boolean secondary;

	private DataItem(String key, boolean primary, boolean secondary) {
		this.key = key;
		this.primary = primary;
		this.secondary = secondary;
	}

	/**
	 * A blank text has no key and gives null.
	 */
	public static DataItem parse(String text) {
		// text must not be null.
		int colon = text.indexOf(':');
		// Without a colon the whole text is the key; the key is trimmed, the flags are not.
		String key = (colon < 0 ? text : text.substring(0, colon)).trim();
		if (key.length() == 0)
			return null;
		String flags = colon < 0 ? "" : text.substring(colon + 1);
		// Flags are read by which letters are present, in any order: "k:sp" equals "k:ps"; other
		// letters are ignored.
		return new DataItem(key, flags.indexOf('p') >= 0, flags.indexOf('s') >= 0);
	}

	public String getKey() {
		return key;
	}

	public boolean isSet() {
		return primary || secondary;
	}

	/**
	 * A flag is set in the result when it is set in either item; null leaves this item as it is.
	 */
	public DataItem merge(DataItem other) {
		return other == null ? this : new DataItem(key, primary || other.primary, secondary || other.secondary);
	}

	public String serialize() {
		// For example, key "a" with only secondary set gives "a:s".
		return isSet() ? key + ":" + (primary ? "p" : "") + (secondary ? "s" : "") : key;
	}

	public DataItem toPrimary() {
		return new DataItem(key, primary, false);
	}

	public DataItem toSecondary() {
		return new DataItem(key, false, secondary);
	}
}
