/*
 * Converts between pixel positions and latitude/longitude on a Web Mercator grid of 256-pixel
 * tiles at one zoom level, with pixels multiplied by a scale of 1, or 2 for high resolution. It
 * overrides toCoordinate and toPixelInto directly, so its conversions ignore the reference
 * triangle and never call project or unproject, which return null.
 */
package app.location2;

import app.geo.Coordinate;
import app.util.Logger2;
import app.util.MathUtil;

public class OsmProjection extends Projection
{
	private int mZoomLevel;
	private int mScale = 1;
	
	public OsmProjection(String[] part, ReferenceTriangle[] reference)
	{
		// part[1] is the zoom level; a part[2] equal to "H" in any case sets scale 2, and any
		// other value sets scale 1.
		this(Integer.valueOf(part[1]), reference, false);
		
		if((part.length > 2) && (part[2] != null))
		{
			mScale = part[2].equalsIgnoreCase("H") ? 2 : 1;
		}
	}
	
	@Override
	protected double[] project(double lat, double lon)
	{
		return null;
	}

	@Override
	protected double[] unproject(double x, double y)
	{
		return null;
	}

	public OsmProjection(int zoomLevel, ReferenceTriangle[] reference, boolean highQuality)
	{
		super(reference);

		mZoomLevel = zoomLevel;
		mScale = highQuality ? 2 : 1;
	}

	public boolean isHighResolution() {
		return mScale > 1;
	}
	
	@Override
	public Coordinate toCoordinate(int xPixel, int yPixel)
	{
		final double x = (xPixel-0)/256.0/mScale;
		final double y = (yPixel-0)/256.0/mScale;

		// 2 << (zoom-1) is the number of tiles per axis, e.g. zoom 3 gives 8; with one tile of x,
		// lon = 360*(1/8-0.5) = -135.
		final double lon = 360*(x /(2 << (mZoomLevel-1)) - 0.5);
		final double lat = 180*(2*MathUtil.atan(MathUtil.exp(Math.PI*(1-2*y/(2 << (mZoomLevel-1)))))-Math.PI/2)/Math.PI;

		// An out-of-range result is logged and reported as null rather than as a clamped
		// coordinate.
		if(lat < -90 || lat > 90)
		{
			Logger2.errorLine("toCoordinate: " + xPixel + "," + yPixel + " Invalid Latitude: " + lat);
			return null;
		}
		else if(lon < -180 || lon > 180)
		{
			Logger2.errorLine("toCoordinate: " + xPixel + "," + yPixel + " Invalid Longitude: " + lon);
			return null;
		}

		return new Coordinate(lat, lon, 0.0F);
	}

	@Override
	public int[] toPixelInto(Coordinate coord, int[] buff)
	{
		final double lat = coord.getLatitude();
		final double lon = coord.getLongitude();
		
		double x = 256.0*((lon/180+1)/2 * (2 << (mZoomLevel-1)));
		double y = 256.0*((1-MathUtil.ln(Math.tan(lat*Math.PI/180/2+Math.PI/4))/Math.PI)/2 * (2 << (mZoomLevel-1)));

		if(buff == null)
		{
			buff = new int[2];
		}
		
		// Adding 0.5 before the int cast rounds non-negative pixel values to the nearest integer,
		// e.g. 10.6 becomes 11.
		buff[0] = (int)(mScale*(x-0)+0.5);
		buff[1] = (int)(mScale*(y-0)+0.5);

		return buff;
	}
}
