/*
 * Creates a Coordinate through the superclass's boolean constructor, then fills it by copyFrom
 * from the given coordinate.
 */
package app.location2;

import app.geo.Coordinate;

public class CopiedCoordinate extends Coordinate
{
    public CopiedCoordinate(Coordinate coord)
    {
    	super(true);
    	copyFrom(coord);
    }
}
