/*
 * Reads a line-prefixed airspace text file at construction, collecting polygon AirspaceItems into
 * features, which next() then hands out one at a time. readFeatures calls readFeature until it
 * returns null. Each readFeature call gathers attribute lines and "DP" point lines until a blank
 * line follows at least one point, or input ends. Coordinates are read at fixed offsets, which
 * move left by one when the degrees have a single digit.
 */
package app.overlay.loader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import app.airspace.overlay.AirspaceItem;
import app.airspace.overlay.Overlay;
import app.archive.FileOperation;
import app.archive.LineReader;
import app.log2.Log2;
import app.util.ObjectList;
import geom.Point2d;
import geom.Polygon;
import map.style.StyleSource;

public class OpenAirLoader extends AbstractLoader implements FeatureSource {

	public OpenAirLoader(StyleSource style, String fname) {
		new Hashtable<Class, ObjectConverter>();
		features = new ObjectList<Overlay>();

		long start = System.currentTimeMillis();

		// read external file
		FileOperation fop = new FileOperation(fname) {

				@Override
				protected void process(InputStream in, OutputStream out,
					Object context)
				{
					readFeatures(in);
				}
		};
		fop.execute();

		Log2.info("Loading '" + fname + "' duration: " + (System.currentTimeMillis() - start) + "ms");
	}


	/** Parse a coordinate of style DD:MM:SS or D:MM:SS followed by a
	 * hemisphere letter; S and W give negative values.
	 * tag[0] is set to whether the degrees have a single digit.
	 */
	static double parseCoordinate(String line, int pos, boolean[] tag) {
		// A colon right after the first digit marks one-digit degrees, and every later offset then
		// moves left by one. E.g. "48:30:00 N" gives 48 + 30/60 = 48.5. "8:30:00 E" is read at
		// offsets 0, 2 and 5, with the letter at 8, giving 8.5.
		boolean singleDigit = (line.charAt(pos + 1) == ':');
		int dg = parseDigits(line, pos + 0, singleDigit);
		int mn = parseDigits(line, (pos + 3) + ((singleDigit) ? -1 : 0), false);
		int sec = parseDigits(line, (pos + 6) + ((singleDigit) ? -1 : 0), false);
		char sign = line.charAt(pos + 9 + ((singleDigit) ? -1 : 0));

		double factor = (sign == 'S' || sign == 'W') ? -1d : 1d;

		if (tag != null) {
			tag[0] = singleDigit;
		}

		return factor * (dg + ((double) mn) / 60 + ((double) sec) / 3600);
	}
	/**
	 * When single is set, one digit is read; otherwise two are read. 48 is the code of '0'.
	 */
	private static int parseDigits(String s, int at, boolean single) {
		int val = (single)
						? (s.charAt(at + 0) - 48)
						: (s.charAt(at + 0) - 48) * 10 + (s.charAt(at + 1) - 48);
		return val;
	}

	public ObjectList<Overlay> features;

	private void readFeatures(InputStream in) {
		try {
			LineReader r = new LineReader(new InputStreamReader(in, "UTF-8"));
			while (true) {
				Overlay item = readFeature(r);
				if (item == null)
					break;

				features.add(item);
			}
		}
		catch (Throwable e) {
			// Rethrows any failure unchanged, since process() declares no checked exceptions.
			throw sneakyThrow(e);
		}

	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }

	// Parse both coordinates of a DP line; the longitude shifts left by one
	// when the latitude degrees have a single digit.
	static Point2d parseLatLon(String l, boolean[] tag) {
		double lat;
		double lon;

		// The latitude starts after the "DP " prefix. tag must be a non-null array with at least
		// one element here. It is read before the longitude call overwrites it, so the longitude
		// starts at 14 after a ten-character latitude, or at 13 after a nine-character one.
		lat = parseCoordinate(l, 3, tag);
		lon = parseCoordinate(l, 14 + ((tag[0]) ? -1 : 0), tag);

		return new Point2d(lon, lat);
	}


	private Overlay readFeature(LineReader r) {
		// One flag array is reused for every point line of the feature.
		boolean[] ctag = new boolean[1];
		ObjectList<Point2d> points = new ObjectList<Point2d>();

		AirspaceItem result = new AirspaceItem();

		String l = null;

		while ((l = r.readLine()) != null) {
			// an empty line after the points ends the feature
			if (l.length() == 0 && points.size() > 0) {
				break;
			}

			if (l.startsWith("DP")) {
				points.add(parseLatLon(l, ctag));
			} else if (l.startsWith("AH")) {
				result.setUpperText(l.substring(3));
			} else if (l.startsWith("AL")) {
				result.setLowerText(l.substring(3));
			} else if (l.startsWith("AC ")) {
				// Only "AC" followed by a space sets the category. Each attribute value is the
				// text after the three-character prefix, and a later line of the same kind
				// replaces an earlier value.
				result.setCategory(l.substring(3));
			} else if (l.startsWith("AN")) {
				result.setName(l.substring(3));
			} else if (l.startsWith("*")) {
				// comment line, ignored
			}
		}

		// null is returned only at end of input with no points, so attributes read without any DP
		// line are then discarded. At end of input after points, the last item is still returned,
		// and the next call returns null.
		if (l == null && points.size() == 0) {
			return null;
		}

		result.setSource(new Polygon(points));
		return result;
	}


	private Enumeration<Overlay> elements;

	/**
	 * The enumeration is created on the first call and kept. After the last item, every call
	 * returns null.
	 */
	@Override
	public Overlay next() {
		if (elements == null) {
			elements = features.elements();
		}

		if (elements.hasMoreElements()) {
			return elements.nextElement();
		}

		return null;
	}


}
