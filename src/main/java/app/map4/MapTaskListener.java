/*
 * Receives a start and a finish call for a map's task.
 */
package app.map4;

import fendelor.map.descriptor.MapDescriptor2;

public interface MapTaskListener {
	void onTaskStart(MapDescriptor2 map, Runnable r);
	void onTaskFinish(MapDescriptor2 map, Runnable r);
}
