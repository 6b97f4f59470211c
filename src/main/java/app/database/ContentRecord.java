/*
 * Holds one row of named values in a HashMap and exposes them as a ValueMap, the type that
 * Database.insert and Database.update accept. The typed put methods box their values, and
 * equality, hashing and toString all follow the map.
 */
package app.database;

import java.util.HashMap;
import java.util.Set;

public final class ContentRecord implements ValueMap {
	
	/**
	 * Keys are used as column names; a later put with the same key replaces the earlier value.
	 */
	private HashMap<String, Object> values;
	
	public ContentRecord() {
		this.values = new HashMap<String, Object>(8);
	}
	
	/**
	 * Uses HashMap equality, so blob entries match only when both records hold the same array
	 * instance.
	 */
	@Override
	public boolean equals(Object value) {
		if (value instanceof ContentRecord) {
			ContentRecord other = (ContentRecord) value;
			return this.values.equals(other.values);
		}
		return false;
	}
	
	public Object get(String key) {
		return this.values.get(key);
	}
	
	public String getString(String key) {
		Object value = this.values.get(key);
		return value != null ? value.toString() : null;
	}
	
	public int hashCode() {
		return this.values.hashCode();
	}

	public Set<String> keySet() {
		return this.values.keySet();
	}
	
	public void putBlob(String key, byte[] value) {
		this.values.put(key, value);
	}
	
	public void putDouble(String key, double value) {
		this.values.put(key, value);
	}

	public void putInt(String key, int value) {
		this.values.put(key, value);
	}

	public void putLong(String key, long value) {
		this.values.put(key, value);
	}

	public void putString(String key, String value) {
		this.values.put(key, value);
	}

	public int size() {
		return this.values.size();
	}
	
	/**
	 * Pairs appear in HashMap iteration order, separated by spaces, e.g. "id=5 name=x"; a blob
	 * prints as the array's default toString.
	 */
	public String toString() {
		StringBuilder result = new StringBuilder();
		for (String key:this.values.keySet()) {
			String value = this.getString(key);
			if (result.length() > 0) {
				result.append(" ");
			}
			result.append(key + "=" + value);
		}
		return result.toString();
	}
	
}
