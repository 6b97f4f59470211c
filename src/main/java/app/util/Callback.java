/*
 * Callback with one method, run2, that takes no arguments and returns nothing.
 */
package app.util;

public interface Callback {

	// ··································································
	
	public abstract void run2();
	
	// ··································································

}
