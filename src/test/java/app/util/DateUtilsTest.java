package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilsTest {

	@Test
	public void readsAndWritesTrackPointTimes() {
		Date read = DateUtils.parseIsoDateTime("2020-05-07T13:45:09.250Z");
		// The German form puts the day first. The milliseconds are dropped, as the next check
		// shows.
		assertEquals("07.05.2020 13:45:09", DateUtils.formatGermanDateTime(read));
		assertEquals("2020-05-07 13:45:09", DateUtils.formatIsoDateTime(read));
		assertEquals(0, read.getTime() % 1000);
		// The month is zero-based, as in Calendar, so May is 4.
		assertEquals(4, DateUtils.getMonth(read));

		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// clear() zeroes the milliseconds and every field that is not set.
		utc.clear();
		utc.set(2021, Calendar.JANUARY, 2, 3, 4, 5);
		assertEquals("2021-01-02", DateUtils.formatUtcDate(utc.getTime(), "-"));
		assertEquals("03:04:05", DateUtils.formatUtcTime(utc.getTime(), ":"));
	}

	@Test
	public void refusesTimesWithoutDateAndTimeParts() {
		// A space in place of "T" is refused, and so is a time without seconds.
		assertNull(DateUtils.parseIsoDateTime("2020-05-07 13:45:09"));
		assertNull(DateUtils.parseIsoDateTime("2020-05-07T13:45"));
		// a negative field keeps the current value
		Date d = DateUtils.buildDate(-1, 0, 1, 0, 0, 0, 0);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), DateUtils.getYear(d));
		// Month 0 is January and day 1 is the first, which gives "01.01." and the current year.
		assertEquals("01.01." + DateUtils.getYear(d), DateUtils.formatGermanDate(d));
	}
}
