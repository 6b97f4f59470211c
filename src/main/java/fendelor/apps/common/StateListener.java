/*
 * Callback told when a timeout timer is added or removed and when the fix source changes.
 */
package fendelor.apps.common;

import app.geo.FixSource;
import app.location2.TimeoutTimer;

public interface StateListener  {

	void onStateAdded(TimeoutTimer e);

	void onStateRemoved(TimeoutTimer e);

	void onLocationChanged(FixSource next);
	
	
}
