/*
 * Accepts strings written to it one at a time.
 */
package k.a.service;

public interface MessageSink {

	void write(String string);

}
