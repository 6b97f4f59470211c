/*
 * A named map point in the history; opening it marks the point on the map and records it again
 * through its owner.
 */
package app.history;

import app.geo.Coordinate;
import app.location2.CoordFormatter;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Mode;

public class LocationEntry extends BaseEntry {
	protected String name;
	protected Coordinate coordinates;
	
	public LocationEntry(String name, Coordinate coordinates) {
		this.name = name;
		this.coordinates = coordinates;
	}
	
	public String getName() {
		return name;
	}

	public void open() {
		AppContext.getApp().getMapView().addMarker(Mode.MODE_FOUR, coordinates);
		// Without an owner, which a store sets when it inserts the entry, opening is not recorded.
		if (owner != null) {
			owner.recordEntry(this);
		}
	}

	/**
	 * Written as "LocationEntry;<coordinates>;<name>"; parseEntry reads field 1 as coordinates and
	 * field 2 as name.
	 */
	public String toSaveString() {
		StringBuffer sb = new StringBuffer();
		sb.append("LocationEntry");
		sb.append(';');
		sb.append(CoordFormatter.formatCoords(3, coordinates));
		sb.append(';');
		sb.append(name);
		return sb.toString();
	}

	public boolean equals(Object other) {
		if (other instanceof LocationEntry) {
			LocationEntry e = (LocationEntry)other;
			// Equal only when name, latitude and longitude all match exactly; hashCode uses the
			// name alone, which stays consistent with this.
			if (!name.equals(e.name)) return false; else
			if (coordinates.getLatitude() != e.getCoordinates().getLatitude()) {
				return false;
			} else if (coordinates.getLongitude() != e.getCoordinates().getLongitude()) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	public Coordinate getCoordinates() {
		return coordinates;
	}

	public int hashCode() {
		return this.name.hashCode();
	}

}
