package fendelor.apps.common;

/**
 * A copy of an event that unwraps to its source, so it matches the original; it starts not
 * temporary.
 */
public class WrappedAppEvent extends AppEvent {
	private final AppEvent source;

	/**
	 * The text comes from the source's toString; only getEvent reaches through to the source.
	 */
	public WrappedAppEvent(AppEvent source) {
		super(source.toString());
		this.source = source;
	}

	@Override
	public AppEvent getEvent() {
		// Delegates, so a wrapper of a wrapper still resolves through every level to the innermost
		// source.
		return source.getEvent();
	}
}
