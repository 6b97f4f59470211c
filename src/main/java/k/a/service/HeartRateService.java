/*
 * A heart-rate service that connects or starts with a listener and a timeout, reports its name,
 * status and availability, and converts its Named state to and from a string.
 */
package k.a.service;

public interface HeartRateService {

	public void connect(ServiceEventListener listener, Named state, long timeoutMillis) throws Exception;

	public String getName();

	public int getStatus();

	public boolean isAvailable();

	public Named deserializeState(String data);

	public void reset();

	public void start(ServiceEventListener listener, long timeoutMillis) throws Exception;

	public String serializeState(Named state);

}
