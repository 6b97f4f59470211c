package tour.search;

import app.tour.Tour;
import shared.onyx.lang.StringTable;

/**
 * Builds a one-line summary of a tour's duration, length and height for display.
 */
public class TourFormatter {
	static private final String formatDistance(float distance) {
		// Above 1000 m, kilometres with two decimals: 1234.5 gives round(123.45) = 123, so
		// "1.23km". Up to 1000 m, whole metres: 999.9 gives "999m".
		if (distance > 1000) {
			return (Math.round(distance * 100 / 1000) / 100f) + "km";
		} else {
			return (int) distance + "m";
		}
	}

	public static String describe(Tour t) {
		if (t == null) {
			return "No Tour";
		}
		// Minutes are not zero-padded: 90 minutes gives "1.30", 65 gives "1.5".
		return StringTable.durationHours + (t.durationMinutes / 60) + "." + (t.durationMinutes % 60) + " " + StringTable.lengthColon + formatDistance(t.length) + " " + StringTable.heightMeters + t.altitude;
	}
}
