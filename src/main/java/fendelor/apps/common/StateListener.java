package fendelor.apps.common;

import app.geo.FixSource;
import app.location2.TimeoutTimer;
import app.poi2.LocationListener2;

/**
 * Notified of added and removed timers and location fixes.
 */
public interface StateListener  {

	void onStateAdded(TimeoutTimer e);

	void onStateRemoved(TimeoutTimer e);

	void onLocationChanged(FixSource next);

	void addListener(LocationListener2 l);
	
	
}
