package app.location2;

import app.util.TextUtils2;

public class UtmConverter2 extends Projection
{
	private static char[][] latBands =
	{
		{'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'},
			{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H'},
			{'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R'}
	};
	private static char[] bandLetters =
	{
		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'U', 'V'
	};

	private double originLatitude = 0.0;   // Origin latitude in radians
	private double centralMeridian = 0.0;   // Central meridian in radians
	private double falseEasting = 0.0;      // False easting in meters
	private double falseNorthing = 0.0;     // False northing in meters
	private LatLon ellipsoid = null;
	private static UtmConverter2 instance = null;

	// Pre-compute these for efficiency...
	private double arcCoefA;
	private double arcCoefB;
	private double arcCoefC;
	private double arcCoefD;

	public UtmConverter2(String[] _args, ReferenceTriangle[] _refTriangles)
		throws Exception
	{
		// When _args is short, _refTriangles[0] must exist and hold at least two points.
		super(_refTriangles);

		// Detect UTM-specific arguments...
		if (_args == null || _args.length < 3)
		{
			setEllipsoid(Ellipsoids.get(0));

			// Try to find the best match central meridian using the reference-triangle
			// since the input arguments do not specify enough UTM information!...
			chooseZone(_refTriangles[0]);
		}
		else // Arguments specify the Ellipsoid and the central meridian...
		{
			setEllipsoid(Ellipsoids.forName(_args[1]));
			// _args[1] names the ellipsoid and _args[2] gives the central meridian in degrees.
			// _args[0] is not read here.
			this.centralMeridian = toRadians(Double.valueOf(_args[2]).doubleValue());
		}

		// This runs after centralMeridian has been set by either branch.
		computeOrigin();
	}

	// Sets the ellipsoid and precomputes the meridian-arc series constants for it.
	private void setEllipsoid(LatLon _ellip)
	{
		this.ellipsoid = _ellip;

		// The LatLon fields are reused: longitude holds the eccentricity squared and latitude
		// holds the semi-major axis, as meridianArc and projectLatLon read them.
		double f = ellipsoid.longitude;

		// Precompute values for the constants of the series:
		double temp1 = f * f;
		double temp2 = temp1 * f;
		this.arcCoefA = 1 - f / 4 - 3 * temp1 / 64 - 5 * temp2 / 256;
		this.arcCoefB = 3 * f / 8 + 3 * temp1 / 32 + 45 * temp2 / 1024;
		this.arcCoefC = 15 * temp1 / 256 + 45 * temp2 / 1024;
		this.arcCoefD = 35 * temp2 / 3072;
	}

	public static double[] zoneToLatLon(double _easting, double _northing, int _zone)
	{
		// All static helpers share this one lazily created WGS84 instance and change its central
		// meridian and false easting on each call, so calls from several threads at once can
		// clash.
		if (instance == null)
		{
			instance = new UtmConverter2();
			instance.setEllipsoid(Ellipsoids.forName("WGS84"));
		}
		// The central meridian of zone z is 6z - 183 degrees. Example: zone 32 gives 9 degrees.
		instance.centralMeridian = toRadians((6 * _zone) - 183);
		instance.falseEasting = 500000;

		// Now call the inverse projection method...
		return instance.unproject(_easting, _northing);
	}

	/**
	* This function determines the arc length of a meridian, measured from
	* the equator, using the given latitude in radians.
	*/
	private double meridianArc(double _lat)
	{
		return ellipsoid.latitude * ((arcCoefA * _lat) - (arcCoefB * Math.sin(2 * _lat)) + (arcCoefC * Math.sin(4 * _lat)) - (arcCoefD * Math.sin(6 * _lat)));
	}

	/**
	* This function tests the current reference-triangle and decides which
	* central meridian is approximately best suited to handle this reference object.
	*/
	private void chooseZone(ReferenceTriangle _ref) throws Exception
	{
		if (ellipsoid == null)
		{
			throw new Exception("No reference Ellipsoid specified!");
		}
		// This starting value is larger than any expected mismatch, so the first zone tried always
		// replaces it.
		double minDist = 1e10;
		int selZone = -1, zone = -1;

		ReferencePoint[] refPoints = _ref.points;
		ReferencePoint refPointA = refPoints[0];
		ReferencePoint refPointB = refPoints[1];

		// Try a couple of central meridians and select the one that minimizes
		// the difference in Northings...
		if (northingMismatch(_ref, refPointA, refPointB, 9) < 2)
		{
			// Central meridian 9 fits well enough, keep it
		}
		else if (northingMismatch(_ref, refPointA, refPointB, 15) < 2)
		{
			// Central meridian 15 fits well enough, keep it
		}
		else // Try the whole scale
		{
			// These are central meridians in degrees, from -177 to 171 in steps of 6. A meridian
			// of 177 is never tried.
			for (zone = -177; zone < 177; zone += 6)
			{
				double mismatch = northingMismatch(_ref, refPointA, refPointB, zone);
				if (mismatch < minDist)
				{
					minDist = mismatch;
					selZone = zone;
				}
			}

			centralMeridian = toRadians(selZone);
		}
	}

	// Helper to compute the Northing mismatch for a given central meridian.
	private double northingMismatch(ReferenceTriangle _ref, ReferencePoint _refPointA, ReferencePoint _refPointB, int _zone)
	{
		// Set this as the central meridian for UTM...
		centralMeridian = toRadians(_zone);

		// Make sure that the Northing of the 'A' and 'B' ref-point
		// are as close as possible when measured in UTM-zone mode.
		// This approximates to the 'best fit' UTM-zone for this
		// reference-triangle.
		double[] uA = project(_refPointA.coordinate.getLatitude(), _refPointA.coordinate.getLongitude());
		double[] uB = project(_refPointB.coordinate.getLatitude(), _refPointB.coordinate.getLongitude());

		// 'u' holds the UTM [ Easting, Northing ]:
		return Math.abs(uA[1] - uB[1]);
	}

	/**
	* Converts a latitude/longitude in degrees (WGS84) to UTM.
	* Returns [ Easting, Northing, Zone ].
	*/
	public static double[] latLonToUtm(double latitude, double longitude)
	{
		if (instance == null)
		{
			instance = new UtmConverter2();
			instance.setEllipsoid(Ellipsoids.forName("WGS84"));
		}
		double[] res = new double[3];
		int zone = zoneOf(longitude);

		// The central meridian is passed straight in, so this call leaves the shared instance's
		// fields unchanged.
		double[] e = instance.projectLatLon(500000, 0, 0, UtmConverter2.toRadians((6 * zone) - 183), latitude, longitude);

		res[0] = e[0];
		res[1] = e[1];
		res[2] = zone;
		return res;
	}

	public static String formatUtm(double _lat, double _lon, char _sep)
	{
		try
		{
			char tick = latitudeToBand(_lat);
			double[] e = latLonToUtm(_lat, _lon);

			int easting = (int) e[0];
			int northing = (int) e[1];
			int gridZoneNumber = (int) e[2];
			return new StringBuffer().append(String.valueOf(gridZoneNumber)).append(
				tick).append(_sep).append(String.valueOf(easting)).append("E").append(_sep).append(
					String.valueOf(northing)).append('N').toString();
		}
		catch (Exception ex)
		{
			// Any failure, including a bad MGRS column index, is returned as this fixed string
			// instead of being thrown.
			return "ERR-UTM!";
		}
	}

	// Break UTM into parts...
	public static String[] utmParts(double _lat, double _lon)
	{
		try
		{
			char tick = latitudeToBand(_lat);
			double[] e = latLonToUtm(_lat, _lon);

			int easting = (int) e[0];
			int northing = (int) e[1];
			int gridZoneNumber = (int) e[2];
			return new String[]
			{
				"E", String.valueOf(easting), "N", String.valueOf(northing),
					"Zone", String.valueOf(gridZoneNumber) + tick
			};
		}
		catch (Exception ex)
		{
			return new String[]
			{
				"ERR-UTM(2)!", ""
			};
		}
	}

	public static String formatMgrs(double _lat, double _lon, boolean _zon, char _sep)
	{
		try
		{
			char tick = latitudeToBand(_lat); // Original latitude-band

			double[] e = latLonToUtm(_lat, _lon);

			int easting = (int) e[0];
			// South of the equator the 10,000,000 m false northing is added
			int northing = (int) (e[1] < 0 ? e[1] + 10000000 : e[1]);
			int gridZoneNumber = (int) e[2];

			// What is the lettering for this zone (they re-run every 3 zones)?
			// Band: 0 = [S,T...Z], 1 = [A,B,...H], 2 = [J,K...R] ...
			int i = gridZoneNumber % 3;

			// Index of the 100 km column
			int e100k = easting / 100000;

			// Base element for get at the Easting character has an offset...
			char ei = latBands[i][e100k - 1];
			// Adjust the easting value
			easting = easting - (e100k * 100000);

			// Now get the northing character: even zones are offset by 5
			int n100k = (northing / 100000);
			// The row letters are 20 long and repeat, so (offset + row) % 20 keeps the index in
			// range for any non-negative northing.
			int nbo = gridZoneNumber % 2 == 0 ? 5 : 0;
			char ni = bandLetters[(nbo + n100k) % 20];
			// Adjust the northing
			northing = northing - (n100k * 100000);

			StringBuffer refStr = new StringBuffer();
			if (_zon)
			{
				refStr.append(String.valueOf((int) e[2]));
				refStr.append(tick);
				refStr.append(_sep);
			}
			refStr.append(" ");
			// Each remainder is padded to 5 digits so that parseUtm can read fixed slices 5..10
			// and 10..15.
			refStr.append(ei).append(ni).append(" ").append(
				TextUtils2.padString(String.valueOf(easting), 5, true, "0000")).append(" ").append(
					TextUtils2.padString(String.valueOf(northing), 5, true, "0000"));

			return refStr.toString();
		}
		catch (Exception ex)
		{
			// Return the syntax for an invalid UTMREF...
			return "ERR-UTMREF(2)!";
		}
	}

	// Break MGRS data into parts...
	public static String[] mgrsParts(double _lat, double _lon)
	{
		try
		{
			char tick = latitudeToBand(_lat); // Original latitude-band

			double[] e = latLonToUtm(_lat, _lon);

			int easting = (int) e[0];
			// South of the equator the 10,000,000 m false northing is added
			int northing = (int) (e[1] < 0 ? e[1] + 10000000 : e[1]);
			int gridZoneNumber = (int) e[2];

			// What is the lettering for this zone (they re-run every 3 zones)?
			// Band: 0 = [S,T...Z], 1 = [A,B,...H], 2 = [J,K...R] ...
			int i = gridZoneNumber % 3;

			// Index of the 100 km column
			int e100k = easting / 100000;

			// Base element for get at the Easting character has an offset...
			char ei = latBands[i][e100k - 1];
			// Adjust the easting value
			easting = easting - (e100k * 100000);

			// Now get the northing character: even zones are offset by 5
			int n100k = (northing / 100000);
			int nbo = gridZoneNumber % 2 == 0 ? 5 : 0;
			char ni = bandLetters[(nbo + n100k) % 20];
			// Adjust the northing
			northing = northing - (n100k * 100000);

			return new String[]
			{
				"Pos",
					new StringBuffer().append(ei).append(ni).append(
					TextUtils2.padString(String.valueOf(easting), 5, true, "0000")).append(
					TextUtils2.padString(String.valueOf(northing), 5, true, "0000")).toString(),
					"Zone", String.valueOf((int) e[2]) + tick
			};
		}
		catch (Exception ex)
		{
			// Return the syntax for an invalid UTMREF...
			return new String[]
			{
				"ERR-UTMREF(2)!", ""
			};
		}
	}

	public static int zoneOf(double longitude)
	{
		// Example: longitude 10 gives ceil(190 / 6) = 32. A longitude exactly on a zone edge goes
		// to the lower zone, and -180 gives 0.
		return (int) Math.ceil((longitude + 180) / 6);
	}

	/** Converts a UTM reference (zone, latitude-band, 100 km square letters,
	*  5 digits easting and 5 digits northing) to latitude/longitude.
	*  @param utm               the reference, spaces are ignored.
	*  @return                  [ latitude, longitude ] in degrees.
	*  @throws Exception        if a square letter is invalid.
	*/
	public static double[] parseUtm(String utm)
		throws Exception
	{
		// Strip any spaces out from the UTM string..
		String tmp = utm.replace(" ", "");

		// Get the Zone, as two digits (a single-digit zone gets a leading zero first)...
		if (!Character.isDigit(tmp.charAt(1)))
		{
			tmp = "0" + tmp;
		}
		int zone = Integer.parseInt(tmp.substring(0, 2));
		// Get the latitude-band character
		char tick = tmp.charAt(2);
		// Get the character for the Easting...
		char ei = tmp.charAt(3);
		// Get the character for the Northing...
		char ni = tmp.charAt(4);
		// Get the easting and northing of the UTM...
		double easting = Double.parseDouble(tmp.substring(5, 10));
		double northing = Double.parseDouble(tmp.substring(10, 15));

		// Letters are checked only after the digits have been parsed, so input that is too short
		// throws from substring before reaching here.
		if (ei < 'A' || ei > 'Z' || ei == 'I' || ei == 'O')
		{
			throw new Exception("Invalid easting character: \"" + ei + "\"!");
		}
		if (ni < 'A' || ni > 'V' || ni == 'I' || ni == 'O')
		{
			throw new Exception("Invalid northing character: \"" + ni + "\"!");
		}
		// That gives us the base letter row to start counting ei characters from.
		int j = zone % 3;
		// Get the index into the row for this 'ei'.
		int i = ei - latBands[j][0];
		// The third row skips the 'O', so letters past it are one index lower
		if (j == 2 && 'O' < ei)
		{
			i--;
		}
		// latBands columns begin at the 100 km column numbered 1, so the offset is shifted up by
		// one before scaling to meters.
		i++; // Columns are counted from 1

		easting += i * 100000;
		// Floors the band's southern edge latitude to a 2,000,000 m multiple, using 40,000,000 m
		// per 360 degrees. Example: band 'U' gives 48 degrees, about 5,333,333 m, floored to
		// 4,000,000 m. The 100 km row then adds on top of that base.
		double min = Math.floor((bandLatitude(tick) * 40000000 / 360) / 2000000) * 2000000;
		// 65 is 'A', so the row index counts from 'A' and then drops one for each skipped letter
		// 'I' and 'O' below ni.
		i = ni - 65;
		if (ni > 'I')
		{
			i--;
		}
		if (ni > 'O')
		{
			i--;
		}
		// Even zones start their row letters 5 places later, matching the offset formatMgrs adds.
		// Here it is taken off again.
		if (zone % 2 == 0)
		{
			i -= 5;
		}
		min += (i * 100000);
		// Shift by whole 2,000,000 m cycles to the one nearest the band's middle, 4 degrees above
		// its southern edge.
		min += Math.round((((bandLatitude(tick) + 4) * 40000000 / 360) - min) / 2000000) * 2000000;
		// A negative base wraps by 10,000,000 m, the same span the northing letters repeat over
		// here.
		if (min < 0)
		{
			min += 10000000;
		}
		northing += min;

		return zoneToLatLon(easting, northing, zone);
	}

	@Override
	protected double[] project(double _lat, double _lon)
	{
		if (ellipsoid == null)
		{
			throw new RuntimeException("No reference Ellipsoid specified!");
		}

		return projectLatLon(falseEasting, falseNorthing, originLatitude, centralMeridian, _lat, _lon);
	}

	/**
	 * Inverse projection: converts easting/northing to
	 * [ latitude, longitude ] in degrees.
	 */
	@Override
	protected double[] unproject(double _x, double _y)
	{
		// The following variables are all required by the back-projection algorithm
		// and are therefore pre-computed here...
		final LatLon ellipPrms = ellipsoid;

		if (ellipPrms == null)
		{
			throw new RuntimeException("No reference Ellipsoid specified!");
		}

		final double a = ellipPrms.latitude;
		final double f = ellipPrms.longitude;
		final double f2 = square(f);
		final double ee = 1 - f;
		final double e0 = falseEasting;
		final double n0 = falseNorthing;

		final double e1sq = f / ee;
		final double maxY  = meridianArc(originLatitude);
		// The UTM scale factor on the central meridian. It must match the 0.9996 used in
		// projectLatLon.
		final double k0 = 0.9996;

		final double n = (1 - Math.sqrt(ee)) / (Math.sqrt(ee) + 1);
		final double n2 = square(n);
		final double n3 = square(n) * n;
		final double n4 = cube(n) * n;

		final double g = (1 - f / 4 - f2 * 3 / 64 - f2 * f * 5 / 256) * a;
		final double sigma = (_y - n0) / k0;
		// This is the footpoint latitude estimate. The series below refines it into phi1.
		final double phiPrime = (maxY + sigma) / g;
		final double phi1 = phiPrime +
			(3 * (n) / 2 - 27 * (n3) / 32) * Math.sin(2 * phiPrime) +
				(21 * (n2) / 16 - 55 * (n4) / 32) * Math.sin(4 * phiPrime) +
				(151 * (n3) / 96) * Math.sin(6 * phiPrime) +
				(1097 * (n4) / 512) * Math.sin(8 * phiPrime);
		final double sn = Math.sin(phi1);
		final double cn = Math.cos(phi1);
		final double tn = Math.tan(phi1);
		final double nn = 1 - (f) * (sn * sn);
		final double v = a / Math.sqrt(nn);
		final double p = a * (ee) / Math.sqrt(nn * nn * nn);
		final double ppsq = square(cn) * e1sq;
		final double tn2 = tn * tn;
		final double dd = (_x - e0) / (k0 * v);
		final double dd2 = square(dd);
			final double dd3 = cube(dd);
			final double dd4 = pow4(dd);
				final double dd5 = pow5(dd);
				final double dd6 = pow6(dd);
				final double oldLatitude = phi1 - ((v * tn) / p) *
					(dd2 / 2 - (tn2 * 3 + 5 + 10 * ppsq - square(ppsq) * 4 - 9 * e1sq) * dd4 / 24
					+ (90 * tn2 + 61 + 298 * ppsq - square(ppsq) * 3 - 252 * e1sq + square(tn2) * 45) * dd6 / 720);
			final double oldLongitude = centralMeridian +
				(dd - (1 + ppsq + tn2 * 2) * (dd3) / 6 +
					(5 - 2 * ppsq + 28 * tn2 - square(ppsq) * 3 + e1sq * 8 + square(tn2) * 24) *
					(dd5) / 120) / cn;

		return new double[] {toDegrees(oldLatitude), toDegrees(oldLongitude) };
	}


	/**
	* Transverse Mercator projection of a point.
	*
	* Inputs:
	*    _easting          False easting, in meters.
	*    _northing         False northing, in meters.
	*    _originLatitude   Latitude of the origin, in radians.
	*    _centralMeridian  Longitude of the central meridian, in radians.
	*    _latitude         Latitude of the point, in degrees.
	*    _longitude        Longitude of the point, in degrees.
	*
	* Output:
	*    [ Easting, Northing ] of the point.
	*/
	protected double[] projectLatLon(double _easting, double _northing, double _originLatitude, double _centralMeridian, double _latitude, double _longitude)
	{
		final LatLon ellipPrms = ellipsoid;

		if (ellipPrms == null)
		{
			throw new RuntimeException("No reference Ellipsoid specified!");
		}
		final double a = ellipPrms.latitude;
		final double f = ellipPrms.longitude; // Eccentricity squared
		final double ee = f / (1 - f);

		// Convert the point location (lat,lon) to radians...
		final double phi = toRadians(_latitude);
		final double lamda = toRadians(_longitude);

		// Compute Longitude-Delta of given location, measured from central-meridian...
		final double lambdaDelta = (lamda - _centralMeridian);

		// Compute latitude-related values...
		final double sinPhi = Math.sin(phi);
		final double cosPhi = Math.cos(phi);
		final double tanPhi = Math.tan(phi);
			final double cosPhi2 = (cosPhi * cosPhi);
			final double aa = cosPhi * lambdaDelta;

		final double tanPhi2 = (tanPhi * tanPhi);
		final double nn = a / (Math.sqrt(1 - f * (sinPhi * sinPhi)));

		final double bb = cosPhi2 * ee;
		final double lo = meridianArc(phi);
		final double fo = meridianArc(_originLatitude);
		final double northing = lo - fo + ((nn * tanPhi) * (aa * aa / 2 + (5 - tanPhi2 + 9 * bb + 4 * (bb * bb)) * (aa * aa * aa * aa) / 24 + (61 - 58 * tanPhi2 + (tanPhi2 * tanPhi2) + 600 * bb - 330 * ee) * (aa * aa * aa * aa * aa * aa) / 720));
		final double easting = nn * 0.9996 * ((1 - tanPhi2 + bb) * (aa * aa * aa) / 6 + aa + (5 - 18 * tanPhi2 + (tanPhi2 * tanPhi2) + 72 * bb - 58 * ee) * (aa * aa * aa * aa * aa) / 120);

		// The northing is scaled by 0.9996 here, while the easting was already scaled inside its
		// own expression.
		return new double[] {_easting + easting, _northing + northing * 0.9996 };
	}

	private UtmConverter2()
	{
	}

	//
	// Helper-functions
	//

	private static char latitudeToBand(double _lat)
	{
		// The bands are 8 degrees tall, starting at -80. The cast truncates toward zero, so
		// latitudes just below -80 still map to index 0.
		int i = (int) ((_lat + 80) / 8);
		// Skip the letters 'I' and 'O'
		if (i >= 11)
		{
			i += 2;
		}
		else if (i >= 6)
		{
			i += 1;
		}

		// Latitude-band base index (skip A, B, Y and Z but also, skip 'I' and 'O')
		i += 'C';

		return (char) i;
	}

	private static double bandLatitude(char c)
	{
		// 67 is 'C'. This reverses latitudeToBand and returns the band's southern edge in degrees.
		int i = ((int) c) - 67;

		// Account for the skipped 'I' and 'O'
		if (i >= 13)
		{
			i -= 2;
		}
		else if (i >= 7)
		{
			i -= 1;
		}

		return (i * 8) - 80;
	}

	public static double toDegrees(final double _degrees)
	{
		return (_degrees * 180.0 / Math.PI);
	}

	public static double toRadians(final double _degrees)
	{
		return (_degrees * Math.PI / 180.0);
	}

	public static double square(double _val)
	{
		return _val * _val;
	}

	public static double cube(double _val)
	{
		return _val * _val * _val;
	}

	public static double pow4(double _val)
	{
		return _val * _val * _val * _val;
	}

	public static double pow5(double _val)
	{
		return _val * _val * _val * _val * _val;
	}

	public static double pow6(double _val)
	{
		return _val * _val * _val * _val * _val * _val;
	}
}
