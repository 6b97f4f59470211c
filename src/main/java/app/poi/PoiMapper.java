/*
 * Converts a PoiDto into a client Poi, using PoiCluster for cluster entries. It copies the DTO
 * properties into the tags and marks the result loaded.
 */
package app.poi;

import java.util.UUID;

import app.geo.Coordinate;
import app.serial.ObjectNode;
import shared.onyx.web.dto.PoiDto;

public class PoiMapper {

	public static Poi toPoi(PoiDto v){
		// Forward merge to "Poi" (client model) data type;
		Poi e; if (v.isCluster()){
			e = new PoiCluster();
			int priority = v.getChildCount();
			// Cluster priority is the child count but never below 2: 0 or 1 children give 2, and 5
			// children give 5.
			if (priority < 2) priority = 2;
			e.setPriority(priority);
		} else {
			e = new Poi(v.getName(), v.getCategory(), new Location2(new Coordinate(v.getLatitude(), v.getLongitue(), 0)));
		}
		if (v.getId() != null && v.getId().length() > 0) e.setUuid(UUID.fromString(v.getId()));
		e.setName(v.getName());
		e.setCategoryId(v.getCategory());
		// Both branches set the location again here, which recomputes every cluster code and
		// forces a redraw.
		e.setLocation(new Location2(new Coordinate(v.getLatitude(), v.getLongitue(), 0)));
		if (v.getProperties() != null){
			final ObjectNode tags = e.getTags();
			for (final PoiDto.PropertyEntry s: v.getProperties()){
				tags.put(s.getName(), s.getValue());
			}
		}
		e.setLoaded(true);
		return e;
	}

}
