/*
 * Registers Policy objects and finds Lifecycle services by URI or by name, reporting whether it is
 * connected, running or empty.
 */
package k.a.service;

import app.ui.Policy;

public interface ServiceRegistry {
	void clear();

	boolean isConnected();

	Lifecycle findService(String serviceUri);

	Lifecycle getService(String serviceName);

	String getDefaultName();

	boolean isEmpty();

	boolean isRunning();

	void register(Policy service);
}
