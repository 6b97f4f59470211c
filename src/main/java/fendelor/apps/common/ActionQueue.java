/*
 * Contract for queuing runnables, optionally conditioned on a Poi, then flushing them.
 */
package fendelor.apps.common;

import app.poi.Poi;

public interface ActionQueue {
	
	void post(Runnable runnable);

	void flush();

	void postWithCondition(Poi t, Runnable runnable);
}
