/*
 * A choice list that shows a text label for each object and maps the row index returned by
 * appendItem back to that object, so selection can be read and set as objects rather than labels.
 */
package shared.onyx.microedition.lcdui;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import app.ui.ChoiceItem;
import app.util.Named;
import app.util.ObjectUtils;

public class ObjectList extends ChoiceItem {
	private Hashtable<Integer, Object> itemsByIndex = new Hashtable<Integer, Object>();

	private String toKey(Object obj) {
		if (obj == null) {
			return "";
		} else if (obj instanceof Named) {
			return ((Named) obj).getName();
		} else {
			return obj.toString();
		}
	}

	public ObjectList(String title) {
		super(title, 4);
	}

	public void addItem(Object object) {
		int index = appendItem(toKey(object), null);
		itemsByIndex.put(index, object);
	}

	public <T> void addCollection(Collection<T> collection) {
		for (T object : collection) {
			addItem(object);
		}
	}

	public <T> void addArray(T[] array) {
		for (T object : array) {
			addItem(object);
		}
	}

	public Object getSelectedItem() {
		int index = getSelectedIndex();
		// A row index with no mapped object yields null from the table.
		return itemsByIndex.get(index);
	}

	public void selectItem(Object item) {
		if (item == null) {
			return;
		}
		Enumeration<Integer> keys = itemsByIndex.keys();
		// Hashtable key order is unspecified, so if several rows hold equal objects, any one of
		// them may be selected; no match leaves the selection unchanged.
		while (keys.hasMoreElements()) {
			Integer index = keys.nextElement();
			if (ObjectUtils.equal(itemsByIndex.get(index), item)) {
				setSelected(index, true);
				break;
			}
		}
	}

	public ObjectList(String title, Object[] items) {
		super(title, 4);
		for (Object item : items) {
			addItem(item);
		}
	}

	public ObjectList(String string, Iterable<Object> nodes) {
		super(string, 4);
		Iterator<Object> iterator = nodes.iterator();
		while (iterator.hasNext()) {
			addItem(iterator.next());
		}
	}
}
