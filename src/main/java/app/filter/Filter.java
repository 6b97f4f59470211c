package app.filter;

/**
 * Interface to a filter
 * 
 * @param <T> the type this filter filters
 */
public interface Filter<T> {
	/**
	 * Tests whether the given object can pass this filter
	 * 
	 * @param item object to test
	 * @return true if the object passes, false otherwise
	 */
	public boolean test(T item);
}
