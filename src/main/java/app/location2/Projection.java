package app.location2;

import app.geo.Coordinate;
import app.util.TextUtils2;

/**
 * Base class for conversions between pixel-coordinates and world-coordinates.
 */
public abstract class Projection
{
	public ReferenceTriangle[] references = null;
	public ReferenceTriangle reference = null;

	/**
	 * Create a new Projection based on the given description.
	 * @param desc The description of the projection (UTM, CH1903/CH1904, LEGACY, POLY, GEO or OSM).
	 * @param reference The points that assign pixel-coordinates to world-coordinates.
	 * @return The requested Projection.
	 * @throws Exception In case of an error.
	 */
	public static Projection create(String desc, ReferenceTriangle[] reference) throws Exception
	{
		Projection result = null;

		// A null or empty description falls back to UTM with no parameters.
		if((desc == null) || (desc.length() == 0))
		{
			// Default projection
			result = new UtmConverter2(null, reference);
		}
		else
		{
			// The first field names the projection and is matched without regard to case; the
			// remaining fields are handed to that projection's constructor unchanged.
			String[] part = TextUtils2.splitString(desc, ',', 'c');

			if(part.length < 1)
			{
				throw new Exception("Invalid Parameterstring detected: " + desc);
			}

			if(part[0].equalsIgnoreCase("UTM"))
			{
				result = new UtmConverter2(part, reference);
			}
			else if(part[0].equalsIgnoreCase("CH1903") || part[0].equalsIgnoreCase("CH1904"))
			{
				result = new SwissGridConverter(part, reference);
			}
			else if(part[0].equalsIgnoreCase("LEGACY"))
			{
				result = new NearestTrackFinder(part, reference);
			}
			else if(part[0].equalsIgnoreCase("POLY"))
			{
				result = new PolynomialProjection(part, reference);
			}
			else if(part[0].equalsIgnoreCase("GEO"))
			{
				result = new GridProjection(part, reference);
			}
			else if(part[0].equalsIgnoreCase("OSM"))
			{
				result = new OsmProjection(part, reference);
			}
			else
			{
				throw new Exception("Projection not found: " + desc);
			}
		}

		return result;
	}

	/**
	 * Round the given value to an integer value (fractions of 0.5 and above round up).
	 * @param f The value to round.
	 * @return The integer representation of the given value.
	 */
	public static int round(double f)
	{
		int i = (int)f;
		double frac = f - i;

		if(frac >= 0.5) i++;

		return i;
	}
	
	private double mStartX, mStartY;
	private double mEndX, mEndY;

	/**
	 * Must run after reference is set, because toCoordinate and toPixelInto divide by the
	 * projected span between points 0 and 2.
	 */
	protected void computeOrigin()
	{
		ReferencePoint rp0 = reference.points[0];
		ReferencePoint rp1 = reference.points[2];

		double[] d = project(rp0.coordinate.getLatitude(), rp0.coordinate.getLongitude());
		mStartX = d[0];
		mStartY = d[1];

		d = project(rp1.coordinate.getLatitude(), rp1.coordinate.getLongitude());
		mEndX = d[0];
		mEndY = d[1];
	}

	public Coordinate toCoordinate(int xPixel, int yPixel)
	{
		ReferencePoint rp0 = reference.points[0];
		ReferencePoint rp1 = reference.points[2];

		// Linear interpolation between points 0 and 2; equal pixelX or pixelY on those points
		// divides by zero.
		final double lat = mStartX+((xPixel-rp0.pixelX)/(double)(rp1.pixelX-rp0.pixelX))*(mEndX-mStartX);
		final double lon = mStartY+((yPixel-rp0.pixelY)/(double)(rp1.pixelY-rp0.pixelY))*(mEndY-mStartY);

		double[] d = unproject(lat, lon);

		return new Coordinate(d[0], d[1], 0.0F);
	}

	public int[] toPixelInto(Coordinate coord, int[] buff)
	{
		double[] d = project(coord.getLatitude(), coord.getLongitude());

		final double lat = d[0], lon = d[1];

		ReferencePoint rp0 = reference.points[0];
		ReferencePoint rp1 = reference.points[2];

		double xPixel = rp0.pixelX + ((lat-mStartX)/(mEndX-mStartX))*(rp1.pixelX-rp0.pixelX);
		double yPixel = rp0.pixelY + ((lon-mStartY)/(mEndY-mStartY))*(rp1.pixelY-rp0.pixelY);

		if(buff == null)
		{
			return new int[] { round(xPixel), round(yPixel) };
		}

		buff[0] = round(xPixel);
		buff[1] = round(yPixel);

		return buff;
	}

	protected Projection()
	{
	}

	/**
	 * Only the first triangle becomes the active reference; if the array is null or empty,
	 * reference stays null.
	 */
	public Projection(ReferenceTriangle[] reference)
	{
		this.references = reference;
		if(reference != null && reference.length > 0)
		{
			this.reference = reference[0];
		}
	}

	protected abstract double[] project(double lat, double lon);
	protected abstract double[] unproject(double x, double y);

	public int[] toPixel(Coordinate coord)
	{
		return toPixelInto(coord, null);
	}
}
