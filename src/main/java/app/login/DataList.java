/*
 * Holds an ordered list of DataItem entries that parse builds from a comma-separated string and
 * serialize writes back with the same separator. merge, toPrimary and toSecondary each return a
 * new list and leave this one unchanged, except merge with a null argument, which returns this.
 */
package app.login;

import java.util.HashMap;
import java.util.Map;

import app.util.ObjectList;
import app.util.TextUtils2;

public class DataList {
	public static final DataList EMPTY = new DataList();
	private ObjectList<DataItem> items = new ObjectList<DataItem>();

	public static DataList parse(String listString) {
		// Null or empty input yields null, not EMPTY, so callers must handle a null list.
		if (listString == null || listString.length() == 0)
			return null;

		// split items
		DataList list = new DataList();
		String[] parts = TextUtils2.splitString(listString, ',', 'c');
		for (String part : parts) {
			// Items for which DataItem.parse returns null are dropped by add.
			list.add(DataItem.parse(part));
		}
		return list;
	}

	public DataList() {
	}

	private Map<String, DataItem> indexByKey() {
		HashMap<String, DataItem> map = new HashMap<String, DataItem>();
		for (DataItem item : items) {
			// On duplicate keys the later item overwrites the earlier one in the map.
			map.put(item.getKey(), item);
		}

		return map;
	}

	public DataList add(DataItem item) {
		if (item != null) {
			items.add(item);
		}
		return this;
	}

	public DataItem[] toArray() {
		DataItem[] array = new DataItem[items.size()];
		items.toArray(array);
		return array;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public boolean allClear() {
		if (items == null)
			return true;

		for (DataItem item : items) {
			if (item.isSet()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Merges items with the same key; items only found in the secondary list are appended.
	 */
	public DataList merge(DataList secondary) {
		if (secondary == null)
			return this;

		// The index is a new map, so removing matched keys leaves secondary untouched; leftover
		// values are appended in HashMap iteration order, not in secondary's order.
		Map<String, DataItem> index = secondary.indexByKey();
		DataList list = new DataList();

		// merge each own item with the secondary item of the same key
		for (DataItem item : items) {
			// If this list repeats a key, the first occurrence removes it from the index, so later
			// ones are merged with null.
			list.add(item.merge(index.get(item.getKey())));
			index.remove(item.getKey());
		}

		// add all remaining
		list.items.addAll(index.values());

		return list;
	}

	public String serialize() {
		StringBuilder b = new StringBuilder();
		for (DataItem item : items) {
			if (b.length() > 0)
				b.append(',');

			b.append(item.serialize());
		}

		return b.toString();
	}

	public DataList toPrimary() {
		DataList result = new DataList();
		for (DataItem item : toArray()) {
			result.add(item.toPrimary());
		}
		return result;
	}

	public DataList toSecondary() {
		DataList result = new DataList();
		for (DataItem item : toArray()) {
			result.add(item.toSecondary());
		}
		return result;
	}

	public String toString() {
		return serialize();
	}

}
