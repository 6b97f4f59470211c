package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpacedTextTest {

	@Test
	public void addsEachPairOfNeighbouringWordsForTheSearchIndex() {
		assertEquals("st anton am arlberk stanton antonam amarlberk",
				new SpacedText("st anton am arlberk").formatPairs());
		// A single word has no neighbour, so no pairs are added.
		assertEquals("alm", new SpacedText("alm").formatPairs());
	}
}
