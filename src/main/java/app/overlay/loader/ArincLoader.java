/*
 * Reads a fixed-column airspace text file once, at construction, into the features list, and then
 * hands the items out one by one through next(). The constructor runs a FileOperation whose
 * process callback calls readFeatures. readFeatures skips two leading lines and calls readFeature
 * until it returns null. Each readFeature call scans forward over record lines, collecting points
 * until a closing record turns them into one polygon AirspaceItem.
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

public class ArincLoader extends AbstractLoader implements FeatureSource {

	public ArincLoader(StyleSource style, String fname) {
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


	static Point2d parseLatLon(String ln, int readPos) {
		char lonogr = ln.charAt(readPos);

		double lat = parseCoordinate(ln, readPos, false);
		// The longitude field starts nine characters after the latitude's hemisphere letter.
		// Point2d gets x = longitude and y = latitude.
		double lon = parseCoordinate(ln, readPos + 9, true);
		return new Point2d(lon, lat);
	}

	/**
	 * Reads a hemisphere letter, then degrees, minutes and seconds as fixed digits. Longitude
	 * degrees have three digits, which shifts minutes and seconds one column right. E.g. "N471530"
	 * gives 47 + 15/60 + 30/3600 ≈ 47.2583, and an "S" prefix negates it.
	 */
	static double parseCoordinate(String ln, int readPos, boolean longitude) {
		char sign = ln.charAt(readPos++);

		int dg = (longitude) ? parseThreeDigits(ln, readPos) : parseTwoDigits(ln, readPos);
		int mn = parseTwoDigits(ln, readPos + 2 + ((longitude) ? 1 : 0));
		int sec = parseTwoDigits(ln, readPos + 4 + ((longitude) ? 1 : 0));

		double factor = (sign == 'S' || sign == 'W') ? -1d : 1d;
		return factor * (dg + ((double) mn) / 60 + ((double) sec) / 3600);
	}

	/**
	 * Subtracting 48, the code of '0', turns each digit character into its value. Characters are
	 * not checked, so a non-digit yields a wrong number rather than an error.
	 */
	private static int parseTwoDigits(String s, int readPos) {
		int val = (s.charAt(readPos + 0) - 48) * 10 + (s.charAt(readPos + 1) - 48);
		return val;
	}


	private static int parseThreeDigits(String s, int at) {
		int val = (s.charAt(at + 0) - 48) * 100 +
			(s.charAt(at + 1) - 48) * 10 +
			(s.charAt(at + 2) - 48);
		return val;
	}

	public ObjectList<Overlay> features;

	public static boolean isHeader(String ln) {
		return ln.startsWith(("SEURU"));
	}

	private void readFeatures(InputStream in) {
		try {
			LineReader r = new LineReader(new InputStreamReader(in, "UTF-8"));
			String l;

			// The first two lines are read and discarded before any record is parsed.
			l = r.readLine();       // skip the two header lines
			l = r.readLine();

			while (true) {
				Overlay item = readFeature(r);
				if (item == null)
					break;

				features.add(item);
			}
		}
		catch (Throwable e) {
			// Rethrows any failure unchanged, checked or not, since process() declares no checked
			// exceptions.
			throw sneakyThrow(e);
		}

	}

	/**
	 * The unchecked cast erases to Throwable, so the original exception is thrown as-is. The
	 * RuntimeException return type only lets callers write "throw sneakyThrow(e)".
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }

	private Overlay readFeature(LineReader r) {
		String l;
		AirspaceItem result = null;
		ObjectList<Point2d> points = new ObjectList<Point2d>();

		while ((l = r.readLine()) != null) {
			if (!isHeader(l)) {
				continue;
			}

			// Columns 30 and 31 hold the record kind. "G" adds a point, "GE" adds the last point
			// and ends the item, and any other kind is ignored.
			String expectType = l.substring(30, 32).trim();
			boolean expectPoint = expectType.equals("G");
			boolean expectEOF = expectType.equals("GE");

			if (expectPoint) {
				points.add(parseLatLon(l, 32));
				// Category, altitude limits and name come only from the first "G" line of an item.
				if (result == null) {
					result = new AirspaceItem();
					result.setCategory(l.substring(16, 17));

					result.setLowerText(parseAltitudeUnit(l.substring(81, 87)));
					result.setUpperText(parseAltitudeUnit(l.substring(87, 93)));
					result.setName(l.substring(93, 123).trim());

				}
			} else if (expectEOF && result != null) {
				// A "GE" line seen before any "G" line is skipped, because result is still null.
				points.add(parseLatLon(l, 32));
				if (points.size() < 3) {
					System.out.println("aa");
				}

				result.setSource(new Polygon(points));
				return result;
			}
		}

		// End of input returns null even when "G" points were collected without a closing "GE", so
		// such a trailing item is dropped.
		return null;
	}

	/**
	 * Takes a six-character field: five characters of value and a unit letter at index 5. "UNLTD",
	 * "GND" (returned as "0agl") and flight levels come back without a unit. Otherwise one leading
	 * zero is removed, and 'A' appends "agl" while any other letter appends "msl". E.g. "05000A"
	 * gives "5000agl" and "00500M" gives "0500msl".
	 */
	static String parseAltitudeUnit(String s) {
		char type = s.charAt(5);

		String num = s.substring(0, s.length() - 1);
		if (num.equals("UNLTD")) {
			return num;
		}

		if (num.trim().equals("GND")) {
			return "0agl";
		}

		if (num.startsWith("FL")) {
			return num;
		}

		if (num.length() > 1 && num.charAt(0) == '0') {
			num = num.substring(1);
		}

		if (type == 'A') {
			return num + "agl";
		}
		else {
			return num + "msl";
		}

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
