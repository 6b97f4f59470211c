package k.a.service;

/**
 * Accepts a ServiceId.
 */
public interface TokenConsumer {
	public void accept(ServiceId token);
}
