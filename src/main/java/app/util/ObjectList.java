package app.util;

import app.filter.Filter;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

/**
 * Growable list of the app: a Vector with the short names its callers use. The backing array
 * (getArray and its aliases) holds the elements in its first size() slots.
 */
public class ObjectList<T> extends Vector<T> {

	public ObjectList() {
	}

	public ObjectList(int capacity) {
		super(capacity);
	}

	public ObjectList(Collection<? extends T> items) {
		super(items);
	}

	/**
	 * Sized to the array first so the additions never grow the backing array; a null array throws.
	 */
	public ObjectList(T[] items) {
		super(items.length);
		Collections.addAll(this, items);
	}

	public void append(T item) {
		addElement(item);
	}

	public void addItem(T item) {
		addElement(item);
	}

	public void appendItem(T item) {
		addElement(item);
	}

	public void put(T item) {
		addElement(item);
	}

	public void appendAll(Collection<? extends T> items) {
		addAll(items);
	}

	public void insert(T item, int index) {
		insertElementAt(item, index);
	}

	public void insertAt(T item, int index) {
		insertElementAt(item, index);
	}

	public void insertItemAt(T item, int index) {
		insertElementAt(item, index);
	}

	public boolean containsItem(Object item) {
		return contains(item);
	}

	/** Removes the first equal element; true when one was found. */
	public boolean removeItem(Object item) {
		return removeElement(item);
	}

	/** Removes the first equal element and returns the stored one, or null. */
	public synchronized T removeAndGet(Object item) {
		// Synchronized so no other thread can shift index i between the lookup and the removal.
		int i = indexOf(item);
		return i < 0 ? null : remove(i);
	}

	public void removeAt(int index) {
		removeElementAt(index);
	}

	public void removeItemAt(int index) {
		removeElementAt(index);
	}

	/** Drops the element at index and all after it. */
	public void removeFrom(int index) {
		// A larger index pads the list with nulls; a negative one throws.
		setSize(index);
	}

	public synchronized T removeLast() {
		// Throws on an empty list, unlike last(), which gives null.
		return remove(elementCount - 1);
	}

	public void clearAll() {
		removeAllElements();
	}

	public void clearItems() {
		removeAllElements();
	}

	public void reset() {
		removeAllElements();
	}

	/** Drops null elements and shrinks the backing array to size(), so rawArray() holds only the elements. */
	public synchronized void compact() {
		removeIf(java.util.Objects::isNull);
		trimToSize();
	}

	/** First element, or null when empty. */
	public synchronized T first() {
		return elementCount == 0 ? null : elementAt(0);
	}

	/** Last element, or null when empty. */
	public synchronized T last() {
		return elementCount == 0 ? null : elementAt(elementCount - 1);
	}

	/** The backing array; only its first size() slots are elements. */
	public Object[] getArray() {
		// Not a copy: writes show in the list, and the list swaps in a new array when it grows.
		return elementData;
	}

	public Object[] items() {
		return elementData;
	}

	public Object[] getElements() {
		return elementData;
	}

	public Object[] getItems() {
		return elementData;
	}

	public Object[] rawArray() {
		return elementData;
	}

	public Object[] toObjectArray() {
		// A copy of exactly size() elements, unlike getArray.
		return toArray();
	}

	public int startIndex() {
		return 0;
	}

	public T getAt(int start, int index) {
		// start is simply added to index; startIndex() is always 0.
		return elementAt(start + index);
	}

	/** A new list of the elements from index from to index to, both included. */
	public synchronized ObjectList<T> range(int from, int to) {
		// to is inclusive, so range(1, 3) copies three elements, at indices 1, 2 and 3.
		return new ObjectList<T>(subList(from, to + 1));
	}

	/** The same list under another element type. */
	@SuppressWarnings("unchecked")
	public <U> ObjectList<U> cast() {
		// No copy and no check: an element of another type fails only where it is read as U.
		return (ObjectList<U>) this;
	}

	/** A copy under another element type. */
	@SuppressWarnings("unchecked")
	public <U> ObjectList<U> toList() {
		return new ObjectList<U>((Collection<U>) this);
	}

	/** A new list of the elements that pass the filter, in order. */
	public synchronized ObjectList<T> filter(Filter<? super T> f) {
		ObjectList<T> ret = new ObjectList<T>();
		// Iterates under this list's lock, so another thread's change cannot interleave.
		for (T item : this)
			if (f.test(item))
				ret.addElement(item);
		return ret;
	}

	public synchronized void reverse() {
		Collections.reverse(this);
	}

	/** Sorts by natural order; elements that have none (map menu entries) by their text. */
	public void sort() {
		// Null elements throw NullPointerException; compareTo gets the other element as it is.
		super.sort((a, b) -> a instanceof Comparable ? ((Comparable) a).compareTo(b) : a.toString().compareTo(b.toString()));
	}

	/** Stable sort, ascending as the comparator says. */
	public void sort(ValueComparator c) {
		super.sort(c::compare);
	}

	/** A sorted copy; this list keeps its order. */
	public synchronized ObjectList<T> sorted(ValueComparator c) {
		ObjectList<T> ret = new ObjectList<T>(this);
		ret.sort(c);
		return ret;
	}

	public void sortBy(ValueComparator c) {
		sort(c);
	}

	public void sortWith(ValueComparator c) {
		sort(c);
	}
}
