package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IntSpanTest {

	/** Spans up to 20 apart join into one, in start order; farther ones stay apart. */
	@Test
	public void mergeAllJoinsNearbySpansInStartOrder() {
		ObjectList<IntSpan> spans = new ObjectList<IntSpan>();
		spans.add(new IntSpan(50, 60));
		spans.add(new IntSpan(100));
		spans.add(new IntSpan(0, 10));
		spans.add(new IntSpan(25, 30));
		// mergeAll sorts by start: 0-10, 25-30 and 50-60 lie 15 and 20 apart and join to 0-60; 100
		// lies 40 past 60 and stays alone.
		ObjectList<IntSpan> merged = IntSpan.mergeAll(spans);
		assertEquals(2, merged.size());
		assertEquals(0, merged.elementAt(0).start);
		assertEquals(60, merged.elementAt(0).end);
		assertEquals(100, merged.elementAt(1).start);
		assertEquals(100, merged.elementAt(1).end);
	}
}
