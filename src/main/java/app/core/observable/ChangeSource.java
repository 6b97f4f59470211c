/*
 * Lets callers register and unregister listeners for changes of one value type.
 */
package app.core.observable;

/**
 * ChangeSource
 *
 */
public interface ChangeSource<TChangedValue> {
    void removeListener(ChangeListener<TChangedValue> ascentListener);

    void addListener(ChangeListener<TChangedValue> ascentListener);
}
