package app.index.date;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import app.util.ObjectList;

public class DateIndexTest {

	private static Date day(int y, int m, int d) {
		return new GregorianCalendar(y, m - 1, d, 12, 0).getTime();
	}

	/** As the track list groups its tracks: by month, then by year, newest group first. */
	@Test
	public void groupsItemsByMonthOrYearNewestFirst() {
		ObjectList<Date> tracks = new ObjectList<>();
		for (Date d : new Date[] { day(2024, 3, 5), day(2023, 12, 31), day(2024, 10, 1), day(2024, 3, 20), day(2024, 9, 30) })
			tracks.add(d);
		List<String> groups = new ArrayList<>();
		DateIndex<Date> byMonth = new DateIndex<>(DateFormat.YEAR_MONTH, d -> d);
		byMonth.forEachSorted(tracks, (key, items) -> {
			StringBuilder s = new StringBuilder();
			for (Date d : items) {
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				s.append(c.get(Calendar.YEAR)).append('/').append(c.get(Calendar.MONTH) + 1).append('/').append(c.get(Calendar.DAY_OF_MONTH)).append(' ');
			}
			groups.add(s.toString().trim());
		});
		assertEquals(Arrays.asList("2024/10/1", "2024/9/30", "2024/3/5 2024/3/20", "2023/12/31"), groups);

		List<String> years = new ArrayList<>();
		new DateIndex<Date>(DateFormat.YEAR, d -> d).forEachSorted(tracks, (key, items) -> years.add(key.name() + ":" + items.size()));
		assertEquals(Arrays.asList("2024:4", "2023:1"), years);
	}
}
