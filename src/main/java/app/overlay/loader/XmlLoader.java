/*
 * Parses an XML file with SAX at construction and gathers each UserObject element into a record of
 * ID, name, type and point, grouping the records by ID. After parsing, buildFeatures turns each
 * group into a LineOverlay whose vertices are the group's points in document order, styled by the
 * first record's type; next() then hands these out. The SAX callbacks communicate through shared
 * fields. text holds the character data since the last start tag, and curPlacemark, lat, lon and
 * elevation hold the element being read.
 */
package app.overlay.loader;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.airspace.overlay.LineOverlay;
import app.airspace.overlay.Overlay;
import app.archive.FileOperation;
import app.geo.Coordinate;
import app.geo.Projection;
import map.style.StyleSheet;
import map.style.StyleSource;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** Loads line features from XML files of user objects. <p>
 *
 */
public class XmlLoader extends AbstractLoader implements FeatureSource {

	/**
	 * Creates an instance and parses <i>fname</i> to get map components.
	 */

	public XmlLoader(StyleSource stylesheet, String fname, Projection proj) {
		// Styles and projection are stored before execute, because parsing projects the points and
		// buildFeature reads the styles.
		styles = stylesheet;
		projection = proj;

		FileOperation fop = new FileOperation(fname) {
			@Override
			protected void process(InputStream in, OutputStream out,
					Object context) {
				parseXml(in);
			}
		};
		fop.execute();
	}

	private void parseXml(InputStream in) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// do not resolve external entities
			try {
				// If the factory rejects these features, the exception is ignored and parsing goes
				// on with the factory's defaults.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
				// parser does not support these features
			}
			SAXParser sp;

			sp = spf.newSAXParser();

			sp.parse(in, new DefaultHandler() {

				@Override
				public void characters(char ch[], int st, int len) {
					// characters can be called several times for one element, so the chunks are
					// appended; the buffer is reset at each start tag.
					if (text == null) {
						text = new StringBuffer();
					}
					text.append(new String(ch, st, len));
				}

				@Override
				public void endElement(String uri, String localName,
						String qName) {
					try {
						// At the end of a UserObject, its point is built from the lat, lon and
						// elevation gathered from child elements, each 0 when that child is
						// absent, and the record is filed by ID.
						if (qName.equals("UserObject")) {
							if(curPlacemark != null) {
								curPlacemark.point = new Coordinate(lat, lon, (float) elevation);
								addPlacemark(curPlacemark);
							}
							curPlacemark = null;
						} else if (qName.equals("Name")) {
							// A Name or Type element with no text, or one outside a UserObject,
							// throws here. The catch below prints the error and parsing continues.
							curPlacemark.name = text.toString();
						} else if (qName.equals("Type")) {
							curPlacemark.type = text.toString();
						}
					} catch (Exception e) {
						System.out.println("ERROR: " + e);
						e.printStackTrace();
						System.out.println("curUserObject: " + curPlacemark);
					}
				}

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes) {

					// The fields are reset so values from the previous object don't carry over. A
					// missing or non-numeric ID throws from Long.valueOf; nothing catches it here,
					// so it ends the parse.
					if (qName.equals("UserObject")) {
						lat = 0;
						lon = 0;
						elevation = 0;
						curPlacemark = new UserObject();
						curPlacemark.id = Long.valueOf(attributes.getValue("ID"));
					}
					if(curPlacemark != null) {
						if (qName.equals("Point")) {
							lat = Double.valueOf(attributes.getValue("lat"));
							lon = Double.valueOf(attributes.getValue("lon"));
							if( projection != null) {
								// When a projection is given, lat and lon are replaced by
								// projected coordinates: res[0] goes to lon and res[1] to lat.
								double[] res = projection.project(lon, lat);
								lon = res[0];
								lat = res[1];
							}
						} else if (qName.equals("Elevation")) {
							elevation = Double.valueOf(attributes.getValue("MSL"));
						}
					}
					// Clearing text on every start tag means an end tag sees only the text after
					// the most recently opened element.
					text = null;
				}

			});
			// Features are built only after the whole document is read, since the points for one
			// ID may be spread across the file.
			buildFeatures();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }


	private void buildFeatures() {
		// Hashtable key order is unspecified, so features do not follow the order of the IDs in
		// the file.
		Enumeration<Long> elements = placemarksById.keys();
		while (elements.hasMoreElements()) {
			Long id = elements.nextElement();
			Vector<UserObject> pml = placemarksById.get(id);
			Overlay cur = buildFeature(pml);
			// A group can be empty when addPlacemark failed after creating it; buildFeature
			// returns null for such a group and it is skipped.
			if (cur != null) {
				features.addElement(cur);
			}
		}
	}

	/** Create a line feature from the user objects sharing one ID.
	 * The type of the first object selects the line style, each
	 * object's point is a vertex of the line. */
	private Overlay buildFeature(Vector<UserObject> pml) {

		// One Placemark is made per record, in the order the records were added. A group of one
		// record yields a single-point line.
		int size = pml.size();
		Overlay out = null;
		if (size > 0) {
			if (size == 1) {
				System.out.println("Single Point????");
			}
			String type = pml.elementAt(0).type;
			app.geo.Placemark[] points = new app.geo.Placemark[size];

			for (int i = 0; i < size; i++) {
				UserObject item = pml.elementAt(i);
				points[i] = new app.geo.Placemark(item.point);
			}

			LineOverlay line = new LineOverlay();

			String name = pml.elementAt(0).name;
			line.points = points;
			// The line style is looked up from the first record's type only; the types of later
			// records are not used.
			line.geometry = StyleSheet.getLineStyle(styles, type);
			out = line;
		}
		return out;
	}

	// internal objects
	private StringBuffer text = null;
	private StyleSource styles;
	private Projection projection;

	// result that can be used by client
	public Vector<Overlay> features = new Vector<Overlay>();

	// intermediate objects
	private Hashtable<Long, Vector<UserObject>> placemarksById = new Hashtable<Long, Vector<UserObject>>();
	private Hashtable<String, Integer> countByName = new Hashtable<String, Integer>();


	// temporaries
	private UserObject curPlacemark;
	private double lat;
	private double lon;
	private double elevation;

	/**
	 * Holds one UserObject element's values. point is set only when the closing UserObject tag is
	 * seen.
	 */
	static class UserObject {
		public long id;
		public String name;
		public String type;
		public Coordinate point;

		@Override
		public String toString() {
			return "" + id + " " + point + " " + type;
		}
	}

	// Feature interface impl

	private Enumeration<Overlay> elements;

	/**
	 * The enumeration is created on the first call and kept. After the last feature, every call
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

	/**
	 * Groups records by ID, keeping file order within each group, and counts records per type in
	 * countByName. Hashtable rejects null keys, so a record without a Type throws at the count
	 * lookup before it is added. For a new ID, this leaves an empty group behind.
	 */
	protected void addPlacemark(UserObject pm) {
		Vector<UserObject> v = placemarksById.get(pm.id);
		if (v == null) {
			v = new Vector<UserObject>();
			placemarksById.put(pm.id, v);
		}

		// count occurrences of each type
		String key = pm.type;
		Integer countO = countByName.get(key);
		int startValue = 0;
		if (countO != null) {
			startValue = countO.intValue();
		}
		++startValue;
		countByName.put(key, startValue);

		v.addElement(pm);
	}

}
