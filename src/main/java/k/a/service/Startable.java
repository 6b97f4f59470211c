/*
 * Something that can be started.
 */
package k.a.service;

public interface Startable {

	void start();

}
