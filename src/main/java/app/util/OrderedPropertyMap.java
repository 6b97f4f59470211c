/*
 * Property map that also records keys in first-insertion order, so keys() and the listing methods
 * built on it follow that order.
 */
package app.util;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Special PropertyMap keeping a copy of the insertion order...
 */
public class OrderedPropertyMap extends PropertyMap2 {
	Vector order = new Vector();

	@Override
	public void clear() {
		super.clear();
		order.clear();
	}

	@Override
	public Set keySet() {
		return new HashSet(order);
	}

	@Override
	public Enumeration keys() {
		return order.elements();
	}

	@Override
	public Object put(Object key, Object val) {
		Object old = get(key);
		// Only a key that has no value yet is appended; replacing a value keeps the key's first
		// position.
		if (old == null) {
			old = super.put(key, val);
			order.addElement(key);
		} else {
			old = super.put(key, val);
		}
		return old;
	}

	@Override
	public Object remove(Object k) {
		order.remove(k);
		return super.remove(k);
	}
}
