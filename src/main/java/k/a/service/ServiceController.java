/*
 * A checkable lifecycle component that can connect and be given a name.
 */
package k.a.service;

public interface ServiceController extends Checkable, Lifecycle {

	void connect();

	void setName(String name);

}
