package app.util;

/**
 * Holder of one value; its text form is the value's.
 */
public class ValueEntry<T> {
    public T value;

    public String toString() {
        // A null value prints as "null".
        return String.valueOf(value);
    }
}
