/*
 * Saves a Named state for a HeartRateService.
 */
package k.a.service;

public interface StateStore {

	public void saveState(HeartRateService heartRateService, Named name);

}
