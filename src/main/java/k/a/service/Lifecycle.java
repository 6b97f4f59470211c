/*
 * Pause, resume and stop hooks for a component.
 */
package k.a.service;

public interface Lifecycle {

	void pause();

	void resume();

	void stop();

}
