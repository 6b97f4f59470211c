/*
 * Map layer as shared code sees it: zoom, scale and meters per pixel, size and centre, visibility
 * and activity, markers, a Poi filter, and refresh. AppContext's tasks deactivate or refresh it.
 */
package fendelor.apps.common;

import app.geo.Coordinate;
import app.poi.Poi;

import fendelor.map.descriptor.MapDescriptor;
import fendelor.map.descriptor.MapDescriptor2;

public interface TrackLayer {

	float getZoom();

	MapDescriptor getRenderer();

	void setVisible(boolean value);

	void addMarker(Mode part, Coordinate global);

	void setActive(boolean value);

	boolean isEmpty();

	void setFilter(Poi filter);

	void update();

	void refresh();

	Coordinate getPosition();

	Coordinate getCenter();

	int getWidth();

	int getHeight();

	boolean isVisible();

	MapDescriptor2 getBounds();

	MapDescriptor2 getCurrentMap();

	int getScale();

	boolean isActive();

	double getMetersPerPixel();

	void setAutoFollow(boolean follow);

}
