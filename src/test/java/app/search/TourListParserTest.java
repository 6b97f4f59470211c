package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import app.tour.Tour;
import app.util.ObjectList;

public class TourListParserTest {

	@Test
	public void parsesTourLinesIntoTours() throws Exception {
		Object owner = new Object();
		// Fields are split by '_', and "@@@" precedes the category. The '+' in the name is read as
		// a space. The line without "@@@" is skipped, so two tours result.
		String page = "Alm+btour_3_2_500_1200_8000_90@@@Wandern\nno separator\nSee_1_0_10_400_2000_30@@@Rad\n";
		ObjectList<Tour> tours = new TourListParser(owner).parseTours(new ByteArrayInputStream(page.getBytes("UTF-8"))).getTours();
		assertEquals(2, tours.size());
		Tour t = tours.get(0);
		assertEquals("Alm tour", t.name);
		assertEquals("Wandern", t.category);
		// Type 3 gives activity mask 4. The next fields give difficulty, ascent, altitude, length
		// and minutes.
		assertEquals(4, t.activityMask);
		assertEquals(2, t.difficulty);
		assertEquals(500, t.ascent);
		assertEquals(1200, t.altitude);
		assertEquals(8000, t.length);
		assertEquals(90, t.durationMinutes);
		// The parser's owner is attached to every tour as its data.
		assertSame(owner, t.data);
		assertEquals("See", tours.get(1).name);
	}
}
