/*
 * Maps between pixels and world coordinates with four fixed biquadratic polynomials read from a
 * 37-field description: two forward ones from pixel to latitude and longitude, and two inverse
 * ones back to pixels. It overrides toPixel, toPixelInto and toCoordinate directly, so the
 * reference triangle only reaches the base constructor and project/unproject are not used by these
 * conversions.
 */
package app.location2;

import app.geo.Coordinate;

public class PolynomialProjection extends Projection
{
	static class Polynomial
	{
		private double[] mCoefficient = null;

		public double evaluate(double x, double y)
		{
			// Coefficient order is constant, x, y, x², y², xy, x²y, xy², x²y², so the array must
			// hold at least nine values.
			return mCoefficient[0+0] +
					mCoefficient[0+1]*x + mCoefficient[0+2]*y + mCoefficient[0+3]*x*x +
					mCoefficient[0+4]*y*y + mCoefficient[0+5]*x*y + mCoefficient[0+6]*x*x*y +
					mCoefficient[0+7]*x*y*y + mCoefficient[0+8]*x*x*y*y;
		}

		public Polynomial(double[] val)
		{
			mCoefficient = val;
		}
	}

	private Polynomial mXInverse;
	private Polynomial mYInverse;
	private Polynomial mXForward;
	private Polynomial mYForward;

	/**
	 * Parses fields offset to offset+8 into a new nine-element array; a non-numeric field throws
	 * NumberFormatException.
	 */
	private double[] getParams(String[] part, int offset)
	{
		double[] result = new double[9];

		if(part.length < offset+9)
		{
			throw new IllegalArgumentException("Not enough parts!");
		}

		for(int i = offset; i < offset+9; i++)
		{
			result[i-offset] = Double.parseDouble(part[i]);
		}

		return result;
	}

	public PolynomialProjection(String[] part, ReferenceTriangle[] reference) throws Exception
	{
		super(reference);

		// Field 0 is the type keyword; fields 1-9, 10-18, 19-27 and 28-36 hold the X-forward,
		// Y-forward, X-inverse and Y-inverse coefficients in that order.
		if((part == null) || (part.length != 37))
		{
			throw new Exception("PolynomProjection requires 37 parameters, UTM and 4x9 polynomial coefficients!");
		}

		mXForward = new Polynomial(getParams(part, 1));
		mYForward = new Polynomial(getParams(part, 10));
		mXInverse = new Polynomial(getParams(part, 19));
		mYInverse = new Polynomial(getParams(part, 28));
	}

	@Override
	public int[] toPixel(Coordinate coord)
	{
		// Latitude is passed as the polynomial's x and longitude as its y; each result is rounded
		// with Projection.round.
		return new int[] { Projection.round(mXInverse.evaluate(coord.getLatitude(), coord.getLongitude())),
				Projection.round(mYInverse.evaluate(coord.getLatitude(), coord.getLongitude())) };
	}

	@Override
	public int[] toPixelInto(Coordinate coord, int[] buff)
	{
		// Unlike the base class, this method does not allocate when buff is null, so callers must
		// pass an array of at least two elements.
		buff[0] = Projection.round(mXInverse.evaluate(coord.getLatitude(), coord.getLongitude()));
		buff[1] = Projection.round(mYInverse.evaluate(coord.getLatitude(), coord.getLongitude()));

		return buff;
	}

	@Override
	public Coordinate toCoordinate(int xPixel, int yPixel)
	{
		// The X polynomial yields latitude and the Y polynomial longitude, both evaluated on the
		// raw integer pixel values.
		double lat = mXForward.evaluate(xPixel, yPixel);
		double lon = mYForward.evaluate(xPixel, yPixel);

		return new Coordinate(lat, lon, 0.0F);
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
}
