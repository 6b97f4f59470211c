/*
 * Reverse-geocodes a coordinate by querying the Google geocoding web service for XML and turning
 * each result into a GeocodeResult. geocodeInto builds the query URL and runs it through a
 * FileOperation, whose process callback passes the response stream to parseResponse. geocode wraps
 * this and copies the collected ResultList into an array. A SAX handler keeps its progress in the
 * instance fields (current result, current component, location flag, text buffer, latitude and
 * longitude), so these are shared by every parse on the same instance.
 */
package k.a.service;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.archive.FileOperation;
import app.geo.Coordinate;

public class GeocodeService implements Geocoder {

	/**
	 * One parsed result. location and formattedAddress come from the XML, and type comes from the
	 * country component's short name.
	 */
	public static class GeocodeResult implements Titled {
		public String formattedAddress;
		public Coordinate location;
		public String name;
		public String type;

		/**
		 * Joins the address and the name with one space; for example, "Main St 1" and "Cafe" give
		 * "Main St 1 Cafe". An empty name adds nothing.
		 */
		public String getTitle() {
			StringBuffer title = new StringBuffer();
			title.append(formattedAddress);
			if (name != null && name.length() > 0) {
				if (title.length() > 0)
					title.append(" ");
				title.append(name);
			}

			return title.toString();
		}

		public String toString() {
			return getTitle() + " " + location.toString();
		}
	}

	/**
	 * Holds one address_component while it is parsed; isCountry becomes true when one of its type
	 * elements reads country.
	 */
	static class AddressComponent {
		public boolean isCountry;
		public String longName;
		public String shortName;
	}

	public static class ResultList extends Vector<Titled> {
		public Titled[] toTitledArray() {
			int count = this.size();
			Titled[] results = new Titled[count];
			for (int i = 0; i < count; i++) {
				results[i] = elementAt(i);
			}
			return results;
		}
	}

	/**
	 * latitude and longitude keep the last lat and lng read inside a location element until that
	 * element closes.
	 */
	private double latitude;

	private double longitude;
	private StringBuffer textBuffer;

	private boolean inLocation;
	private GeocodeResult currentResult;
	private AddressComponent currentComponent;

	private void parseResponse(InputStream responseStream, final String[] types, final ResultList results) {
		try {
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				// keep the parser from resolving external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (final Exception ignored) {
				// the parser does not support these features
			}
			final SAXParser parser = factory.newSAXParser();
			parser.parse(responseStream, new DefaultHandler() {
						public void characters(char[] ch, int start, int length) {
							// Text may arrive in several chunks, so it is appended. startElement
							// resets the buffer, so it holds only the text since the latest
							// opening tag.
							if (textBuffer == null)
								textBuffer = new StringBuffer();
							String data = new String(ch, start, length);
							textBuffer.append(data);
						}

						public void endElement(String uri, String localName, String qName) {
							if (qName.equals("formatted_address")) {
								if (currentResult != null)
									currentResult.formattedAddress = textBuffer.toString();
							} else if (qName.equals("location")) {
								// lat and lng have already been read at this point, so closing
								// location turns them into a Coordinate with 0 as the third
								// argument.
								inLocation = false;
								if (currentResult != null)
									currentResult.location = new Coordinate(latitude, longitude, 0);
							} else if (qName.equals("lat")) {
								// lat outside a location element is ignored, and the same holds
								// for lng.
								if (inLocation)
									latitude = Double.valueOf(textBuffer.toString());
							} else if (qName.equals("lng")) {
								if (inLocation)
									longitude = Double.valueOf(textBuffer.toString());
							} else if (qName.equals("result")) {
								if (currentResult != null) {
									// A result is kept only if it has a location, a non-empty
									// address and a type that matchesTypes accepts.
									if (currentResult.location != null && currentResult.formattedAddress != null
											&& currentResult.formattedAddress.length() > 0) {
										if (matchesTypes(types, currentResult.type))
											results.addElement(currentResult);
									}
								}
							}

							if (currentComponent != null) {
								if (qName.equals("long_name")) {
									currentComponent.longName = textBuffer.toString();
								} else if (qName.equals("short_name")) {
									currentComponent.shortName = textBuffer.toString();
								} else if (qName.equals("type")) {
									if (textBuffer.toString().equals("country")) {
										currentComponent.isCountry = true;
									}
								} else if (qName.equals("address_component")) {
									// The country's short name becomes the result type. For
									// example, short_name DE gives type DE, which a types entry
									// "de" matches because case is ignored.
									if (currentResult != null && currentComponent.isCountry)
										currentResult.type = currentComponent.shortName;
								}
							}
						}

						public void startElement(String uri, String localName, String qName, Attributes attributes) {
							textBuffer = new StringBuffer();
							if (qName.equals("result")) {
								currentResult = new GeocodeResult();
							} else if (qName.equals("location")) {
								inLocation = true;
							} else if (qName.equals("address_component")) {
								currentComponent = new AddressComponent();
							}
						}
					});

		} catch (final Exception e) {
			// Returning the value lets the call be written as a throw statement, though
			// sneakyThrow itself always throws.
			throw sneakyThrow(e);
		}
	}

	/**
	 * A null filter, or a result with no country type, accepts the result.
	 */
	private boolean matchesTypes(String[] types, String locationType) {
		if (types == null)
			return true;
		if (locationType == null)
			return true;
		for (int i = 0; i < types.length; i++) {
			if (types[i].equalsIgnoreCase(locationType))
				return true;
		}
		return false;
	}

	public Titled[] geocode(Coordinate coordinate) {
		final ResultList results = new ResultList();
		geocodeInto(coordinate, results);
		return results.toTitledArray();
	}

	public void geocodeInto(Coordinate coordinate, final ResultList results) {
		String queryUrl = "https://maps.googleapis.com/maps/api/geocode/xml?key=YOUR_API_KEY";
		queryUrl += "&latlng=";
		// Doubles are joined in their default text form; for example, 48.1 and 11.5 give
		// &latlng=48.1,11.5.
		queryUrl += coordinate.getLatitude() + "," + coordinate.getLongitude();
		queryUrl += "&sensor=false";

		FileOperation operation = new FileOperation(queryUrl) {
			protected void process(InputStream requestStream, OutputStream responseStream, Object tag) {
				// A null types filter keeps every complete result.
				parseResponse(requestStream, null, results);
			}
		};
		operation.execute();
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
