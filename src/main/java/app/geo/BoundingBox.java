/*
 * Holds a box as west, south, east and north doubles and builds it from edges, a centre and
 * half-size, a CSV string or a data stream. It tests points against the box, grows it point by
 * point from createEmpty, flips reversed axes and writes it back out as CSV or floats. The CSV
 * written by toCsv uses integer thousandths with no dot, so setFromString reads it back in the
 * same unit.
 */
package app.geo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.util.MathUtil;
import app.util.TextUtils2;

/**
 * stores a bounding box based on two coordinates.
 */
public class BoundingBox
{
	private double west, south, east, north;
	public final static BoundingBox NONE = null;

	public BoundingBox(double west, double south, double east, double north)
	{
		this.west = west;
		this.south = south;
		this.east = east;
		this.north = north;
	}

	public static BoundingBox createEmpty()
	{
		// Uses the largest positive and the most negative doubles so the first expand call replaces
		// every edge, whatever the sign of the point's longitude or latitude.
		return new BoundingBox(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
	}

	private static double fromThousandths(int value)
	{
		return value / 1000.0;
	}

	/**
	 * Both branches narrow to float. The high-resolution branch reads a long and passes it through
	 * MathUtil.spreadBits before reinterpreting the bits as a double.
	 */
	private float readCoordinate(DataInputStream in, boolean highResolution) throws IOException
	{
		return highResolution ? (float) Double.longBitsToDouble(MathUtil.spreadBits(in.readLong())) : in.readFloat();
	}


	/**
	 * Maps lat1 to south, lat2 to north, lon1 to west and lon2 to east, which differs from the
	 * constructor's west, south, east, north order.
	 */
	public static BoundingBox fromLatLon(double lat1, double lat2, double lon1, double lon2)
	{
		return new BoundingBox(lon1, lat1, lon2, lat2);
	}

	/**
	 * Checks if a point is in the bounding box.
	 *
	 * @param pLon longitude
	 * @param pLat latitude
	 * @return true if the point is in the box
	 */
	public boolean contains(double pLon, double pLat)
	{
		// A box whose south edge lies above its north edge is tested with the latitude bounds
		// swapped, e.g. south 10 and north 5 still contain latitude 7. Longitude bounds are never
		// swapped here.
		if (south > north)
			return west <= pLon && pLon <= east && north <= pLat && pLat <= south;
		else
			return west <= pLon && pLon <= east && south <= pLat && pLat <= north;
	}

	public boolean containsPoint(Coordinate pCoordinate)
	{
		if (pCoordinate == null)
			return false;

		final double lat = pCoordinate.getLatitude();
		return contains(pCoordinate.getLongitude(), lat);
	}


	/**
	 * Each of the four edges must be within someDelta of the other box's edge, and a null box
	 * never matches.
	 */
	public boolean almostEquals(BoundingBox other, float someDelta)
	{
		if (other == null)
			return false;
		return MathUtil.isWithinDelta(west, other.west, someDelta) && MathUtil.isWithinDelta(south, other.south, someDelta) && MathUtil.isWithinDelta(east, other.east, someDelta) && MathUtil.isWithinDelta(north, other.north, someDelta);
	}

	public Coordinate getSouthEast()
	{
		return new Coordinate(south, east, 0);
	}

	public Coordinate getCenter()
	{
		return new Coordinate((south + north) / 2f, (west + east) / 2f, 0);
	}

	public double getNorth()
	{
		return north;
	}

	public double getSouth()
	{
		return south;
	}

	public double getEast()
	{
		return east;
	}

	public double getWest()
	{
		return west;
	}

	public String describeSize()
	{
		final Coordinate m_sw = new Coordinate(south, west, 0);
		final Coordinate m_nw = new Coordinate(north, west, 0);
		final Coordinate m_ne = new Coordinate(north, east, 0);

		// Treats distanceTo as metres: the north edge gives the width, the west edge gives the
		// height, each truncated to whole kilometres.
		return ((int) m_nw.distanceTo(m_ne)) / 1000 + "x" + ((int) m_sw.distanceTo(m_nw)) / 1000 + "km";
	}

	public Coordinate getNorthWest()
	{
		return new Coordinate(north, west, 0);
	}

	/**
	 * x shifts both latitude edges and y shifts both longitude edges.
	 */
	public void translate(double x, double y)
	{
		south += x;
		north += x;
		west += y;
		east += y;
	}

	/**
	 * Works on a copy, so this box is unchanged. Each axis is swapped only when its edges are
	 * reversed, e.g. west 20 and east 10 become west 10 and east 20.
	 */
	public BoundingBox normalized()
	{
		final BoundingBox r = new BoundingBox(west, south, east, north);
		if (r.east < west)
		{
			r.east = west;
			r.west = east;
		}
		if (r.north < south)
		{
			r.north = south;
			r.south = north;
		}
		return r;
	}

	public void setFromString(String csv)
	{
		final String[] parts = TextUtils2.splitString(csv, ',', 4);

		if (parts.length < 4)
			throw new RuntimeException("BoundingBox: Invalid String \"" + csv + "\"!");

		// Only the first field decides the format. Without a dot, all four fields are integer
		// thousandths, e.g. "12345" becomes 12.345. A decimal in a later field then throws
		// NumberFormatException.
		if (parts[0].indexOf('.') == -1)
		{
			west = fromThousandths(Integer.valueOf(parts[0]));
			south = fromThousandths(Integer.valueOf(parts[1]));
			east = fromThousandths(Integer.valueOf(parts[2]));
			north = fromThousandths(Integer.valueOf(parts[3]));
		}
		else
		{
			west = Double.valueOf(parts[0]);
			south = Double.valueOf(parts[1]);
			east = Double.valueOf(parts[2]);
			north = Double.valueOf(parts[3]);
		}
	}

	public String toCsv()
	{
		StringBuffer result = new StringBuffer();
		result.append(toThousandths(west));
		result.append(',');
		result.append(toThousandths(south));
		result.append(',');
		result.append(toThousandths(east));
		result.append(',');
		result.append(toThousandths(north));
		return result.toString();
	}

	public void setEast(double east)
	{
		this.east = east;
	}

	public void setWest(double west)
	{
		this.west = west;
	}

	@Override
	public String toString()
	{
		return west + ", " + south + ", " + east + ", " + north;
	}

	public BoundingBox(String csv)
	{
		setFromString(csv);
	}

	public BoundingBox(DataInputStream in, boolean highResolution) throws IOException
	{
		west = readCoordinate(in, highResolution);
		south = readCoordinate(in, highResolution);
		east = readCoordinate(in, highResolution);
		north = readCoordinate(in, highResolution);
	}

	/**
	 * Writes four floats in the same order that the stream constructor reads back when
	 * highResolution is false.
	 */
	public void write(DataOutputStream out) throws IOException
	{
		out.writeFloat((float) west);
		out.writeFloat((float) south);
		out.writeFloat((float) east);
		out.writeFloat((float) north);
	}

	/**
	 * The four checks are independent, not else-if, so a point added to an empty box from
	 * createEmpty sets north and south, and east and west, at the same time.
	 */
	public void expand(double pLon, double pLat)
	{
		if (pLat > north)
			north = pLat;

		if (pLat < south)
			south = pLat;

		if (pLon > east)
			east = pLon;

		if (pLon < west)
			west = pLon;
	}

	/**
	 * size is a half-extent in degrees added on each side, e.g. centre longitude 10 with size 2
	 * gives west 8 and east 12.
	 */
	public BoundingBox(Coordinate center, double size)
	{
		west = center.getLongitude() - size;
		east = center.getLongitude() + size;
		south = center.getLatitude() - size;
		north = center.getLatitude() + size;
	}

	/**
	 * Adds .5 and then truncates toward zero. For example, 12.3456 gives 12346.1, then 12346, and
	 * -12.3456 gives -12345.1, then -12345.
	 */
	private static int toThousandths(double value)
	{
		return (int) (value * 1000.0 + .5);
	}
}
