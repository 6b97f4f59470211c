package app.util;

/**
 * Pulls an int out of an object.
 */
public interface IntExtractor<T> {
    int extract(T t);
}
