/*
 * Lets a component report whether it is ready.
 */
package k.a.service;

public interface Checkable {

	public boolean isReady();

}
