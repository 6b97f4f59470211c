/*
 * Attaches to a SensorStream, reports whether it is enabled, and can be stopped.
 */
package k.a.service;

public interface SensorController {

	void attach(SensorStream selectedConfiguration);

	boolean isEnabled();

	void stop();

}
