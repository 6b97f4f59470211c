package app.index.date;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import app.util.ObjectList;

public class DateIndexTest {

	/** As the track list groups its tracks: by month or by year, newest group first. */
	@Test
	public void groupsItemsByMonthOrYearNewestFirst() {
		// GregorianCalendar counts months from 0: 2 is March, 8 September, 9 October, 11 December.
		Date mar5 = new GregorianCalendar(2024, 2, 5).getTime(), mar20 = new GregorianCalendar(2024, 2, 20).getTime();
		Date sep30 = new GregorianCalendar(2024, 8, 30).getTime(), oct1 = new GregorianCalendar(2024, 9, 1).getTime();
		Date dec31 = new GregorianCalendar(2023, 11, 31).getTime();
		ObjectList<Date> tracks = new ObjectList<>();
		// Added out of date order, so the group order below can only come from the index's sort.
		for (Date d : new Date[] { mar5, dec31, oct1, mar20, sep30 })
			tracks.add(d);
		List<List<Date>> months = new ArrayList<>();
		new DateIndex<Date>(DateFormat.YEAR_MONTH, d -> d).forEachSorted(tracks, (key, items) -> months.add(Arrays.asList(items.toArray(new Date[0]))));
		// Sep 30 and Oct 1 are one day apart but fall into separate month groups; within March,
		// the 5th comes before the 20th.
		assertEquals(Arrays.asList(List.of(oct1), List.of(sep30), List.of(mar5, mar20), List.of(dec31)), months);

		List<String> years = new ArrayList<>();
		new DateIndex<Date>(DateFormat.YEAR, d -> d).forEachSorted(tracks, (key, items) -> years.add(key.name() + ":" + items.size()));
		assertEquals(Arrays.asList("2024:4", "2023:1"), years);
	}
}
