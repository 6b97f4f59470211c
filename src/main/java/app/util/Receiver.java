/*
 * Generic single-method sink that accepts one object of type T.
 */
package app.util;

public interface Receiver<T> {

	public abstract void accept(T anObject);
	
}
