/*
 * A single no-argument action that is run when invoke is called.
 */
package app.core;

public interface Callback {
    void invoke();
}
