package fendelor.apps.common;

import app.location2.TimeoutTimer;

/**
 * A named part of the app that keeps timers.
 */
public interface Module {

	String getModuleName();

	void addTimer(TimeoutTimer timer);

	void removeTimer(TimeoutTimer timer);
}
