/*
 * Generic type with only a public no-argument constructor and no fields.
 */
package app.core.observable;

import java.util.HashMap;

public class ChangeSupport<TChangedValue> {

    public ChangeSupport() {
        new HashMap<>();
    }
}
