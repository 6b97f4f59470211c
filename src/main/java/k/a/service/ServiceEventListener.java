/*
 * Receives errors, Named state changes with their connection status, and tick values with a
 * status.
 */
package k.a.service;

public interface ServiceEventListener {
	public void onError(int status, String message);

	public void onStateChanged(Named state, boolean connected);

	public void onTick(long rateValue, int status);
}
