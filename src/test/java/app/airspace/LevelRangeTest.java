package app.airspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LevelRangeTest {

	/** "<n" fills the levels below n, ">n" those above up to 24, an exact level key wins over both. */
	@Test
	public void limitsExpandRangeKeysAndPreferExactLevels() {
		LevelRange range = new LevelRange("<4=500,>20=900,3=300");
		assertEquals(Integer.valueOf(500), range.getLimit(1));
		assertEquals(Integer.valueOf(300), range.getLimit(3));
		// "<4" covers only levels below 4 and there is no key for 4, so there is no limit.
		assertNull(range.getLimit(4));
		// ">20" covers 21 up to 24.
		assertEquals(Integer.valueOf(900), range.getLimit(24));
		// A bare number without a key applies to every level.
		assertEquals(Integer.valueOf(70), new LevelRange("70").getLimit(12));
	}
}
