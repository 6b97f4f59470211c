/*
 * Callback invoked with the changed value when a change source fires.
 */
package app.core.observable;

/**
 * ChangeListener
 *
 */
public interface ChangeListener<TChangedValue> {
    void changed(TChangedValue targetId);
}
