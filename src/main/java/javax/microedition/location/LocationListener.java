package javax.microedition.location;

/**
 * JSR-179 location listener; a null location reports a change of the provider's state.
 */
public interface LocationListener {
	/**
	 * provider names the source, so one listener can serve several providers.
	 */
	void locationUpdated(LocationProvider provider, Location location);
}
