/*
 * Turns a line-based tour listing into Tour objects, each tagged with the given owner so its
 * source can recognize it later.
 */
package app.search;

import java.io.InputStream;

import app.archive.LineReader;
import app.tour.Tour;
import app.util.ObjectList;

public class TourListParser {
	/**
	 * Accumulates across parseTours calls on the same instance.
	 */
	private ObjectList<Tour> tours = new ObjectList<Tour>();
    private Object owner; 


	public TourListParser(Object owner) {
		 this.owner = owner;
	}

	public ObjectList<Tour> getTours() {
		return tours;
	}

	/** Reads lines of the form id@@@name into the tour list. */
	public TourListParser parseTours(InputStream toursStream) {
		try {
			LineReader reader = new LineReader(toursStream);
			while (true) {
				String simpleTourString = reader.readLine();
				if (simpleTourString == null) {
					return this;
				}
				// Splits at the first "@@@": "123@@@Alpine loop" gives id "123" and name "Alpine
				// loop". Lines without the separator are skipped.
				int split = simpleTourString.indexOf("@@@");
				if (split >= 0) {
					String id = simpleTourString.substring(0, split);
					String name = simpleTourString.substring(split + 3);
					Tour t = new Tour(id, name);
					// The owner tag is what a source's isOwnedBy compares against.
					t. data = owner;
					tours.addElement(t);
				}
			}
		} catch (Throwable e) {
			// Read errors are rethrown unchecked, so the method declares none.
			throw sneakyThrow(e);
		}
	}

	/** Rethrows without declaring the checked exception. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
