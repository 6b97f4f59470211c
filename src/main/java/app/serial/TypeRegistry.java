package app.serial;

import java.util.HashMap;

/** Converters by type name; put returns the converter it stores. */
class TypeRegistry<V> {
	private final HashMap<String, V> map = new HashMap<String, V>();

	V get(String typeName) {
		return map.get(typeName);
	}

	V put(String typeName, V value) {
		// A later put for the same name replaces the earlier converter.
		map.put(typeName, value);
		return value;
	}
}
