/*
 * Single-method mapping from an input value to a result.
 */
package app.util;

public interface Mapper<T, R> {
    R map(T input);
}
