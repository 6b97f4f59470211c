/*
 * A yes-or-no test that decides whether a given object is accepted.
 */
package app.core;

public interface Filter<T> {
    boolean accept(T object);
}
