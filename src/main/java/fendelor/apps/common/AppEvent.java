/*
 * Named event matched by reference identity after each side is resolved through getEvent, so
 * subclasses that wrap an event compare as the event they return.
 */
package fendelor.apps.common;

public class AppEvent {
	private String name;

	public AppEvent(String name) {
		this.name = name;
	}

	private static AppEvent unwrap(AppEvent e) {
		if (e == null) {
			return null;
		}
		return e.getEvent();
	}

	public boolean matches(AppEvent event) {
		return matchesEither(event, null);
	}

	public AppEvent copy() {
		return new WrappedAppEvent(this);
	}

	public boolean matchesEither(AppEvent event, AppEvent event2) {
		// A null argument unwraps to null and so never matches this event.
		return unwrap(this) == unwrap(event) || unwrap(this) == unwrap(event2);
	}

	@Override
	public String toString() {
		return getEvent().name;
	}

	public boolean isTemporary() {
		return false;
	}

	public AppEvent getEvent() {
		return this;
	}

	public void onChanged() {

	}
}
