/*
 * Implemented by components that BaseServiceManager tears down through dispose.
 */
package k.a.service;

public interface Disposable {

	public void dispose();

}
