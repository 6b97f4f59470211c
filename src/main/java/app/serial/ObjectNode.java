package app.serial;

import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object over org.json's JSONObject. Nested objects and arrays come back as nodes sharing
 * the same data. Parse and type errors are thrown unchecked; getString gives null for a missing
 * or null value. put marks the node as modified.
 */
public class ObjectNode {
	final JSONObject json;
	private boolean modified;

	public ObjectNode() {
		this(new JSONObject());
	}

	public ObjectNode(final String text) {
		this(call(() -> new JSONObject(text)));
	}

	public ObjectNode(JsonInputStream input) {
		// The whole stream is read before parsing.
		this(input.readText());
	}

	ObjectNode(JSONObject json) {
		this.json = json;
	}

	interface Get<T> {
		T get() throws JSONException;
	}

	/** Runs get, throwing its JSONException as an IllegalArgumentException. */
	static <T> T call(Get<T> get) {
		try {
			return get.get();
		} catch (JSONException e) {
			// The cause is kept so the JSON error stays visible.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/** The org.json value for a node; other values as they are. */
	static Object unwrap(Object value) {
		// The wrapped JSON itself is stored, so later changes through the node show in the parent.
		return value instanceof ObjectNode ? ((ObjectNode) value).json
				: value instanceof ArrayNode ? ((ArrayNode) value).json : value;
	}

	/** Sets key to value (a String, number, Boolean, ObjectNode or ArrayNode); null removes key. */
	public void put(final String key, final Object value) {
		call(() -> json.put(key, unwrap(value)));
		// Set only after a put that did not throw.
		modified = true;
	}

	public void putBoolean(String key, boolean value) {
		put(key, Boolean.valueOf(value));
	}

	public boolean has(String key) {
		return json.has(key);
	}

	/** True when key is missing or holds JSON null. */
	public boolean isNull(String key) {
		return json.isNull(key);
	}

	@SuppressWarnings("unchecked")
	public Iterator<Object> keys() {
		// Double cast because JSONObject.keys gives string keys as Iterator<String>.
		return (Iterator<Object>) (Iterator<?>) json.keys();
	}

	public String getString(String key) {
		// Null when missing or JSON null; other types come back as their text.
		return json.isNull(key) ? null : json.optString(key);
	}

	public int getInt(final String key) {
		// A missing key or a value that cannot be converted throws IllegalArgumentException.
		return call(() -> json.getInt(key));
	}

	public long getLong(final String key) {
		return call(() -> json.getLong(key));
	}

	public double getDouble(final String key) {
		return call(() -> json.getDouble(key));
	}

	public boolean getBoolean(final String key) {
		return call(() -> json.getBoolean(key));
	}

	public ObjectNode getObject(final String key) {
		// The child shares data with this node, but its own modified flag starts false, and
		// changes through it do not mark this node.
		return new ObjectNode(call(() -> json.getJSONObject(key)));
	}

	public ArrayNode getArray(final String key) {
		return new ArrayNode(call(() -> json.getJSONArray(key)));
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/** The JSON text, indented by indentSpaces per level. */
	public String serialize(final int indentSpaces) {
		// toString(int) declares JSONException, hence call.
		return call(() -> json.toString(indentSpaces));
	}

	/** The JSON text on one line. */
	@Override
	public String toString() {
		return json.toString();
	}
}
