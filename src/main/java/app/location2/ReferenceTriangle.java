/*
 * Fits pixel scale factors to three reference points by comparing their pixel distances with the
 * ground distances between their coordinates. toPixel then places a coordinate by its distances to
 * points 0 and 1, using the law of cosines to split the offset from point 0 into an along-base
 * part and a perpendicular part.
 */
package app.location2;

import app.geo.Coordinate;
import app.util.MathUtil;
import app.util.TextUtils2;

/**
 * Represents the three reference-points of a map.
 */
public class ReferenceTriangle
{
	/**
	 * Point 0 is the origin, the side from point 0 to point 1 defines the X direction, and the
	 * side from point 0 to point 2 sets the overall scale.
	 */
	public ReferencePoint[] points = new ReferencePoint[3];

	private double mPixelScaleY;
	private double mPixelScaleX;
	private double scaleFactor;
	private double baseLength;
	private double slope;

	private void computeSlope()
	{
		int dx1 = points[2].pixelX-points[1].pixelX;
		int dy1 = points[2].pixelY-points[1].pixelY;

		double sx1 = dx1/(scaleFactor*mPixelScaleX);
		double sy1 = dy1/(scaleFactor*mPixelScaleY);

		// These differences come from the UTM locators, so points 1 and 2 must have been built
		// with a locator.
		double dBx = points[2].locator.northing - points[1].locator.northing;
		double dAx = points[2].locator.easting - points[1].locator.easting;

		// The pixel step from point 1 to point 2 is first divided by the fitted scale, giving
		// (sx1, sy1); slope = (dAx*sx1 - dBx*sy1)/(sx1² + sy1²).
		this.slope = (dAx * sx1-dBx * sy1)/(sx1 * sx1 + sy1 * sy1);

		Math.sqrt(1 - slope * slope);
	}

	private void computeScale()
	{
		double dist02 = points[0].coordinate.distanceTo(points[2].coordinate);
		double dist02pixel = points[0].distanceTo(points[2]);
		double dist01pixel = points[0].distanceTo(points[1]);
		double dist12pixel = points[1].distanceTo(points[2]);

		double dist01 = points[0].coordinate.distanceTo(points[1].coordinate);
		double dist12 = points[1].coordinate.distanceTo(points[2].coordinate);

		// Law of cosines for the angle at point 0; with sides 0-2 = 5, 0-1 = 4 and 1-2 = 3,
		// cosAlpha = (25+16-9)/40 = 0.8 and sinAlpha = 0.6.
		double cosAlpha = (dist02 * dist02 + dist01 * dist01 - dist12 * dist12)/(2*dist02*dist01);
		double sinAlpha = Math.abs(Math.sin(MathUtil.acos(cosAlpha)));

		this.baseLength = dist01;

		// scaleFactor is pixels per ground unit along side 0-2, e.g. 50 pixels over 5 units gives
		// 10. With the angles above and a 40-pixel side 0-1, mPixelScaleX = 40/(0.8*5*10) = 1.
		scaleFactor = dist02pixel/dist02;
		mPixelScaleY = dist12pixel/(sinAlpha*dist02*scaleFactor);
		mPixelScaleX = dist01pixel/(Math.abs(cosAlpha*dist02)*scaleFactor);
	}

	public int[] toPixel(Coordinate coord, int[] buffer)
	{
		if(buffer == null)
		{
			buffer = new int[2];
		}

		// dC is the ground distance from point 0 to point 1, stored by computeScale, so
		// computeScale must have run first.
		double dC = baseLength;
		double dB = points[0].coordinate.distanceTo(coord);
		double dA = points[1].coordinate.distanceTo(coord);

		// cosine of the angle at the first point (law of cosines)
		double alpha = (dB*dB + dC*dC - dA*dA)/(2*dB*dC);

		// Both offsets are made non-negative before they are added, so the result is not placed
		// left of or above point 0's pixel. If coord equals point 0, dB is 0, alpha is NaN, and
		// both casts give 0, which returns point 0's own pixel.
		buffer[0] = (int)(Math.abs(alpha*dB)*scaleFactor*mPixelScaleX)+points[0].pixelX;
		// As with x, the pixelY offset from point 0 is added here.
		buffer[1] = (int)(Math.abs(Math.sin(MathUtil.acos(alpha))*dB)*scaleFactor*mPixelScaleY)+points[0].pixelY;

		return buffer;
	}

	@Override
	public String toString()
	{
		return points[0].toString() + ", " + points[1].toString() + ", " + points[2].toString();
	}

	/**
	 * Calls computeScale before computeSlope, so the slope is derived from the computed scale
	 * fields.
	 */
	public ReferenceTriangle(int[] pixelX, int[] pixelY, Coordinate[] coord)
	{
		// Only the first three entries of each array are read, so each array must have at least
		// three.
		ReferencePoint p0 = new ReferencePoint(pixelX[0], pixelY[0], coord[0]);
		ReferencePoint p1 = new ReferencePoint(pixelX[1], pixelY[1], coord[1]);
		ReferencePoint p2 = new ReferencePoint(pixelX[2], pixelY[2], coord[2]);

		this.points[0] = p0;
		this.points[1] = p1;
		this.points[2] = p2;

		computeScale();
		computeSlope();
	}

	/**
	 * Expects exactly twelve comma-separated fields, four per point: pixel x, pixel y, latitude
	 * and longitude.
	 */
	public ReferenceTriangle(String sect) throws Exception
    {
    	String[] refParts = TextUtils2.splitString(sect, ',', 'c');

    	if(refParts.length != 12)
    	{
    		throw new Exception("Invalid ReferenceSection \"" + sect + "\"");
    	}

    	for(int i = 0; i < 3; i++)
    	{
    		int ndx = 4*i;

    		// Malformed numbers throw NumberFormatException out of the constructor.
    		int mapX = Integer.parseInt(refParts[0+ndx].trim());
    		int mapY = Integer.parseInt(refParts[1+ndx].trim());
    		double latitude = Double.valueOf(refParts[2+ndx].trim());
    		double longitude = Double.valueOf(refParts[3+ndx].trim());

    		points[i] = new ReferencePoint(mapX, mapY, new Coordinate(latitude, longitude, 0.0F));
    	}

    	int zone = this.points[0].locator.zone;

    	computeScale();
    	computeSlope();
    }
}
