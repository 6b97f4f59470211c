/*
 * Single-method callback that receives one value of type T.
 */
package app.util;

public interface Acceptor<T> {

	public abstract void accept(T t);
	
}
