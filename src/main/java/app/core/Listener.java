/*
 * Callback that takes one untyped payload; CallbackTask invokes it when run.
 */
package app.core;

public interface Listener {

	void accept(Object payload);	
}
