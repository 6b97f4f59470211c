package tour.search;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.tour.Tour;
import shared.onyx.lang.StringTable;

public class TourFormatterTest {

	@Test
	public void describesDurationLengthAndHeight() {
		Tour t = new Tour("Gipfel_1_2_300_1850_12345_65.pk");
		// A length of 12345 is shown as 12.35km.
		assertEquals(StringTable.durationHours + "1.5 " + StringTable.lengthColon + "12.35km " + StringTable.heightMeters + "1850", TourFormatter.describe(t));
		t.length = 800;
		// Below 1000 the length is shown in metres, so 800 gives 800m.
		assertEquals(StringTable.durationHours + "1.5 " + StringTable.lengthColon + "800m " + StringTable.heightMeters + "1850", TourFormatter.describe(t));
	}
}
