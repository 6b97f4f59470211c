package app.util;

import app.filter.Filter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

/**
 * Static helpers on arrays and lists.
 */
public final class CollectionUtils {

	private CollectionUtils() {
	}

	public static <T> ObjectList<T> asList(T[] items) {
		return new ObjectList<T>(items);
	}

	public static <T> ObjectList<T> toList(T[] items) {
		// Same as asList.
		return new ObjectList<T>(items);
	}

	public static <T> ObjectList<T> fromSet(Set<T> items) {
		return new ObjectList<T>(items);
	}

	/** The values, in list order. */
	public static <T> Vector<T> toVector(ObjectList<NamedValue<T>> items) {
		// Presized to the item count.
		Vector<T> ret = new Vector<T>(items.size());
		for (NamedValue<T> item : items)
			ret.addElement(item.getValue());
		return ret;
	}

	/** Sorts by name, ascending. */
	public static <T> void sort(ObjectList<NamedValue<T>> items) {
		items.sort(new ValueComparator() {
			@Override
			public int compare(Object o1, Object o2) {
				// Names must not be null; compareTo is case-sensitive, so "B" sorts before "a".
				return ((NamedValue<?>) o1).getName().compareTo(((NamedValue<?>) o2).getName());
			}
		});
	}

	public static String[] toStringArray(Object[] items) {
		String[] ret = new String[items.length];
		for (int i = 0; i < items.length; i++)
			ret[i] = String.valueOf(items[i]);
		return ret;
	}

	public static int[] toIntArray(Collection<Integer> items) {
		int[] ret = new int[items.size()];
		int i = 0;
		for (Integer item : items)
			ret[i++] = item;
		return ret;
	}

	public static long[] toLongArray(Collection<Long> items) {
		long[] ret = new long[items.size()];
		int i = 0;
		// A null element throws NullPointerException on unboxing.
		for (Long item : items)
			ret[i++] = item;
		return ret;
	}

	public static boolean contains(int[] values, int value) {
		for (int v : values)
			if (v == value)
				return true;
		return false;
	}

	public static boolean containsInt(int[] values, int value) {
		// Same as contains(int[], int).
		return contains(values, value);
	}

	public static boolean contains(Object[] values, Object value) {
		return indexOf(values, value) >= 0;
	}

	public static int indexOfString(String[] values, String value) {
		// -1 when absent; null matches a null element.
		return indexOf(values, value);
	}

	private static int indexOf(Object[] values, Object value) {
		for (int i = 0; i < values.length; i++)
			if (Objects.equals(values[i], value))
				return i;
		return -1;
	}

	/** True for null or no elements. */
	public static boolean isEmpty(Collection<?> items) {
		return items == null || items.isEmpty();
	}

	/** Same elements in the same order; two nulls are equal. */
	public static boolean listsEqual(List<?> a, List<?> b) {
		// List.equals compares element by element, in order.
		return Objects.equals(a, b);
	}

	/** Same members, order and repeats left aside; null equals only null. */
	public static boolean sameElements(Object[] a, Object[] b) {
		if (a == null || b == null)
			return a == b;
		// For example, {a, a, b} and {b, a} count as the same.
		return sameContents(Arrays.asList(a), Arrays.asList(b));
	}

	public static boolean sameContents(Collection<?> a, Collection<?> b) {
		// Repeats are ignored: [a, a, b] matches [a, b, b]. Each containsAll scans the other
		// collection, so the cost grows with the product of the sizes.
		return a.containsAll(b) && b.containsAll(a);
	}

	/**
	 * Repeats are ignored; a null array throws NullPointerException.
	 */
	public static boolean sameContents(int[] a, int[] b) {
		for (int v : a)
			if (!contains(b, v))
				return false;
		for (int v : b)
			if (!contains(a, v))
				return false;
		return true;
	}

	public static boolean equalsAsSets(Collection<?> a, Collection<?> b) {
		// Like sameContents, but through hash sets, so equal elements need equal hashCode.
		return new HashSet<Object>(a).equals(new HashSet<Object>(b));
	}

	public static <T> ObjectList<T> filter(ObjectList<T> items, Filter<? super T> filter) {
		return items.filter(filter);
	}

	/** Maps each item in order; with skipNulls, null results are left out. */
	public static <T, R> ObjectList<R> mapToList(T[] items, boolean skipNulls, Mapper<T, R> mapper) {
		ObjectList<R> ret = new ObjectList<R>(items.length);
		for (T item : items) {
			R r = mapper.map(item);
			// Without skipNulls the result holds one entry per item.
			if (r != null || !skipNulls)
				ret.add(r);
		}
		return ret;
	}

	/** Applies action(result, item) to each item in order and returns result. */
	public static <T, E> T reduce(T result, Iterable<E> items, PairAction<T, E> action) {
		// action changes result in place; the same object is returned.
		for (E item : items)
			action.accept(result, item);
		return result;
	}

	/**
	 * Groups the items by their key, groups and items in the order first met.
	 */
	public static <E, K> ObjectList<KeyedGroup<E, K>> groupBy(Iterable<E> items, Converter<E, K> key) {
		// LinkedHashMap keeps the order in which keys are first met; a null key forms its own
		// group.
		Map<K, KeyedGroup<E, K>> groups = new LinkedHashMap<K, KeyedGroup<E, K>>();
		for (E item : items) {
			K k = key.convert(item);
			KeyedGroup<E, K> group = groups.get(k);
			if (group == null)
				groups.put(k, group = new KeyedGroup<E, K>(k));
			group.items.add(item);
		}
		// Groups come out in the order their keys were first met.
		return new ObjectList<KeyedGroup<E, K>>(groups.values());
	}

	/** Sorts the items inside each group. */
	public static <E, K> void sortGroups(ObjectList<KeyedGroup<E, K>> groups, ValueComparator comparator) {
		for (KeyedGroup<E, K> group : groups)
			group.items.sort(comparator);
	}

	/**
	 * Keeps the first item of each key, in order, and hands each later item of that key to
	 * merge.accept(first, later).
	 */
	public static <T, K> ObjectList<T> mergeBy(Iterable<T> items, Converter<T, K> key, PairAction<T, T> merge) {
		Map<K, T> firsts = new LinkedHashMap<K, T>();
		for (T item : items) {
			K k = key.convert(item);
			T first = firsts.get(k);
			// A null item counts as not yet seen, so the next item with that key takes its place.
			if (first == null)
				firsts.put(k, item);
			else
				merge.accept(first, item);
		}
		return new ObjectList<T>(firsts.values());
	}

	public static String join(String[] parts, String separator) {
		return joinWith(Arrays.asList(parts), separator);
	}

	public static String joinWith(Iterable<?> parts, String separator) {
		StringBuilder sb = new StringBuilder();
		// No separator before the first part; an empty list gives "".
		String sep = "";
		for (Object part : parts) {
			// A null part is written as "null".
			sb.append(sep).append(part);
			sep = separator;
		}
		return sb.toString();
	}

	/** Splits at each separator and converts every part to type (see ValueConverter). */
	public static <T> ObjectList<T> split(String text, char separator, Class<T> type) throws Exception {
		ObjectList<T> ret = new ObjectList<T>();
		int start = 0;
		// i runs up to the length so the last part is converted too: "a,,b" gives three parts with
		// an empty middle one, "" gives one empty part, and a trailing separator gives a trailing
		// empty part.
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == separator) {
				// A conversion failure ends the split and is thrown.
				ret.add(ValueConverter.<T>convert(text.substring(start, i), type));
				start = i + 1;
			}
		}
		return ret;
	}
}
