/*
 * Declares a conversion from a Coordinate to an int array and from an x,y pair to a Coordinate,
 * plus a count and a source object.
 */
package app.location2;

import app.geo.Coordinate;

public interface LocationSource {
	int getCount2();

	Coordinate toPoint(int x, int y);

	int[] locate(Coordinate coord);

	Object getSource();
}
