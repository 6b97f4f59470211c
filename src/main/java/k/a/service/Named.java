/*
 * Anything that can report a name.
 */
package k.a.service;

public interface Named {

	public String getName();

}
