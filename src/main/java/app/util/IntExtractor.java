package app.util;

/**
 * Adds an item and returns its index.
 */
public interface IntExtractor<T> {
    int addItem(T t);
}
