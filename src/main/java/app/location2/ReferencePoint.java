/*
 * Pairs a pixel position with a world coordinate and, through the shorter constructor, a UTM
 * locator computed from it. distanceTo measures straight pixel distance, e.g. (0,0) to (3,4) gives
 * 5.
 */
package app.location2;

import app.geo.Coordinate;

public class ReferencePoint
{
	public int pixelX;
	public int pixelY;

	public Coordinate coordinate;

	public UtmCoordinate locator;

	public double distanceTo(ReferencePoint rp1)
	{
		int dx = rp1.pixelX-pixelX;
		int dy = rp1.pixelY-pixelY;

		return Math.sqrt(dx*dx+dy*dy);
	}

	@Override
	public String toString()
	{
		if(coordinate == null)
		{
			return "mWorldCoordinate==null";
		}

		return (pixelX + "," + pixelY + "," + CoordFormatter.formatCoords(3, coordinate));
	}

	public ReferencePoint(int pixelX, int pixelY, Coordinate coord)
    {
	   this(pixelX, pixelY, coord, true);
    }

	/**
	 * When little is false, locator stays null; ReferenceTriangle's computeSlope reads the
	 * locators of its points 1 and 2.
	 */
	public ReferencePoint(int pixelX, int pixelY, Coordinate coord, boolean little)
    {
		this.pixelX = pixelX;
		this.pixelY = pixelY;

		this.coordinate = coord;

		if(little)
		{
    		// coord must be non-null here, since its latitude and longitude are read to build the
    		// locator.
    		this.locator = UtmConverter.toUtm(0, (float)coord.getLatitude(), (float)coord.getLongitude());
		}
    }
}
