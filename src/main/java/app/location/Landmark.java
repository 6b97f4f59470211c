/*
 * A common view of a named place: its coordinate, key, optional image and icon name.
 */
package app.location;

import app.geo.Coordinate;
import app.poi.Poi;

public interface Landmark {
    Coordinate getLocation();

    String getKey();

    Poi getImage();       // Might be null

    String getIconName();
}
