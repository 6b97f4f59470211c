package app.serial;

import org.json.JSONArray;

/** A JSON array over org.json's JSONArray; see ObjectNode. */
public class ArrayNode {
	final JSONArray json;

	public ArrayNode() {
		this(new JSONArray());
	}

	public ArrayNode(final String text) {
		// Bad JSON text is thrown as IllegalArgumentException.
		this(ObjectNode.call(() -> new JSONArray(text)));
	}

	ArrayNode(JSONArray json) {
		this.json = json;
	}

	/** Appends value (a String, number, Boolean, ObjectNode or ArrayNode). */
	public void add(Object value) {
		json.put(ObjectNode.unwrap(value));
	}

	public int size() {
		return json.length();
	}

	/**
	 * Same as size.
	 */
	public int length() {
		return json.length();
	}

	/**
	 * Same as getObject.
	 */
	public ObjectNode get(int index) {
		return getObject(index);
	}

	public ObjectNode getObject(final int index) {
		// The node wraps the stored object, so changes made through it show in this array.
		return new ObjectNode(ObjectNode.call(() -> json.getJSONObject(index)));
	}

	public String getString(int index) {
		// Null for JSON null or an index out of range; a number or boolean comes back as its text.
		return json.isNull(index) ? null : json.optString(index);
	}

	public int getInt(final int index) {
		// A missing index or a value that cannot be converted throws IllegalArgumentException.
		return ObjectNode.call(() -> json.getInt(index));
	}

	public long getLong(final int index) {
		return ObjectNode.call(() -> json.getLong(index));
	}

	public double getDouble(final int index) {
		return ObjectNode.call(() -> json.getDouble(index));
	}

	public boolean getBoolean(final int index) {
		return ObjectNode.call(() -> json.getBoolean(index));
	}
}
